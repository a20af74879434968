/*
 * Keeps one version string in its own private SharedPreferences file, which both accessors open
 * lazily through a shared static handle.
 */
package com.zalvovan.googleplus;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class GooglePlusDataManager {
    public static final String SETTING_FILENAME = "ZalvovanS.Google";
    public static final String KEY_VERSION = "ZalvovanS.GoogleVersion";

    private static SharedPreferences preferences;

    public static void createPreference(Context context) {
        if(preferences == null)
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    public static void setVersion(Context context, String version) {
        if(context == null) {
            return;
        }
        createPreference(context);

        SharedPreferences.Editor ed = preferences.edit();
        // An empty or null version removes the key, so getVersion falls back to "1.0.0"
        // afterwards.
        if(TextUtils.isEmpty(version))
            ed.remove(KEY_VERSION);
        else
            ed.putString(KEY_VERSION, version);
        ed.commit();
    }

    public static String getVersion(Context context) {
        if(context == null) {
            // A null context yields null rather than the "1.0.0" default.
            return null;
        }
        createPreference(context);

        return preferences.getString(KEY_VERSION, "1.0.0");
    }
}
