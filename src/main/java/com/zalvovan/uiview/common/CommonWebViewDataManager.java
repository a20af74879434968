/*
 * Keeps a SharedPreferences file that holds a version string and, for each URL, the day a
 * transaction was saved, written as yyyyMMdd. The preferences object is created on first use from
 * any Context and then shared statically. Each saveTransaction first deletes every string entry
 * except the version whose date is not today, so only today's URLs remain.
 */
package com.zalvovan.uiview.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class CommonWebViewDataManager {
    static final String TAG = "CommonWebViewDataManager";
    /**
     * Created once by createPreference, which every method calls first; only the first context
     * given is used.
     */
    private static SharedPreferences preferences = null;
    public static final String SETTING_FILENAME = "ZalvovanS.CommonWebView";
    public static final String KEY_VERSION = "ZalvovanS.CommonWebViewVersion";

    static void createPreference(Context context) {
        if(preferences == null) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, 0);
        }
    }

    // ---------------------------------------- version ----------------------------------------
    public static void setVersion(Context context, String value) {
        if(context != null) {
            createPreference(context);

            SharedPreferences.Editor editor = preferences.edit();
            if(TextUtils.isEmpty(value)) {
                editor.remove(KEY_VERSION);
            } else {
                editor.putString(KEY_VERSION, value);
            }
            // commit writes before returning; its result is ignored.
            editor.commit();
        }
    }

    public static String getVersion(Context context) {
        String retVal = null;
        if(context != null) {
            createPreference(context);
            // Returns 1.0.0 when no version is stored, and null only when the context is null.
            retVal = preferences.getString(KEY_VERSION, "1.0.0");
        }
        return retVal;
    }

    // ---------------------------------------- transaction ----------------------------------------


    public static void saveTransaction(Context context, JSONObject transaction) {
        if(context != null && transaction != null && transaction.length() > 0) {
            createPreference(context);
            // 불필요한 값을 지운다.
            removeNotUse();

            String date = transaction.optString("date");
            String url = transaction.optString("url");

            SharedPreferences.Editor editor = preferences.edit();
            // The URL is the key and the date the value, so a later save for the same URL
            // overwrites the earlier one.
            editor.putString(url, date);
            editor.commit();


        }
    }


    /**
     * Returns the stored date for url, or an empty string when url is empty or has nothing stored.
     */
    public static String loadTransactions(Context context, String url) {
        String date = "";

        if (!TextUtils.isEmpty(url)) {
            createPreference(context);
            date = preferences.getString(url, "");
        }

        return date;
    }

    private static void removeNotUse() {
        Map<String, ?> map = preferences.getAll();
        Iterator<String> iter = map.keySet().iterator();

        // Stored dates are compared as yyyyMMdd strings, so an entry survives only if it was saved
        // on the same calendar day by the default-zone clock.
        SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyyMMdd", Locale.getDefault());
        java.util.Date date = new Date();
        String strNowDate = dateFormat.format(date);
        String key;

        while(iter.hasNext()) {
            key = iter.next();
            Object obj = map.get(key);
            // The version entry is always kept; any other string value that differs from today's
            // date is removed, each removal committed on its own editor.
            if (obj != null && obj instanceof String && !key.equals(KEY_VERSION)) {
                String saveDate = (String)obj;
                if (!saveDate.equals(strNowDate)) {
                    System.out.println("Delete not use data");
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove(key);
                    editor.commit();
                }
            }
        }
    }


}
