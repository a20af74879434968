/*
 * Keeps a version string and two running counters, one for game logs and one for platform logs, in
 * a private SharedPreferences file that is opened lazily and cached in a static field. The add
 * methods bump one counter at a time, getLogCount reads both, and clearLogCount reads both and
 * then removes them. All three counter paths hold the shared lock, so one read-then-write is not
 * interleaved with another counter update. Every public method returns early, or returns an empty
 * map, when the context is null.
 */
package com.zalvovan.log.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class LogDataManager {
    public static final String SETTING_FILENAME = "ZalvovanS.Log";
    public static final String KEY_VERSION = "ZalvovanS.LogVersion";

    public static final String KEY_GAMELOG_COUNT = "ZalvovanS.GameLogCount";
    public static final String KEY_PLATFORMLOG_COUNT = "ZalvovanS.PlatformLogCount";

    /**
     * Cached preferences handle; it stays null until createPreference runs with a non-null
     * context, and after that every method reads and writes through it.
     */
    private static SharedPreferences preferences = null;

    /**
     * Package-visible monitor that guards the read-modify-write of the two counters.
     */
    static final Object lock = new Object();

    /**
     * Opens the preferences file once; later calls with any context reuse the first handle.
     */
    static void createPreference(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(LogDataManager.SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    public static void setVersion(Context context, String version) {
        if (context == null) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preferences.edit();
        // An empty or null version deletes the key, so getVersion falls back to its default again.
        if (TextUtils.isEmpty(version)) {
            editor.remove(LogDataManager.KEY_VERSION);
        } else {
            editor.putString(LogDataManager.KEY_VERSION, version);
        }

        // commit writes synchronously, so the caller blocks until the value is stored.
        editor.commit();
    }

    public static String getVersion(Context context) {
        if (context == null) {
            return null;
        }

        createPreference(context);
        // Returns "1.0.0" when no version was ever stored or it was removed.
        return preferences.getString(LogDataManager.KEY_VERSION, "1.0.0");
    }

    /**
     * Snapshot-and-reset: returns the counts as they were, then deletes both keys so later reads
     * start at 0. Example: after three game logs and one platform log, the map holds gameLogCount
     * 3 and platformLogCount 1, and both counters then read 0.
     */
    public static Map<String, Integer> clearLogCount(Context context) {
        Map<String, Integer> map = new HashMap<>();

        if (context == null) {
            return map;
        }

        synchronized (LogDataManager.lock) {
            createPreference(context);

            int gameLogCount = preferences.getInt(LogDataManager.KEY_GAMELOG_COUNT, 0);
            int platformLogCount = preferences.getInt(LogDataManager.KEY_PLATFORMLOG_COUNT, 0);

            map.put("gameLogCount", gameLogCount);
            map.put("platformLogCount", platformLogCount);

            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(LogDataManager.KEY_GAMELOG_COUNT);
            editor.remove(LogDataManager.KEY_PLATFORMLOG_COUNT);
            editor.commit();
        }

        return map;
    }

    public static void addGameLogCount(Context context) {
        if (context == null) {
            return;
        }

        synchronized (LogDataManager.lock) {
            createPreference(context);

            // A missing key reads as 0, so the first call stores 1.
            int gameLogCount = preferences.getInt(LogDataManager.KEY_GAMELOG_COUNT, 0);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(LogDataManager.KEY_GAMELOG_COUNT, gameLogCount + 1);
            editor.commit();
        }
    }

    public static void addPlatformLogCount(Context context) {
        if (context == null) {
            return;
        }

        synchronized (LogDataManager.lock) {
            createPreference(context);

            int platformLogCount = preferences.getInt(LogDataManager.KEY_PLATFORMLOG_COUNT, 0);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt(LogDataManager.KEY_PLATFORMLOG_COUNT, platformLogCount + 1);
            editor.commit();
        }
    }

    /**
     * Uses the same map keys as clearLogCount but leaves the stored counters untouched.
     */
    public static Map<String, Integer> getLogCount(Context context) {
        Map<String, Integer> map = new HashMap<>();

        if (context == null) {
            return map;
        }

        synchronized (LogDataManager.lock) {
            createPreference(context);

            int gameLogCount = preferences.getInt(LogDataManager.KEY_GAMELOG_COUNT, 0);
            int platformLogCount = preferences.getInt(LogDataManager.KEY_PLATFORMLOG_COUNT, 0);

            map.put("gameLogCount", gameLogCount);
            map.put("platformLogCount", platformLogCount);
        }

        return map;
    }
}
