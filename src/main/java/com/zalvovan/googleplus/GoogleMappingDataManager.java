/*
 * Stores per-device boolean flags in one private SharedPreferences file: whether a given Google
 * player string has been marked as mapped, and whether the auto sign-in check was recorded for the
 * current session player. Each public method returns early (or false) on a null context, opens the
 * shared handle lazily, then reads or writes a single key; flags are only ever set to true here,
 * never cleared.
 */
package com.zalvovan.googleplus;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvovan.Session;

public class GoogleMappingDataManager {
    public static final String SETTING_FILENAME = "ZalvovanS.GoogleMapping";

    private static SharedPreferences preference;

    /**
     * Opens the file once and caches it in the static field, so the first non-null context passed
     * decides the handle reused afterwards.
     */
    private static void createPreference(Context context) {
        if(preference == null) {
            preference = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    public static void saveMapping(Context context, String googlePlayer) {
        if(context == null) {
            return;
        }
        createPreference(context);

        String mappingKey = getMappingKey(googlePlayer);
        SharedPreferences.Editor ed = preference.edit();
        ed.putBoolean(mappingKey, true);
        ed.commit();
    }

    public static boolean loadMapping(Context context, String googlePlayer) {
        if(context == null) {
            return false;
        }
        createPreference(context);

        String mappingKey = getMappingKey(googlePlayer);
        return preference.getBoolean(mappingKey, false);
    }

    public static void saveAutoSignCheck(Context context) {
        if(context == null) {
            return;
        }
        createPreference(context);

        // The key is scoped to the session's player ID, so each player gets a separate flag, e.g.
        // ID "p1" yields "checkAutoSignIn_p1".
        String key = "checkAutoSignIn" + "_" + Session.getInstance().getPlayerID();
        SharedPreferences.Editor ed = preference.edit();
        ed.putBoolean(key, true);
        ed.commit();
    }

    public static boolean loadAutoSignCheck(Context context) {
        if(context == null) {
            return false;
        }
        createPreference(context);

        String key = "checkAutoSignIn" + "_" + Session.getInstance().getPlayerID();
        return preference.getBoolean(key, false);
    }

    private static String getMappingKey(String googlePlayer) {
        return googlePlayer + "_" + "mapped";
    }
}
