package com.zalvovan.uiview.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.Set;

public class CommonWebViewDeepLinkManager {
    private static final String TAG = CommonWebViewDeepLinkManager.class.getName();

    public static Uri getRewardedUri() {
        Uri uri = new Uri.Builder()
                .scheme(getScheme())
                .authority("app.event.manager")
                .path("purchase")
                .appendQueryParameter("resultCode", "0")
                .build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    public static Uri getPurchaseUri(String trackingId, String productCode) {
        Uri.Builder builder = new Uri.Builder()
                .scheme(getIAPScheme())
                .authority("purchase")
                .appendQueryParameter("storeType", ConfigurationImpl.getInstance().getMarket())
                .appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode())
                .appendQueryParameter("productCode", productCode)
                .appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID())
                .appendQueryParameter("trackingId", trackingId)
                .appendQueryParameter("pMode", "WV")
                .appendQueryParameter("callbackUri", "app.event.manager/purchase");

        Set<String> keySet = NetworkExtensionCache.getInstance().keySet();
        if (keySet != null) {
            for (String key : keySet) {
                builder.appendQueryParameter(key, NetworkExtensionCache.getInstance().get(key));
            }
        }

        String worldID = SessionImpl.getInstance().getWorld();
        if (!TextUtils.isEmpty(worldID)) {
            builder.appendQueryParameter("worldId", worldID);
        }

        Uri uri = builder.build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    public static Uri getCallbackUri(String kitName) {
        Uri uri = new Uri.Builder().scheme(getScheme()).authority(kitName).path("callback").build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    public static Uri getCloseUri(String kitName) {
        Uri uri = new Uri.Builder().scheme(getScheme()).authority(kitName).path("close").build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    public static Uri appendClose(String uriString) {
        Uri uri = Uri.parse(uriString).buildUpon().appendQueryParameter("close", CommonWebViewClient.COMMONWEBVIEW_SCHEME).build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    public static Uri appendCallback(String uriString, String callback) {
        Uri uri = Uri.parse(uriString).buildUpon().appendQueryParameter("callback", callback).build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    /**
     * Links on the game's own scheme go to the in-process deep link dispatcher, others to the
     * system.
     */
    public static void startDeepLink(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (getScheme().equals(uri.getScheme())) {
            ActivityManager.getInstance().onNewIntent(intent);
        } else {
            Context context = ActivityManager.getInstance().getApplicationContext();
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getScheme() {
        return "nm" + ConfigurationImpl.getInstance().getGameCode();
    }

    public static String getIAPScheme() {
        return "nmiap" + ConfigurationImpl.getInstance().getGameCode();
    }
}
