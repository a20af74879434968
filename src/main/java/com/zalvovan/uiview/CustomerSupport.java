package com.zalvovan.uiview;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IUIView;

/**
 * The customer support pages (gmc2 "consultUrl" + "/" + page), shown through
 * CommonWebView for a signed-in player. Locations are start + 0..4 in PAGES order.
 */
public class CustomerSupport implements IUIView {
    public static int HOME;
    public static int FAQ;
    public static int INQUIRY;
    public static int GUIDE;
    public static int INQUIRY_HISTORY;
    private static final String[] PAGES = {"home", "faq", "inquiry", "guide", "inquiryHistory"};
    private static final String TAG = CustomerSupport.class.getName();

    private static class CustomerSupportHolder {
        static final CustomerSupport instance = new CustomerSupport();
    }

    public static CustomerSupport getInstance() {
        return CustomerSupportHolder.instance;
    }

    private CustomerSupport() {
    }

    @Override
    public void setLocation(int start, int end) {
        HOME = start;
        FAQ = start + 1;
        INQUIRY = start + 2;
        GUIDE = start + 3;
        INQUIRY_HISTORY = start + 4;
    }

    @Override
    public void show(int location, UIView.UIViewListener listener) {
        String url = SessionImpl.getInstance().getUrl("consultUrl");
        int page = location - HOME;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(SessionImpl.getInstance().getGameToken()) || page < 0 || page >= PAGES.length) {
            Log.w(TAG, "consultUrl or gameToken is empty, or location is not defined");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }
        CommonWebView.show(url + "/" + PAGES[page], listener);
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
