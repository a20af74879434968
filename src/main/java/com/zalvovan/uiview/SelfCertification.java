package com.zalvovan.uiview;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IUIView;

/**
 * The self-certification (identity check) page (gmc2 "selfCertificationUrl"), shown through CommonWebView for a signed-in player.
 */
public class SelfCertification implements IUIView {
    public static int SELF_CERTIFICATION;
    private static final String TAG = SelfCertification.class.getName();

    private static class SelfCertificationHolder {
        static final SelfCertification instance = new SelfCertification();
    }

    public static SelfCertification getInstance() {
        return SelfCertificationHolder.instance;
    }

    private SelfCertification() {
    }

    @Override
    public void setLocation(int start, int end) {
        SELF_CERTIFICATION = start;
    }

    @Override
    public void show(int location, UIView.UIViewListener listener) {
        String url = SessionImpl.getInstance().getUrl("selfCertificationUrl");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            Log.w(TAG, "selfCertificationUrl or gameToken is empty");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        CommonWebView.show(url, listener);
    }

    @Override
    public void close() {
        CommonWebView.getInstance().close();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreatedSession() {
    }

    @Override
    public void onInitializedSession() {
    }

    @Override
    public void onSignedSession() {
    }

    @Override
    public void onUpdatedSession(int update) {
    }
}
