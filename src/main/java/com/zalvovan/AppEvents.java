/*
 * Registers the game's reward and deep link callbacks with the shared AppEventManager instance.
 * Each setter logs the call, wraps the caller's listener in a new object of the same interface,
 * and hands the wrapper to the manager. When the manager fires the wrapper, it logs the event and
 * posts the real callback to the main looper. The caller's listener therefore runs on the main
 * thread, whichever thread raised the event.
 */
package com.zalvovan;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zalvovan.core.AppEventManager;

public class AppEvents {

    private static final String TAG = AppEvents.class.getName();

    public interface RewardListener {
        void onRewarded();
    }

    public interface DeepLinkListener {
        void onDeepLink(Uri url);
    }

    public static void setRewardListener(final RewardListener listener) {

        String message = "Parameters\nlistener : " + listener;
        Log.APICalled("void AppEvents.setRewardListener()", message);
        Log.d(TAG, message);

        // The wrapper is registered even when listener is null. Events are then still logged, but
        // the posted Runnable calls nothing.
        RewardListener rewardListener = new RewardListener() {
            @Override
            public void onRewarded() {
                Log.d(TAG, "setRewardListener_callback onRewarded");
                String methodName = "void AppEvents.setRewardListener()";
                Log.APICallback(methodName, "onRewarded");

                // A new main-looper Handler is made per event, and the callback is queued rather
                // than run inline, so it runs after onRewarded has returned.
                Handler mainThread = new Handler(Looper.getMainLooper());
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onRewarded();
                    }
                });
            }
        };

        AppEventManager.getInstance().setRewardListener(rewardListener);
    }

    public static void setDeepLinkListener(final DeepLinkListener listener) {

        String message = "Parameters\nlistener : " + listener;
        Log.APICalled("void AppEvents.setDeepLinkListener()", message);
        Log.d(TAG, message);

        DeepLinkListener deepLinkListener = new DeepLinkListener() {
            @Override
            public void onDeepLink(final Uri uri) {
                Log.d(TAG, "setDeepLinkListener_callback onDeepLink");
                String methodName = "void AppEvents.setDeepLinkListener()";
                Log.APICallback(methodName, "onDeepLink: " + uri);

                // uri is declared final so the queued Runnable can capture it; the listener
                // receives the same Uri later, on the main thread.
                Handler mainThread = new Handler(Looper.getMainLooper());
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onDeepLink(uri);
                    }
                });
            }
        };

        AppEventManager.getInstance().setDeepLinkListener(deepLinkListener);
    }
}
