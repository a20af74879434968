/*
 * Stores and reads one version string in a private SharedPreferences file through a static handle
 * that is created lazily on first use. Both methods create that handle before touching it. With a
 * null Context, setVersion does nothing and getVersion returns null.
 */
package com.zalvovan.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class FacebookDataManager {
    public static final String KEY_VERSION = "ZalvovanS.FacebookVersion";
    public static final String SETTING_FILENAME = "ZalvovanS.Facebook";
    private static SharedPreferences preferences = null;

    public static void createPreference(Context context) {
        if (preferences == null) {
            // The handle is cached once, so a different Context
            // passed later has no effect.
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    public static void setVersion(Context context, String version) {
        if (context != null) {
            createPreference(context);
            SharedPreferences.Editor prefsPrivateEditor = preferences.edit();
            // An empty or null version removes the key instead of storing it, so a later
            // getVersion returns the default.
            if (TextUtils.isEmpty(version)) {
                prefsPrivateEditor.remove(KEY_VERSION);
            } else {
                prefsPrivateEditor.putString(KEY_VERSION, version);
            }
            // commit writes synchronously on the calling thread and returns a success flag, which
            // is not checked here.
            prefsPrivateEditor.commit();
        }
    }

    public static String getVersion(Context context) {
        if (context == null) {
            return null;
        }
        createPreference(context);
        // Returns "1.0.0" when no version has been stored or it was removed.
        return preferences.getString(KEY_VERSION, "1.0.0");
    }
}
