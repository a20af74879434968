/*
 * Provides two lookups, the device time zone and an Android-ID-based device key, each wrapped in
 * API called and return logging. getTimeZone delegates straight to Utils. getNMDeviceKey needs the
 * application context from ActivityManager.
 */
package com.zalvovan;

import android.content.Context;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.util.Utils;

public class Util {

    private static final String TAG = Util.class.getName();

    public static String getTimeZone() {
        final String apiID = "String Util.getTimeZone()";
        Log.APICalled(apiID, null);

        final String timeZone = com.zalvovan.util.Utils.getTimeZoneOnLog();

        final String returnValue = "timeZone : " + timeZone;
        Log.d(TAG, returnValue);
        Log.APIReturn(apiID, returnValue);
        return timeZone;
    }

    public static String getNMDeviceKey() {
        final String apiID = "String Util.getNMDeviceKey()";

        Log.APICalled(apiID, null);

        String nmDeviceKey = null;
        final Context context = ActivityManager.getInstance().getApplicationContext();
        // Without a context the method returns null, and APIReturn gets null, so the trace shows a
        // bare return banner.
        if (context == null) {
            final String errorMessage = "context is null";
            Log.e(TAG, errorMessage);

            final String warnMessage = "Maybe Session.createSession(Activity activity) not called";
            Log.w(TAG, warnMessage);

            Log.APIReturn(apiID, null);
        } else {
            nmDeviceKey = Utils.getAndroidID(context);
            final String returnValue = "NMDeviceKey : " + nmDeviceKey;
            Log.d(TAG, returnValue);
            Log.APIReturn(apiID, returnValue);
        }
        return nmDeviceKey;
    }

}
