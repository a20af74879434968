/*
 * Persists per-user review status, review counts and a version string in one private
 * SharedPreferences file, opened lazily into a static field that every method except
 * getCommonWebViewVersion shares. Keys are built as prefix.zone.userKey, with ".previousMessageNo"
 * added when that number is non-zero. A message number of 0 therefore addresses the same entry as
 * the overloads without it. Saves commit synchronously, and loads fall back to 0 when the context
 * is null or the key is missing.
 */
package com.zalvovan.uiview.gamereview;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvovan.Configuration;

public class GameReviewDataManager {
	public static final String SETTING_FILENAME = "customerSupport";
	public static final String REVIEW_STATUS = "reviewStatus";
	public static final String REVIEW_COUNT = "reviewCount";

	public static final String KEY_VERSION = "ZalvovanS.CustomerSupportVersion";
	
	/**
	 * Opened once by the first caller; later Context arguments are ignored once this is set.
	 */
	private static SharedPreferences preferences;

	/**
	 * The null check and assignment are not synchronized, so concurrent first calls may each open
	 * the file.
	 */
	public static void createPreference(Context context) {
		if (preferences == null)
			preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
	}

	public static void saveReviewStatus(Context appContext, String lastUserKey, int lastUserState) {
		if (appContext != null) {
			createPreference(appContext);

			SharedPreferences.Editor editor = preferences.edit();
			// With zone Z and user key u1 this writes "reviewStatus.Z.u1".
			editor.putInt(REVIEW_STATUS + "." + Configuration.getZone() + "." + lastUserKey, lastUserState);
			// commit() writes synchronously on the calling thread; its boolean result is ignored.
			editor.commit();
		}
	}

	public static void saveReviewStatus(Context appContext, String lastUserKey, long previousMessageNo, int lastUserState) {
		if (appContext != null) {
			createPreference(appContext);

			SharedPreferences.Editor editor = preferences.edit();

			if (previousMessageNo == 0) {
				editor.putInt(REVIEW_STATUS + "." + Configuration.getZone() + "." + lastUserKey, lastUserState);
			} else {
				// With zone Z, user u1 and message 42 the key becomes "reviewStatus.Z.u1.42",
				// separate from the entry without a message number.
				editor.putInt(REVIEW_STATUS + "." + Configuration.getZone() + "." + lastUserKey + "." + previousMessageNo,
						lastUserState);
			}
			editor.commit();
		}
	}

	public static int loadReviewStatus(Context appContext, String userKey) {
		// 0 is returned both for a null context and for a status that was never stored.
		int status = 0;

		if (appContext != null) {
			createPreference(appContext);

			status = preferences.getInt(REVIEW_STATUS + "." + Configuration.getZone() + "." + userKey,
					0);
		}

		return status;
	}

	public static int loadReviewStatus(Context appContext, String userKey, long previousMessageNo) {
		int status = 0;

		if (appContext != null) {
			createPreference(appContext);

			if (previousMessageNo == 0) {
				status = preferences.getInt(REVIEW_STATUS + "." + Configuration.getZone() + "." + userKey,
						0);
			} else {
				status = preferences.getInt(REVIEW_STATUS + "." + Configuration.getZone() + "." + userKey + "." + previousMessageNo,
						0);
			}
		}

		return status;
	}

	/**
	 * Counts use the reviewCount prefix, so they never collide with the status entries for the
	 * same user and message.
	 */
	public static void saveReviewCount(Context appContext, String userKey, long previousMessageNo, int count) {
		if (appContext != null) {
			createPreference(appContext);
			SharedPreferences.Editor editor = preferences.edit();

			if (previousMessageNo == 0) {
				editor.putInt(REVIEW_COUNT + "." + Configuration.getZone() + "." + userKey, count);
			} else {
				editor.putInt(REVIEW_COUNT + "." + Configuration.getZone() + "." + userKey + "." + previousMessageNo, count);
			}

			editor.commit();
		}
	}

	public static int loadReviewCount(Context appContext, String userKey, long previousMessageNo) {
		int count = 0;
		
		if (appContext != null) {
			createPreference(appContext);

			if (previousMessageNo == 0) {
				count = preferences.getInt(REVIEW_COUNT + "." + Configuration.getZone() + "." + userKey, 0);
			}
			else {
				count = preferences.getInt(REVIEW_COUNT + "." + Configuration.getZone() + "." + userKey + "." + previousMessageNo,
						0);
			}
		}

		return count;
	}

	public static void setVersion(Context context, String version) {

		if (context != null) {
			createPreference(context);

			SharedPreferences.Editor editor = preferences.edit();

			// A null or empty version removes the key, so later getVersion calls return the
			// built-in default again.
			if (TextUtils.isEmpty(version)) {
				editor.remove(KEY_VERSION);
			} else {
				editor.putString(KEY_VERSION, version);
			}

			editor.commit();
		}
	}

	public static String getVersion(final Context context) {

		String version = null;

		if (context != null) {
			createPreference(context);

			// The default is returned when no version has been saved; null comes back only for a
			// null context.
			version = preferences.getString(KEY_VERSION, "1.0.0.4000");
		}

		return version;
	}
	
	public static String getCommonWebViewVersion(Context context) {
		
		String webViewVersion = null;
		
		if (context != null) {
			// Reads a separate preferences file directly instead of the cached one. It returns ""
			// when the value is unset and null only for a null context.
			SharedPreferences preferences = context.getSharedPreferences("ZalvovanS.CommonWebView", Context.MODE_PRIVATE);
			webViewVersion = preferences.getString("ZalvovanS.CommonWebViewVersion", "");
		}
		
		return webViewVersion;
	}
}
