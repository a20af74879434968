/*
 * Shows a UI view at a given location through UIViewManager and relays its four lifecycle events
 * to the caller's listener. Before delegating, it checks that ActivityManager holds an Activity.
 * If there is none, it logs an error, calls onFailed directly on the calling thread and returns.
 * Otherwise it wraps the caller's listener in one that logs each event as an API callback and then
 * posts the real call to the main looper.
 */
package com.zalvovan;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.UIViewManager;

public class UIView {

    private static final String TAG = UIView.class.getName();

    public interface UIViewListener {

        void onOpened();

        void onClosed();

        void onFailed();

        void onRewarded();
    }

    public static void show(final int location, final UIViewListener listener) {
        final String apiID = "void UiView.show()";
        final String params = "Parameters"
                + "\nlocation : " + location
                + "\nlistener : " + listener;
        Log.APICalled(apiID, params);
        Log.d(TAG, params);

        final Activity activity = ActivityManager.getInstance().getActivity();
        // In this early-failure path the listener runs synchronously on the caller's thread, not
        // posted like the events that come through the wrapper.
        if (activity == null) {
            final String eLog = "Session is not created. call API\nboolean Session.createSession(Activity activity)";
            Log.e(TAG, eLog);

            final String callbackValue = "UiView.show_callback onFailed";
            Log.d(TAG, callbackValue);
            Log.APICallback(apiID, "Activity is null\nonFailed");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }

        // The wrapper captures apiID, so callback banners carry the same identifier as the
        // "called" banner written above and can be matched with it in the trace.
        UIViewListener tempUIViewListener = new UIViewListener() {
            @Override
            public void onOpened() {
                String callbackValue = "UiView.show_callback onOpened";
                Log.d(TAG, callbackValue);
                Log.APICallback(apiID, "onOpened");
                // A fresh main-looper Handler posts the call, so the caller's code runs on the
                // main thread and only after this method returns, even when the event fires on the
                // main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onOpened();
                        }
                    }
                });
            }

            @Override
            public void onClosed() {
                String callbackValue = "UiView.show_callback onClosed";
                Log.d(TAG, callbackValue);
                Log.APICallback(apiID, "onClosed");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onClosed();
                        }
                    }
                });
            }

            @Override
            public void onFailed() {
                String callbackValue = "UiView.show_callback onFailed";
                Log.d(TAG, callbackValue);
                Log.APICallback(apiID, "onFailed");

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFailed();
                        }
                    }
                });
            }

            @Override
            public void onRewarded() {
                String callbackValue = "UiView.show_callback onRewarded";
                Log.d(TAG, callbackValue);
                Log.APICallback(apiID, "onRewarded");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRewarded();
                        }
                    }
                });
            }
        };

        // With a null listener the manager receives null instead of the wrapper, so no callback
        // banners are logged for that view.
        if (listener == null)
            UIViewManager.getInstance().show(location, null);
        else
            UIViewManager.getInstance().show(location, tempUIViewListener);
    }
}
