/*
 * Persists per-install session values (player ID, device key, tracking and location data, region
 * and world, attribution flags, core version) and cached constant tables in one private
 * SharedPreferences file, plus a per-user agreement flag in the app's default preferences. Each
 * accessor on that file calls createPreference first, which lazily fills one static handle shared
 * by all methods, so the first context passed in decides the file instance used afterwards.
 * Setters write synchronously with commit, and getters return null or a fixed default when the
 * context is null or the key is absent. Constant tables are stored as JSON text under a key built
 * from three parts, and can be read back as a map or hashed into a checksum.
 */
package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zalvovan.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionDataManager {
	static final String TAG = "SessionDataManager";
	
	/**
	 * Name of the private preferences file holding every KEY_ value below; the terms-of-service
	 * flag is not stored here.
	 */
	public static final String SETTING_FILENAME 					= "ZalvovanS.Auth";
	public static final String KEY_PLAYER_ID						= "ZalvovanS.PlayerID";
	public static final String KEY_DEVICEKEY						= "ZalvovanS.DeviceKey";
	public static final String KEY_TRACKING_ID						= "ZalvovanS.TrackingID";
	public static final String KEY_CITY								= "ZalvovanS.City";
	public static final String KEY_COUNTRYCODE						= "ZalvovanS.CountryCode";
	public static final String KEY_JOINED_COUNTRYCODE				= "ZalvovanS.JoinedCountryCode";
	public static final String KEY_CLIENT_IP						= "ZalvovanS.ClientIP";
	public static final String KEY_REGION							= "ZalvovanS.Region";
	public static final String KEY_WORLD							= "ZalvovanS.World";
	public static final String KEY_ATTRIBUTION_LAUNCH				= "ZalvovanS.Launch";
	public static final String KEY_ATTROBUTION_AD_KEY				= "ZalvovanS.Attribution.Adkey";
	public static final String KEY_CORE_VERSION						= "ZalvovanS.CoreVersion";

	/**
	 * Created lazily by createPreference and then reused for the life of the process; any method
	 * that reads it must call createPreference first.
	 */
	private static SharedPreferences preferences = null;

	/**
	 * Only the first call opens the file and later contexts are ignored; a null context on that
	 * first call throws a NullPointerException on the dereference.
	 */
	static void createPreference(Context context) {
		if (preferences == null) preferences = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
	}

	public static void setPlayerID(Context context, String userId) {
		if (context == null) return;

		createPreference(context);

		SharedPreferences.Editor editor   = preferences.edit();

		// An empty or null ID deletes the stored value, so getPlayerID returns null afterwards.
		if (TextUtils.isEmpty(userId) == true) editor.remove(KEY_PLAYER_ID);
		else editor.putString(KEY_PLAYER_ID, userId);

		// commit writes synchronously before returning, so a read right after this sees the new
		// value.
		editor.commit();
	}

	public static String getPlayerID(Context context) {
		String userId = null;
		if (context == null) return userId;

		createPreference(context);

		if (preferences.contains(KEY_PLAYER_ID) == true) {
			userId = preferences.getString(KEY_PLAYER_ID, null);
		}

		return userId;
	}

	public static void setDeviceKey(Context context, String deviceKey) {
		// Unlike setPlayerID, an empty key is ignored here and the previously saved key is kept.
		if (context == null || TextUtils.isEmpty(deviceKey) == true) return;

		createPreference(context);

		SharedPreferences.Editor editor   = preferences.edit();
		editor.putString(KEY_DEVICEKEY, deviceKey);
		editor.commit();
	}

	public static String getDeviceKey(Context context) {
		String deviceKey = null;
		if (context == null) return deviceKey;

		createPreference(context);

		// Returns null when no key has been saved yet.
		deviceKey = preferences.getString(KEY_DEVICEKEY, null);

		return deviceKey;
	}

	public static void setTrackingID(Context context, String trackingID) {
		if (context == null || TextUtils.isEmpty(trackingID) == true) return;

		createPreference(context);

		SharedPreferences.Editor editor   = preferences.edit();
		editor.putString(KEY_TRACKING_ID, trackingID);
		editor.commit();
	}

	public static String getTrackingID(Context context) {
		String trackingID = null;
		if (context == null) return trackingID;

		createPreference(context);

		trackingID = preferences.getString(KEY_TRACKING_ID, null);

		return trackingID;
	}

	public static void setCountryCode(Context context, String countryCode) {
		if (context == null || TextUtils.isEmpty(countryCode) == true) return;

		createPreference(context);

		SharedPreferences.Editor editor   = preferences.edit();
		// A code of "A1" in any case is stored only when nothing is saved yet; otherwise the
		// earlier value is kept and a warning logged, e.g. saved "KR" with incoming "a1" keeps
		// "KR", while nothing saved with incoming "A1" stores "A1".
		if (countryCode.equalsIgnoreCase("A1")) {
			String savedCountryCode = preferences.getString(KEY_COUNTRYCODE, null);
			if (TextUtils.isEmpty(savedCountryCode) == false) {
				Log.w(TAG, "countryCode is A1. keep " + savedCountryCode);
				return;
			}
		}
		
		editor.putString(KEY_COUNTRYCODE, countryCode);
		editor.commit();
	}

	public static String getCountryCode(Context context) {
		String countryCode = null;
		if (context == null) return countryCode;

		createPreference(context);

		countryCode = preferences.getString(KEY_COUNTRYCODE, null);

		return countryCode;
	}

	public static void setCity(Context context, String city) {
		if (context == null || TextUtils.isEmpty(city) == true) return;

		createPreference(context);

		SharedPreferences.Editor editor   = preferences.edit();
		// Same rule as setCountryCode: "A1" never replaces a city that is already saved.
		if (city.equalsIgnoreCase("A1")) {
			String savedCity = preferences.getString(KEY_CITY, null);
			if (TextUtils.isEmpty(savedCity) == false) {
				Log.w(TAG, "city is A1. keep " + savedCity);
				return;
			}
		}
		
		editor.putString(KEY_CITY, city);
		editor.commit();
	}

	public static String getCity(Context context) {
		String city = null;
		if (context == null) return city;

		createPreference(context);

		city = preferences.getString(KEY_CITY, null);

		return city;
	}

	public static void setJoinedCountryCode(Context context, String joinedCountryCode) {
		// There is no emptiness check here, so a null or empty value is passed straight to
		// putString.
		if (context == null) return;

		createPreference(context);

		SharedPreferences.Editor editor   = preferences.edit();
		editor.putString(KEY_JOINED_COUNTRYCODE, joinedCountryCode);
		editor.commit();
	}

	public static String getJoinedCountryCode(Context context) {
		String joinedCountryCode = null;
		if (context == null) return joinedCountryCode;

		createPreference(context);

		joinedCountryCode = preferences.getString(KEY_JOINED_COUNTRYCODE, null);

		return joinedCountryCode;
	}
	
	public static void setClientIP(Context context, String ip) {
		if (context == null || TextUtils.isEmpty(ip) == true) return;

		createPreference(context);

		SharedPreferences.Editor editor   = preferences.edit();
		editor.putString(KEY_CLIENT_IP, ip);
		editor.commit();
	}

	public static String getClientIP(Context context) {
		String ip = null;
		if (context == null) return ip;

		createPreference(context);

		ip = preferences.getString(KEY_CLIENT_IP, null);

		return ip;
	}

	public static void setRegion(Context context, String region) {
		if (context == null) return;

		createPreference(context);

		SharedPreferences.Editor editor   = preferences.edit();
		// Empty or null removes the entry, so getRegion returns null afterwards.
		if (TextUtils.isEmpty(region) == true) {
			editor.remove(KEY_REGION);
			Log.v(TAG, "region is removed");
		} else {
			editor.putString(KEY_REGION, region);
			Log.v(TAG, "region was set : " + region);
		}
		editor.commit();
	}

	public static String getRegion(Context context) {
		String region = null;
		if (context == null) return region;

		createPreference(context);

		region = preferences.getString(KEY_REGION, null);

		return region;
	}

	public static void setWorld(Context context, String world) {
		if (context == null) return;

		createPreference(context);

		SharedPreferences.Editor editor   = preferences.edit();
		// Same remove-on-empty rule as setRegion.
		if (TextUtils.isEmpty(world) == true) {
			editor.remove(KEY_WORLD);
			Log.v(TAG, "world is removed");
		} else {
			editor.putString(KEY_WORLD, world);
			Log.v(TAG, "world was set : " + world);
		}
		editor.commit();
	}

	public static String getWorld(Context context) {
		String world = null;
		if (context == null) return world;

		createPreference(context);

		world = preferences.getString(KEY_WORLD, null);

		return world;
	}

	/*
	 * 이용약관
	 */

	private static final String TERMS_OF_SERVICE = "TERMS_OF_SERVICE";

	/**
	 * Uses the app's default preferences rather than the file above, with one key per user built
	 * by concatenation, e.g. user "p7" gives "TERMS_OF_SERVICEp7" and a null ID gives
	 * "TERMS_OF_SERVICEnull"; there is no null-context check here.
	 */
	public static void setAgreeTermsOfService(Context context, String userID) {
		SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(context);

		String key = TERMS_OF_SERVICE + userID;

		SharedPreferences.Editor ed = pr.edit();
		ed.putString(key, "TRUE");
		ed.commit();
	}

	public static boolean getAgreeTermsOfService(Context context, String userID) {
		SharedPreferences pr = PreferenceManager.getDefaultSharedPreferences(context);

		String key        = TERMS_OF_SERVICE + userID;
		String saveValue = pr.getString(key, null);

		// Any stored non-empty value counts as agreed; only "TRUE" is ever written, and nothing
		// here removes the flag once set.
		if(TextUtils.isEmpty(saveValue)) return false;
		else return true;
	}
	
	/*
	 * Attribution Launch
	 */
	public static void setSendLaunch(Context context, boolean bSendLaunch) {
		// Stored as a boolean; getSendLaunch reads it back with false as the default.
		if (context == null) return;

		createPreference(context);

		SharedPreferences.Editor editor   = preferences.edit();
		
		editor.putBoolean(KEY_ATTRIBUTION_LAUNCH, bSendLaunch);
		editor.commit();
	}

	public static boolean getSendLaunch(Context context) {
		// A null context reports true, while a missing key reports false.
		if (context == null) return true;

		createPreference(context);

		return preferences.getBoolean(KEY_ATTRIBUTION_LAUNCH, false);
	}
	
	/*
	 * Attribution Adkey
	 */
	public static void setAdKey(Context context, String adKey) {
		if (context == null) return;

		createPreference(context);

		SharedPreferences.Editor editor   = preferences.edit();
		
		// Empty or null removes the stored key, so getAdKey returns null afterwards.
		if (TextUtils.isEmpty(adKey) == true) editor.remove(KEY_ATTROBUTION_AD_KEY);
		else editor.putString(KEY_ATTROBUTION_AD_KEY, adKey);

		editor.commit();
	}

	public static String getAdKey(Context context) {
		String adKey = null;
		if (context == null) return adKey;

		createPreference(context);

		adKey = preferences.getString(KEY_ATTROBUTION_AD_KEY, null);

		return adKey;
	}
	
	/* 
	 * CoreVersion
	 */
	public static void setCoreVersion(Context context, String coreVersion) {
		if (context == null) return;

		createPreference(context);

		SharedPreferences.Editor editor   = preferences.edit();
		
		if (TextUtils.isEmpty(coreVersion) == true) editor.remove(KEY_CORE_VERSION);
		else editor.putString(KEY_CORE_VERSION, coreVersion);

		editor.commit();
	}

	public static String getCoreVersion(Context context) {
		String coreVersion = null;
		if (context == null) return coreVersion;

		createPreference(context);

		// Falls back to "4.0.0" when no version has been saved; only a null context yields null.
		coreVersion = preferences.getString(KEY_CORE_VERSION, "4.0.0");

		return coreVersion;
	}

	/*
	 * Constants
	 */
	private static String loadConstantsJSONString(Context context, String key, String group, String version) {
		// The storage key is key, group and version joined with no separator, e.g. "const" + "ui"
		// + "3" gives "constui3"; an absent entry reads as "".
		createPreference(context);
		return preferences.getString(key + group + version, "");
	}
	
	public static Map<String, String> loadConstants(Context context, String key, String group, String version) {
		createPreference(context);
		Map<String, String> map = new HashMap<String, String>();
		String data = loadConstantsJSONString(context, key, group, version);
		
		// Expects a JSON array of objects with "key" and "value" fields, e.g.
		// [{"key":"a","value":"1"}] becomes {a=1}.
		if(!TextUtils.isEmpty(data)) {
			JSONArray array;
			try {
				array = new JSONArray(data);
				for(int i = 0 ; i < array.length() ; i++) {
					JSONObject obj = array.getJSONObject(i);
					String innerKey = obj.optString("key", "");
					// Entries with a missing or empty key are skipped, a missing value becomes "",
					// and on duplicate keys the later entry wins.
					if(innerKey.length() == 0) continue;
					String value = obj.optString("value", "");
					map.put(innerKey, value);
				}
			} catch(JSONException e) {
				// A parse error stops the loop but keeps the entries already added, so the caller
				// gets a partial or empty map, never null.
				e.printStackTrace();
			}
		}
		return map;
	}
	
	public static void saveConstants(Context context, String key, String group, String version, String data) {
		createPreference(context);
		SharedPreferences.Editor editor   = preferences.edit();
		// Overwrites whatever was saved under the same three-part key; the data is stored as given
		// and is not checked to be JSON.
		editor.putString(key + group + version, data);
		editor.commit();
	}
	
	private static String makeChecksum(String data) {
		String ret = null;
		// A fixed suffix is appended before hashing, so the digest differs from a plain SHA-256 of
		// the data.
		String str = data + "CheckSumGenerate";

		try {
			MessageDigest sh = MessageDigest.getInstance("SHA-256");
			byte[] byteData = sh.digest(str.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			// Each byte becomes two lowercase hex digits: adding 0x100 forces three digits and
			// substring(1) drops the leading 1, e.g. 0x0a gives "10a" then "0a"; the 32 digest
			// bytes give 64 characters.
			for (int i = 0; i < byteData.length; i++) sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			str = sb.toString();
			ret = str;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Stays null if SHA-256 or UTF-8 is unavailable.
		return ret;
	}
	
	public static String loadChecksum(Context context, String key, String group, String version) {
		// Hashes the stored JSON text as read, so an absent entry still produces a digest rather
		// than null.
		String data = loadConstantsJSONString(context, key, group, version);
		return makeChecksum(data);
	}
}
