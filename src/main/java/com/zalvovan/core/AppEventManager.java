package com.zalvovan.core;

import android.net.Uri;

import com.zalvovan.AppEvents;
import com.zalvovan.Log;
import com.zalvovan.plugin.IDeepLink;

public class AppEventManager implements IDeepLink {
    private static final String TAG = AppEventManager.class.getName();

    private AppEvents.RewardListener rewardListener;
    private AppEvents.DeepLinkListener deepLinkListener;

    private AppEventManager() { }

    public static AppEventManager getInstance() {
        return AppEventManagerHolder.instance;
    }

    private static class AppEventManagerHolder {
        static final AppEventManager instance = new AppEventManager();
    }

    public void setRewardListener(AppEvents.RewardListener listener) {
        rewardListener = listener;
    }

    public void setDeepLinkListener(AppEvents.DeepLinkListener listener) {
        deepLinkListener = listener;
    }

    @Override
    public void onDeepLink(Uri uri) {
        Log.d(TAG, "onDeepLink: " + uri);
        String path = uri.getPath();
        if ("/reward".equals(path) || ("/purchase".equals(path) && "0".equals(uri.getQueryParameter("resultCode")))) {
            if (rewardListener != null) {
                rewardListener.onRewarded();
            }
        } else if (deepLinkListener != null) {
            deepLinkListener.onDeepLink(uri);
        }
    }
}
