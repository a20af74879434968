package com.zalvovan.netmarblepc;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Keeps the PC account's version, cn and tokens; a null or empty value removes its key.
 */
public class ZalvovanPCDataManager {
    public static final String SETTING_FILENAME = "ZalvovanS.ZalvovanPC";
    public static final String KEY_VERSION = "ZalvovanS.ZalvovanPCVersion";
    public static final String KEY_CN = "ZalvovanS.ZalvovanPCCn";
    public static final String KEY_PUBLIC_TOKEN = "ZalvovanS.ZalvovanPCPublicToken";
    public static final String KEY_PERSISTENT_TOKEN = "ZalvovanS.ZalvovanPCPersistentToken";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
    }

    private static void set(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (TextUtils.isEmpty(value)) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

    public static void setVersion(Context context, String version) {
        set(context, KEY_VERSION, version);
    }

    public static String getVersion(Context context) {
        return getPreferences(context).getString(KEY_VERSION, "1.0.0.4000");
    }

    public static void setCn(Context context, String cn) {
        set(context, KEY_CN, cn);
    }

    public static String getCn(Context context) {
        return getPreferences(context).getString(KEY_CN, null);
    }

    public static void setPublicToken(Context context, String publicToken) {
        set(context, KEY_PUBLIC_TOKEN, publicToken);
    }

    public static String getPublicToken(Context context) {
        return getPreferences(context).getString(KEY_PUBLIC_TOKEN, null);
    }

    public static void setPersistentToken(Context context, String persistentToken) {
        set(context, KEY_PERSISTENT_TOKEN, persistentToken);
    }

    public static String getPersistentToken(Context context) {
        return getPreferences(context).getString(KEY_PERSISTENT_TOKEN, null);
    }
}
