/*
 * Stores notice state in one private SharedPreferences file: a version string, a long skip count
 * per player, and url-to-date entries that mark a notice for a day. Every accessor that uses the
 * file first calls createPreference, which opens the shared static handle once and then reuses it.
 * saveTransaction first purges every String entry, other than the version, that is not dated
 * today, so loadTransactions returns an empty string for a url saved on an earlier day. The common
 * web-view version is read from a separate preferences file.
 */
package com.zalvovan.uiview.notice;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class manages version, date data of nmss service.
 *
 */
public class NoticeDataManager {
	static final String TAG = NoticeDataManager.class.getSimpleName();

	public static final String SETTING_FILENAME = "ZalvovanS.Notice";
	public static final String KEY_VERSION = "ZalvovanS.NoticeVersion";
	public static final String KEY_SKIP_COUNT = "ZalvovanS.NoticeSkipCount";

	/**
	 * Shared by all static methods and null until createPreference first runs.
	 */
	private static SharedPreferences preferences;
	
	static void createPreference(Context context) {
		if(preferences == null) {
			preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		}
	}

	public static void setVersion (Context context, String version) {
		if (context == null) return;
		createPreference(context);
		SharedPreferences.Editor editor = preferences.edit();
		
		// An empty version removes the key, so getVersion falls back to its default.
		if (TextUtils.isEmpty(version)) {
			editor.remove(KEY_VERSION);
		}
		else {
			editor.putString(KEY_VERSION, version);
		}
		
		// commit() writes synchronously on the calling thread.
		editor.commit();
	}
	
	public static String getVersion (Context context) {
		if (context == null) return null;
		createPreference(context);		
		// Returns the fixed default string when no version has been stored.
		return preferences.getString(KEY_VERSION, "1.0.0.4000");
	}
	
	public static void setSkipCount (Context context, String playerId, long count) {
		if (context == null) return;
		
		createPreference(context);
		SharedPreferences.Editor editor = preferences.edit();
		
		if (TextUtils.isEmpty(playerId)) {
			editor.remove(KEY_SKIP_COUNT + "_" + playerId);
		}
		else {
			editor.putLong(KEY_SKIP_COUNT + "_" + playerId, count);
		}
		
		editor.commit();
	}
	
	public static long getSkipCount (Context context, String playerId) {
		if (context == null) return 0;
		createPreference(context);
		
		// The key is the base key plus "_" plus the player id; a player with no entry reads 0.
		return preferences.getLong(KEY_SKIP_COUNT + "_" + playerId, 0);
	}

	public static void saveTransaction(Context context, JSONObject data)
	{
		// An empty JSON object stores nothing.
		if (context == null || data.length() <= 0)
			return;

		createPreference(context);
		// The purge runs before the put, so the entry written below stays even if its date is not
		// today, until the next saveTransaction removes it.
		removeNotUse();

		SharedPreferences.Editor editor;
		{
			String date = data.optString("date");
			String url = data.optString("url");

			editor = preferences.edit();
			// The url is the key and the date is the value; a missing field becomes an empty
			// string through optString.
			editor.putString(url, date);
			editor.commit();
		}
	}

	/**
	 * Reads the date saved for the given url.
	 */
	public static String loadTransactions(Context context, String url)
	{
		if (TextUtils.isEmpty(url))	return "";
		createPreference(context);

		// An unknown url and an empty url both yield an empty string.
		return preferences.getString(url, "");
	}

	/**
	 * Removes every String entry but the version whose value is not today's yyyyMMdd, e.g. "20240101"
	 * on any other day.
	 */
	private static void removeNotUse()
	{
		Map<String, ?> data = preferences.getAll();
		Iterator<String> iterator = data.keySet().iterator();
		SimpleDateFormat sdf = new SimpleDateFormat ("yyyyMMdd", Locale.getDefault());
		Date curDate = new Date();
		String curTime = sdf.format(curDate);
		String key;
		String saveDate;

		while (iterator.hasNext())
		{
			key = iterator.next();
			Object obj = data.get(key);

			if (obj == null)
				continue;

			// Only String values other than the version are compared, so the long skip counts and
			// the stored version are never removed.
			if (obj instanceof String && !key.equals(KEY_VERSION))
			{
				saveDate = (String)obj;

				if (!saveDate.equals(curTime))
				{
					System.out.println("Delete not use data");
					// Each stale key is removed and committed on its own, one write per key.
					SharedPreferences.Editor edit = preferences.edit();

					edit.remove(key);
					edit.commit();
				}
			}
		}
	}

	public static String getCommonWebViewVersion(Context context)
	{
		if (context == null) return null;
		// Reads a different preferences file directly, without using the static handle above.
		SharedPreferences commonPrefs = context.getSharedPreferences("ZalvovanS.CommonWebView", Context.MODE_PRIVATE);

		return commonPrefs.getString("ZalvovanS.CommonWebViewVersion", "");
	}
}
