/*
 * Keeps promotion state in one private SharedPreferences file named by SETTING_FILENAME, and keeps
 * promotion HTML as files in the app's internal files directory. createPreference creates the
 * shared preferences instance on the first call that passes a Context, and every method then
 * reuses it, so later Contexts are ignored for it. Promotion transactions map a promotion URL to
 * the yyyyMMdd date they were saved on. saveTransaction first prunes String entries not dated
 * today, so only today's transactions remain. The same file also holds the HTML version string and
 * the per-player skip counts.
 */
package com.zalvovan.uiview.v2.promotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PromotionDataManager
{
    public static final String KEY_VERSION = "ZalvovanS.PromotionVersion";
    public static final String KEY_SKIP_COUNT = "ZalvovanS.PromotionSkipCount";
    
    public static final String SETTING_FILENAME = "Promotion";
    
    /**
     * Shared by all calls and never reset; it stays null until createPreference runs.
     */
    private static SharedPreferences preferences = null;
    
    private static void createPreference(Context context)
    {
        if (null == preferences) {
            preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Stores data's promotionUrl as the key and its date as the value. A null Context or an empty
     * JSON object returns without touching storage, and optString stores a missing field as an
     * empty string.
     */
    public static void saveTransaction(Context context, JSONObject data)
    {
        if (null == context) return;
        if (data.length() <= 0) return;
        
        createPreference(context);
        // delete entries that were not saved today.
        removeNotUse();

        // The date comes from the caller's data, not the clock, so an entry whose date differs
        // from the device's today is deleted by the next save's pruning.
        String today = data.optString("date");
        String promoUrl = data.optString("promotionUrl");
        
        Editor edit = preferences.edit();
        edit.putString(promoUrl, today);
        edit.commit();
    }

    /**
     * Returns the date string saved for promoUrl, or an empty string when the URL is empty or
     * nothing was saved for it.
     */
    public static String loadTransactions(Context context, String promoUrl)
    {
        String rtnBody = new String();
        if (true == TextUtils.isEmpty(promoUrl)) return rtnBody;

        createPreference(context);
        rtnBody = preferences.getString(promoUrl, "");
        return rtnBody;
    }
    
    /**
     * 값이 오늘 날짜가 아닌 Key삭제
     */
    private static void removeNotUse() {
        Map<String, ?> all = preferences.getAll();
        Iterator<String> iterator = all.keySet().iterator();
        
        // Today's date in the same eight-digit yyyyMMdd form the transactions use; any candidate
        // value that differs is deleted.
        SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date date = new Date();
        
        String time = sd.format(date);
        
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object object = all.get(key);

            // Only String values are candidates and the version key is exempt, so skip counts
            // (stored as longs) and the version survive pruning; every other entry must hold
            // today's date to stay.
            if (null != object && object instanceof String && !key.equals(KEY_VERSION)) {
                String value = (String) object;

                if (!value.equals(time)) {
                    System.out.println("Delete not use data");
                    Editor edit = preferences.edit();
                    edit.remove(key);
                    edit.commit();
                }
            }
        }
    }
    
    /**
     * 받은 html data를 파일로 생성한다.
     * @param context
     * @param fName 파일 이름
     * @param html html 값
     */
    public static void insertHtmlToDB(Context context, String fName, String html)
    {
        try {
            // Overwrites any existing file of that name; the HTML is encoded with the platform
            // default charset, which getFileData also uses to decode.
            File file = new File(context.getFilesDir(), fName);   
            FileOutputStream outStream = new FileOutputStream(file);
            outStream.write(html.getBytes());        
            outStream.close();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * html 파일을 읽어서 읽어온 값을 리턴한다
     * @param context
     * @param fName 파일 이름
     * @return html body
     */
    public static String getFileData(Context context, String fName)
    {
        String result = null;
        File file = new File(context.getFilesDir(), fName); 
        if(file != null && file.exists()) {
            try {
                FileInputStream input = new FileInputStream(file);
                // The file length sizes the buffer. result stays null when the file is absent or
                // reading throws.
                int fileSize = (int)file.length();
                byte[] buffer = new byte[fileSize];
                input.read(buffer);
                input.close();
                result = new String(buffer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * Promotion html의 버전을 저장한다.
     * @param context
     * @param version 버전 값
     */
    public static void setVersion(Context context, String version)
    {
        if (null == context) return;

        createPreference(context);
        Editor edit = preferences.edit();
        // An empty version removes the key, after which getVersion falls back to 1.0.0.
        if (TextUtils.isEmpty(version) == true) {
            edit.remove(KEY_VERSION);
        }
        else {
            edit.putString(KEY_VERSION, version);
        }
        edit.commit();
    }
    
    /**
     * Promotion html의 버전을 가져온다.
     * @param context
     * @return 버전 값
     */
    public static String getVersion(Context context)
    {
        if (null == context) return null;
        createPreference(context);
        return preferences.getString(KEY_VERSION, "1.0.0");
    }
    
    /**
     * 해당 Player의 Promotion 스킵 횟수를 저장한다.
     * @param context
     * @param playerID PlayerID
     * @param value 스킵 횟수
     */
    public static void setSkipCount(Context context, String playerID, long value)
    {
        if (null == context) return;

        createPreference(context);
        Editor edit = preferences.edit();
        if (TextUtils.isEmpty(playerID) == true) {
            // With an empty playerID the removed key is the prefix followed only by an underscore.
            edit.remove(KEY_SKIP_COUNT + "_" + playerID);
        }
        else {
            edit.putLong(KEY_SKIP_COUNT + "_" + playerID, value);
        }
        edit.commit();
    }
    
    /**
     * 해당 Player의 Promotion 스킵 횟수를 가져온다.
     * @param context
     * @param playerID PlayerID
     * @return 스킵 횟수
     */
    public static long getSkipCount(Context context, String playerID)
    {
        long skipCount = 0;

        if (null == context) return skipCount;

        createPreference(context);
        // The key is the prefix, an underscore and the player ID, e.g. player p1 reads
        // ZalvovanS.PromotionSkipCount_p1; the result is 0 when unset.
        skipCount = preferences.getLong(KEY_SKIP_COUNT + "_" + playerID, 0);
        return skipCount;
    }
    
    public static String getCommonWebViewVersion(Context context) {
    	if (null == context) {
            return null;
        }
    	// Reads from a separate preferences file, not the promotion one, and returns an empty
    	// string when no version was stored.
    	SharedPreferences preferenceCommonWebView = context.getSharedPreferences("ZalvovanS.CommonWebView", Context.MODE_PRIVATE);
        return preferenceCommonWebView.getString("ZalvovanS.CommonWebViewVersion", "");
    }
}
