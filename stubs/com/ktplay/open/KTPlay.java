/* Stand-in for the KTPlay SDK's KTPlay (outside code, not served by any registry): keeps the app key and secret
   and whether the game's activity is in front; no community UI or server. */
package com.ktplay.open;

import android.app.Activity;

public class KTPlay {
    public static String appKey, appSecret;
    public static boolean resumed;

    public static void startWithAppKey(Activity activity, String key, String secret) {
        appKey = key;
        appSecret = secret;
    }

    public static void onResume(Activity activity) {
        resumed = true;
    }

    public static void onPause(Activity activity) {
        resumed = false;
    }
}
