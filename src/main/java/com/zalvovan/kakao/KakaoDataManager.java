/*
 * Stores one version string in a private SharedPreferences file, which is opened on first use and
 * cached in a static field. setVersion writes or removes the value with a synchronous commit, and
 * getVersion reads it back with a default of "1.0.0".
 */
package com.zalvovan.kakao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class KakaoDataManager
{
	public static final String SETTING_FILENAME = "ZalvovanS.KakaoV2";
	public static final String KEY_VERSION = "ZalvovanS.KakaoV2Version";
	static final String TAG = "KakaoDataManager";
	
	/**
	 * Shared by every call once it is created, so only the first non-null Context decides how the
	 * file is opened.
	 */
	private static SharedPreferences preferences;
	
	static void createPreference(Context context)
	{
		if(preferences == null)
			preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
	}
	
	public static void setVersion(Context context, String value)
	{
		if(context != null)
		{
			createPreference(context);
			SharedPreferences.Editor editor = preferences.edit();
			// A null or empty value deletes the key, so a later getVersion returns "1.0.0" rather
			// than an empty string.
			if(TextUtils.isEmpty(value))
				editor.remove(KEY_VERSION);
			else
				editor.putString(KEY_VERSION, value);
			editor.commit();
		}
	}
	
	public static String getVersion(Context context)
	{
		String result = null;
		// With a null context nothing is read, and null is returned rather than the default.
		if(context != null)
		{
			createPreference(context);
			result = preferences.getString(KEY_VERSION, "1.0.0");
		}
		return result;
	}
}
