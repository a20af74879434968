/*
 * Starts authentication through ZalvovanPCImpl and reports the outcome to the caller's
 * AuthenticateListener. An Activity from ActivityManager is required. Without one, the method logs
 * an error, builds a failure Result and calls the listener immediately on the calling thread, with
 * null player ID and token. With one, it wraps the listener so each result is logged as an API
 * callback and then delivered on that Activity's UI thread.
 */
package com.zalvovan;

import android.app.Activity;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.netmarblepc.ZalvovanPCImpl;

public class ZalvovanPC {

    public static final String CHANNEL_NAME = "ZalvovanPC";
    private static final String TAG = ZalvovanPC.class.getName();

    public interface AuthenticateListener {

        void onAuthenticated(Result result, final String playerID, final String publicToken);
    }

    public static void authenticate(final AuthenticateListener listener) {
        final String apiID = "void ZalvovanPC.authenticate()";
        final String params = "Parameters"
                + "\nlistener : " + listener;
        Log.APICalled(apiID, params);
        Log.d(TAG, params);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            // The fixed code and message go into the Result whose toString text becomes the
            // callback value traced below.
            final Result result = new Result(196610, "Activity is null");
            final String callbackValue = result.toString();
            Log.d(TAG, "authenticate_callback " + callbackValue);
            Log.APICallback(apiID, callbackValue);
            if (listener != null) {
                listener.onAuthenticated(result, null, null);
            }
            return;
        }

        final AuthenticateListener authenticateListener = new AuthenticateListener() {
            @Override
            public void onAuthenticated(final Result result, final String playerID, final String publicToken) {
                // The result is concatenated through its toString, and the player ID and token go
                // into the debug and trace output as plain text.
                final String callbackValue = result + "\n" + "playerID : " + playerID + "\n" + "publicToken : " + publicToken;
                Log.d(TAG, "authenticate_callback " + callbackValue);
                Log.APICallback(apiID, callbackValue);

                if (listener != null) {
                    // This uses the Activity captured at call time. runOnUiThread runs the
                    // callback at once if it is already on the UI thread, and otherwise queues it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAuthenticated(result, playerID, publicToken);
                        }
                    });
                }
            }
        };
        ZalvovanPCImpl.getInstance().authenticate(authenticateListener);
    }
}
