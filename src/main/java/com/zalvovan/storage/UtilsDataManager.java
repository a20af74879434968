/*
 * Stores the advertising ID and the limit-ad-tracking flag in a private preferences file through a
 * lazily created static handle, following the same pattern as the session store. A null context or
 * a missing ID yields an empty string rather than null, and the flag defaults to false.
 */
package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class UtilsDataManager {
	public static final String SETTING_FILENAME 					= "ZalvovanS.Utils";
	public static final String KEY_ADVERTISING_ID					= "ZalvovanS.AdvertisingId";
	public static final String KEY_IS_LIMIT_ADTRAKING_ENABLED		= "ZalvovanS.isLimitAdTrackingEnabled";

	private static SharedPreferences preferences = null;

	/**
	 * Only the first call opens the file; later contexts reuse the same handle.
	 */
	static void createPreference(Context context) {
		if (preferences == null) preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
	}

	public static void setAdvertisingId(Context context, String advertisingId) {
		if (context == null) return;

		createPreference(context);

		SharedPreferences.Editor editor   = preferences.edit();

		// Empty or null deletes the entry, so the getter falls back to an empty string.
		if (TextUtils.isEmpty(advertisingId) == true) editor.remove(KEY_ADVERTISING_ID);
		else editor.putString(KEY_ADVERTISING_ID, advertisingId);

		editor.commit();
	}

	public static String getAdvertisingId(Context context) {
		String advertisingId;
		if (context == null) return new String();

		createPreference(context);

		// The contains check makes a missing entry come back as "" instead of null.
		if (preferences.contains(KEY_ADVERTISING_ID) == true) {
			advertisingId = preferences.getString(KEY_ADVERTISING_ID, null);
		}
		else {
			advertisingId = new String();
		}

		return advertisingId;
	}

	public static void setIsLimitAdTrackingEnabled(Context context, boolean isLimitAdTrackingEnabled) {
		if (context == null) return;

		createPreference(context);

		SharedPreferences.Editor editor   = preferences.edit();

		editor.putBoolean(KEY_IS_LIMIT_ADTRAKING_ENABLED, isLimitAdTrackingEnabled);

		editor.commit();
	}

	public static boolean getIsLimitAdTrackingEnabled(Context context) {
		// false is returned both for a null context and when nothing has been stored.
		boolean isLimitAdTrackingEnabled = false;
		if (context == null) return isLimitAdTrackingEnabled;

		createPreference(context);

		isLimitAdTrackingEnabled = preferences.getBoolean(KEY_IS_LIMIT_ADTRAKING_ENABLED, false);

		return isLimitAdTrackingEnabled;
	}
}
