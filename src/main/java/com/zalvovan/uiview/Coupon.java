package com.zalvovan.uiview;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IUIView;

/**
 * The coupon page (gmc2 "couponUrl"), shown through CommonWebView for a signed-in player.
 */
public class Coupon implements IUIView {
    public static int COUPON;
    private static final String TAG = Coupon.class.getName();

    private static class CouponHolder {
        static final Coupon instance = new Coupon();
    }

    public static Coupon getInstance() {
        return CouponHolder.instance;
    }

    private Coupon() {
    }

    @Override
    public void setLocation(int start, int end) {
        COUPON = start;
    }

    @Override
    public void show(int location, UIView.UIViewListener listener) {
        String url = SessionImpl.getInstance().getUrl("couponUrl");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            Log.w(TAG, "couponUrl or gameToken is empty");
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
