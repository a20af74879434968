package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {
    private Activity activity;
    private Context applicationContext;
    private List<ApplicationCallback> applicationCallbacks = new ArrayList<ApplicationCallback>();

    private ActivityManager() { }

    public static ActivityManager getInstance() {
        return ActivityManagerHolder.instance;
    }

    private static class ActivityManagerHolder {
        static final ActivityManager instance = new ActivityManager();
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        if (activity != null) {
            applicationContext = activity.getApplicationContext();
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public void addApplicationCallback(ApplicationCallback callback) {
        applicationCallbacks.add(callback);
    }

    public void removeApplicationCallback(ApplicationCallback callback) {
        applicationCallbacks.remove(callback);
    }

    public void onNewIntent(Intent intent) {
        DeepLinkDispatcher.getInstance().onNewIntent(intent);
    }

    public void onResume() {
        for (ApplicationCallback callback : applicationCallbacks) {
            callback.onResume();
        }
    }

    public void onPause() {
        for (ApplicationCallback callback : applicationCallbacks) {
            callback.onPause();
        }
    }

    public void onStop() {
        for (ApplicationCallback callback : applicationCallbacks) {
            callback.onStop();
        }
    }

    public void onDestroy() {
        for (ApplicationCallback callback : applicationCallbacks) {
            callback.onDestroy();
        }
    }

    public void onConfigurationChanged() {
        onConfigurationChanged(applicationContext.getResources().getConfiguration());
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (ApplicationCallback callback : applicationCallbacks) {
            callback.onConfigurationChanged(newConfig);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ApplicationCallback callback : applicationCallbacks) {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ApplicationCallback callback : applicationCallbacks) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
