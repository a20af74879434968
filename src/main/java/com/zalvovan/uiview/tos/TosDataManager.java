package com.zalvovan.uiview.tos;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class TosDataManager {
    static final String TAG = "TosDataManager";

    public static final String SETTING_FILENAME = "ZalvovanS.Tos";
    public static final String KEY_VERSION = "ZalvovanS.TosVersion";

    private static SharedPreferences preferences = null;

    /**
     * The preferences handle is created once from the first non-null context and then shared by
     * every later call. Unsynchronized, so two threads arriving at once may each create it.
     */
    static void createPreference(Context ctx) {
        if (preferences == null) {
            preferences = ctx.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    static public void setVersion(Context ctx, String version) {
        if (ctx == null) return;
        createPreference(ctx);
        SharedPreferences.Editor editor = preferences.edit();
        // A null or empty version removes the key instead of storing "", so getVersion falls back
        // to its default.
        if (TextUtils.isEmpty(version)) {
            editor.remove(KEY_VERSION);
        } else {
            editor.putString(KEY_VERSION, version);
        }
        // commit() writes synchronously, and its success result is ignored here.
        editor.commit();
    }

    static public String getVersion(Context ctx) {
        if (ctx == null) return null;
        createPreference(ctx);
        // When no version has been stored, "1.0.0.4000" is returned as the default.
        return preferences.getString(KEY_VERSION, "1.0.0.4000");
    }

    /**
     * 로컬에서 위치기반서비스 약관 동의처리한 값 저장
     *
     * @param context
     * @param playerID
     */
    public static boolean setLocalLBSAgreement(Context context, String playerID) {

        // The agreement flags live in the default shared preferences, not in the ZalvovanS.Tos
        // file that holds the version.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The key is the prefix followed directly by the player ID, with no separator; a null ID
        // gives the suffix "null". Only true is ever written, and no method here clears the flag.
        String key = "LOCAL_LBS_AGREEMENT" + playerID;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, true);

        return editor.commit();
    }

    /**
     * 로컬에 저장된 위치기반서비스 약관 동의처리한 값 가져오기
     *
     * @param context
     * @param playerID
     */
    public static boolean getLocalLBSAgreement(Context context, String playerID) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = "LOCAL_LBS_AGREEMENT" + playerID;

        // Returns false for a player who never agreed.
        return preferences.getBoolean(key, false);
    }

    /**
     * 서버에서 위치기반서비스 약관 동의 처리한 값 저장
     *
     * @param context
     * @param playerID
     */
    public static boolean setServerLBSAgreement(Context context, String playerID) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = "SERVER_LBS_AGREEMENT" + playerID;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, true);

        return editor.commit();
    }

    /**
     * 서버에 저장된 위치기반서비스 약관 동의처리한 값 가져오기
     *
     * @param context
     * @param playerID
     */
    public static boolean getServerLBSAgreement(Context context, String playerID) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = "SERVER_LBS_AGREEMENT" + playerID;

        return preferences.getBoolean(key, false);
    }

    /**
     * Saves that the player agreed to the terms of service permission.
     *
     * @param context
     * @param playerID
     */
    public static boolean setAgreeTermsOfServicePermission(Context context, String playerID) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = "TERMS_OF_SERVICE_PERMISSION" + playerID;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, true);

        return editor.commit();
    }

    /**
     * Returns whether the player agreed to the terms of service permission.
     *
     * @param context
     * @param playerID
     */
    public static boolean getAgreeTermsOfServicePermission(Context context, String playerID) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = "TERMS_OF_SERVICE_PERMISSION" + playerID;

        return preferences.getBoolean(key, false);
    }
}
