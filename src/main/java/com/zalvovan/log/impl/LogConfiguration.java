/*
 * Resolves logging settings from string values held by the SessionImpl singleton, and substitutes
 * a built-in default when a value is missing or unusable. URL getters validate the value, flag
 * getters let a country-specific key override a general one, and size getters derive limits from a
 * fixed send batch of 50. The per-log diet checks combine the flags with sets of kept "id-action"
 * pairs. initOriginLog loads those sets from the session on the first check made while diet is on,
 * and they stay cached in static fields afterward.
 */
package com.zalvovan.log.impl;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.zalvovan.core.SessionImpl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class LogConfiguration {
    private static final String KEY_LOG_URL = "secureLogUrl";
    private static final String KEY_LOG_CONTEXT_URL = "logContextUrl";
    private static final String KEY_USE_DIET_GAME_LOG = "useDietGameLog";
    private static final String KEY_USE_DIET_GAME_LOG_IN_COUNTRY = "useDietGameLogInCountry";
    private static final String KEY_USE_DIET_PLATFORM_LOG = "useDietPlatformLog";
    private static final String KEY_USE_DIET_PLATFORM_LOG_IN_COUNTRY = "useDietPlatformLogInCountry";
    private static final String KEY_SAVE_LOG_MAX_SIZE = "saveLogMaxSize";

    /**
     * Each of these keys holds a comma-separated list of "id-action" pairs whose logs are kept
     * when diet mode is on.
     */
    private static final String KEY_ORIGIN_GAME_LOG = "originGameLog";
    private static final String KEY_ORIGIN_PLATFORM_LOG = "originPlatformLog";

    private static final String DEFAULT_LOG_URL = "https://log-service.example";
    private static final String DEFAULT_LOG_CONTEXT_URL = "https://log-service.example";
    private static final boolean DEFAULT_USE_DIET_GAME_LOG = false;
    private static final boolean DEFAULT_USE_DIET_PLATFORM_LOG = false;
    private static final int DEFAULT_SAVE_LOG_MAX_SIZE = 1000;
    /**
     * 1000 / 20 = 50: the number of entries per send batch, also used as the multiplier in
     * getSaveLogMaxSize.
     */
    private static final int DEFAULT_SEND_LOG_COUNT = DEFAULT_SAVE_LOG_MAX_SIZE / 20;
    private static final int DEFAULT_REMOVE_LOG_SIZE = DEFAULT_SAVE_LOG_MAX_SIZE;
    /**
     * These pairs are kept under diet mode when the session supplies no list of its own.
     */
    private static final Set<String> DEFAULT_ORIGIN_GAME_LOG = new HashSet<String>(Arrays.asList(
            "1-2"
    ));
    private static final Set<String> DEFAULT_ORIGIN_PLATFORM_LOG = new HashSet<String>(Arrays.asList(
            "1-2"
    ));

    /**
     * Filled only by initOriginLog and never cleared, so session changes after the first load are
     * not picked up.
     */
    private static Set<String> originGameLog = new HashSet<String>();
    private static Set<String> originPlatformLog = new HashSet<String>();
    private static boolean isInitOriginLog = false;

    /**
     * An empty value and one that URLUtil.isValidUrl rejects both fall back to the default, so the
     * result is never empty.
     */
    public static String getLogUrl() {
        String logUrl = SessionImpl.getInstance().getUrl(KEY_LOG_URL);
        if (TextUtils.isEmpty(logUrl)) {
            logUrl = DEFAULT_LOG_URL;
        } else if (!URLUtil.isValidUrl(logUrl)) {
            logUrl = DEFAULT_LOG_URL;
        }
        return logUrl;
    }

    public static String getLogContextUrl() {
        String logContextUrl = SessionImpl.getInstance().getUrl(KEY_LOG_CONTEXT_URL);
        if (TextUtils.isEmpty(logContextUrl)) {
            logContextUrl = DEFAULT_LOG_CONTEXT_URL;
        } else if (!URLUtil.isValidUrl(logContextUrl)) {
            logContextUrl = DEFAULT_LOG_CONTEXT_URL;
        }
        return logContextUrl;
    }

    /**
     * The country-specific key wins whenever it is non-empty, even if it parses to false.
     * Boolean.parseBoolean yields true only for "true" in any letter case, so "yes" or "1" turn
     * diet off.
     */
    public static boolean isDietGameLog() {
        boolean useDiet = DEFAULT_USE_DIET_GAME_LOG;
        String useDietStr = SessionImpl.getInstance().getUrl(KEY_USE_DIET_GAME_LOG_IN_COUNTRY);
        if (!TextUtils.isEmpty(useDietStr)) {
            useDiet = Boolean.parseBoolean(useDietStr);
        } else {
            useDietStr = SessionImpl.getInstance().getUrl(KEY_USE_DIET_GAME_LOG);
            if (!TextUtils.isEmpty(useDietStr)) {
                useDiet = Boolean.parseBoolean(useDietStr);
            }
        }
        return useDiet;
    }

    public static boolean isDietPlatformLog() {
        boolean useDiet = DEFAULT_USE_DIET_PLATFORM_LOG;
        String useDietStr = SessionImpl.getInstance().getUrl(KEY_USE_DIET_PLATFORM_LOG_IN_COUNTRY);
        if (!TextUtils.isEmpty(useDietStr)) {
            useDiet = Boolean.parseBoolean(useDietStr);
        } else {
            useDietStr = SessionImpl.getInstance().getUrl(KEY_USE_DIET_PLATFORM_LOG);
            if (!TextUtils.isEmpty(useDietStr)) {
                useDiet = Boolean.parseBoolean(useDietStr);
            }
        }
        return useDiet;
    }

    /**
     * Returns true when the log identified by id and action should be dropped. Diet must be on,
     * and the pair formatted as "id-action" (id 1, action 2 gives "1-2") must be absent from the
     * kept set.
     */
    public static boolean isDietGameLog(int id, int action) {
        boolean isDiet = false;
        if (isDietGameLog()) {
            initOriginLog();
            String idActionKey = id + "-" + action;
            // An empty configured set means none was supplied, so the default set decides instead;
            // a configured list replaces the default rather than adding to it.
            if (originGameLog.isEmpty()) {
                isDiet = !DEFAULT_ORIGIN_GAME_LOG.contains(idActionKey);
            } else {
                isDiet = !originGameLog.contains(idActionKey);
            }
        }
        return isDiet;
    }

    public static boolean isDietPlatformLog(int id, int action) {
        boolean isDiet = false;
        if (isDietPlatformLog()) {
            initOriginLog();
            String idActionKey = id + "-" + action;
            if (originPlatformLog.isEmpty()) {
                isDiet = !DEFAULT_ORIGIN_PLATFORM_LOG.contains(idActionKey);
            } else {
                isDiet = !originPlatformLog.contains(idActionKey);
            }
        }
        return isDiet;
    }


    /**
     * Returns the session value stored under "IV_" plus number, or an empty string when it is
     * absent; LogContextSender treats the empty string as a failure.
     */
    public static String getIV(int number) {
        String iv = SessionImpl.getInstance().getUrl("IV_" + number);
        if (TextUtils.isEmpty(iv)) {
            iv = "";
        }
        return iv;
    }

    public static String getKey(int number) {
        String key = SessionImpl.getInstance().getUrl("KEY_" + number);
        if (TextUtils.isEmpty(key)) {
            key = "";
        }
        return key;
    }

    /**
     * The session value counts batches: it is clamped to 1..1000 and multiplied by 50. So "20"
     * gives 1000, "5000" gives 1000 * 50 = 50000, and "0" gives 50; with no value the result is
     * 50000.
     */
    public static int getSaveLogMaxSize() {
        int maxSize = DEFAULT_SAVE_LOG_MAX_SIZE * DEFAULT_SEND_LOG_COUNT;
        String saveLogMaxSizeStr = SessionImpl.getInstance().getUrl(KEY_SAVE_LOG_MAX_SIZE);
        if (!TextUtils.isEmpty(saveLogMaxSizeStr)) {
            try {
                maxSize = Integer.parseInt(saveLogMaxSizeStr);
                if (maxSize < 1) {
                    maxSize = 1;
                } else if (maxSize > 1000) {
                    maxSize = 1000;
                }
                maxSize = maxSize * DEFAULT_SEND_LOG_COUNT;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return maxSize;
    }

    public static int getRemoveLogSize() {
        return DEFAULT_REMOVE_LOG_SIZE;
    }

    public static int getSendLogCount() {
        return DEFAULT_SEND_LOG_COUNT;
    }


    /**
     * Guarded by isInitOriginLog, so the session is read once. Entries are stored exactly as
     * split, without trimming, so whitespace around a comma stays part of an entry and affects
     * matching.
     */
    private static void initOriginLog() {
        if (!isInitOriginLog) {
            String origins = SessionImpl.getInstance().getUrl(KEY_ORIGIN_GAME_LOG);
            if (!TextUtils.isEmpty(origins)) {
                String[] listStr = origins.split(",");
                for (int i = 0; i < listStr.length; i++) {
                    originGameLog.add(listStr[i]);
                }
            }

            origins = SessionImpl.getInstance().getUrl(KEY_ORIGIN_PLATFORM_LOG);
            if (!TextUtils.isEmpty(origins)) {
                String[] listStr = origins.split(",");
                for (int i = 0; i < listStr.length; i++) {
                    originPlatformLog.add(listStr[i]);
                }
            }
            // Set even when both values were empty, so the default sets stay in use for the life
            // of the loaded class.
            isInitOriginLog = true;
        }
    }
}
