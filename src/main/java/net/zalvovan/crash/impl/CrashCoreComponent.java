/*
 * Collects the device, user, network and server-endpoint data that crash reports need, and
 * prepares local state for crash capture. The constructor stores the context, client id, parameter
 * map, config and user name. initialize() then opens the preference files, records per-session
 * values and reads the carrier codes. It also creates the dump directory tree under the app's
 * files directory and sets the enabled flag from that result. The preferences, parameter map,
 * config, connectivity manager, carrier codes and cached URLs are static, so all instances share
 * them, and the latest constructor call decides params and config. The static loadParams,
 * saveParams and loadVerifiedValue helpers use a separate preference file that is opened lazily on
 * first use.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.zalvovan.crash.CrashReportConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CrashCoreComponent extends BaseComponent {
	/**
	 * Set only when initialize() is the first to open the crash preferences, because the stored
	 * flag is reset to false in that same step; any other instance keeps false here.
	 */
	private boolean didCrashOnLastSession = false;
	private static SharedPreferences authPrefs = null;
	private static SharedPreferences crashPrefs = null;
	private static SharedPreferences gmcPrefs = null;
	private static ConnectivityManager connectivityManager = null;
	/**
	 * Defaults stay in place when the device lacks telephony or reports no network operator;
	 * otherwise initialize() overwrites them.
	 */
	private static String mcc = "000";
	private static String mnc = "00";

	/**
	 * Full endpoint URLs, cached by the getters below after the first successful build; empty
	 * means not yet resolved, and once set they are not rebuilt even if params change.
	 */
	private static String latencyUrl = "";
	private static String appLoadUrl = "";
	private static String reportUrl = "";

	/**
	 * Shared by every instance; each constructor call replaces both this map and config.
	 */
	private static Map<String, String> params = new HashMap<>();
	private static CrashReportConfig config = new CrashReportConfig();
	private String userName = "";
	private String deviceId = "";
	private String clientId = "";

	/**
	 * The parent path comes first because createDumpDirectories uses mkdir, which does not create
	 * missing parents, so moving it later would make creation fail.
	 */
	private final static List<String> dumpDirectories = new ArrayList<>();
	static {
		dumpDirectories.add("/nmscrash");
		dumpDirectories.add("/nmscrash/dump_current");
		dumpDirectories.add("/nmscrash/dump_last");
		dumpDirectories.add("/nmscrash/bc_current");
		dumpDirectories.add("/nmscrash/bc_last");
		dumpDirectories.add("/nmscrash/load");
		dumpDirectories.add("/nmscrash/network");
		dumpDirectories.add("/nmscrash/ndk_crashes");
		dumpDirectories.add("/nmscrash/lib");
		dumpDirectories.add("/nmscrash/console_current");
		dumpDirectories.add("/nmscrash/console_last");
	}

	/**
	 * Overwrites the static params and config, so building a second instance changes what an
	 * earlier instance reads through getParam, getConfig and the other getters.
	 */
	public CrashCoreComponent(Context context, String clientId, HashMap<String, String> newParams,
							   CrashReportConfig config, String userName) throws Exception {
		if (null == context || null == this.clientId || null == params || null == CrashCoreComponent.config || null == userName) {
			throw new Exception("Invalid construct arguments.");
		}

		this.context = context;
		this.clientId = clientId;
		CrashCoreComponent.params = newParams;
		CrashCoreComponent.config = config;
		this.userName = userName;
	}

	/**
	 * Must run before the getters that rely on preferences or the connectivity manager, and
	 * calling it again on an enabled component throws. Any failure, including a missing telephony
	 * service, disables the component and rethrows with the original message.
	 */
	public void initialize() throws Exception {
		try {
			if (isEnabled()) {
				throw new Exception("Already enabled component.");
			}

			if (null == authPrefs) {
				authPrefs = context.getSharedPreferences("ZalvovanS.Auth", Context.MODE_PRIVATE);
			}

			// 현재 로그인된 유저명 파일에서 불러오기.
			if (null == crashPrefs) {
				// Runs only for the first instance that initializes in the process; stale keys are
				// removed and the session values are written in one commit.
				crashPrefs = context.getSharedPreferences("ZalvovanS.CrashReport", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = crashPrefs.edit();

				editor.remove("CrashReport.LastCrashPopup");
				editor.remove("CrashReport.Logging");
				editor.remove("CrashReport.Immediately");
				editor.remove("CrashReport.NDKSupport");
				editor.remove("CrashReport.UnityVersion");
				editor.remove("CrashReport.UnityScriptingBackend");

				if (!TextUtils.isEmpty(userName)) {
					editor.putString("CrashReport.UserName", userName);
				}

				editor.putString("CrashReport.OsVersion", android.os.Build.VERSION.RELEASE);
				editor.putString("CrashReport.CrashReportSDKVersion", "v1.2.0");
				// The flag is read before it is cleared so the previous session's value survives
				// in memory; the stored value stays false until setDidCrashOnLastSession marks it
				// again.
				didCrashOnLastSession = crashPrefs.getBoolean("CrashReport.DidCrashOnLastSession", false);
				editor.putBoolean("CrashReport.DidCrashOnLastSession", false);
				editor.commit();
			}

			PackageManager pm = context.getPackageManager();
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Kept statically so the static getNetworkType can use it; until this line runs, that
			// method returns "unknown".
			connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

			boolean hasTelephony = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
			String networkOperator = telephonyManager.getNetworkOperator();
			// Except for tablet
			if (!TextUtils.isEmpty(networkOperator) && hasTelephony) {
				// The first three characters are the MCC and the rest the MNC, e.g. "45005" gives
				// "450" and "05"; a non-empty operator shorter than three characters throws here,
				// and the catch then disables the component.
				mcc = networkOperator.substring(0, 3);
				mnc = networkOperator.substring(3);
			}

			// The component is enabled only if every dump directory already exists or was created;
			// false leaves it disabled without throwing.
			enabled.set(createDumpDirectories());
			CrashLogger.info(CrashCoreComponent.class.getSimpleName() + " :::: Initializing Successfully Completed :::: ");
		} catch (Exception e) {
			// enabled should be handled to false.
			deactivate();
			throw new Exception("Exception occurred during CoreComponent initializing. Exception Message : " + e.getMessage());
		}
	}

	public void deactivate() {
		enabled.set(false);
	}

	/**
	 * The stored value is used only when it is non-empty; a missing key or an empty value falls
	 * back to defValue, e.g. API mapped to "" makes getApiLevel return "-1".
	 */
	String getParam(String key, String defValue) {
		String realValue = "";
		String value = defValue;
		if (null != params) {
			realValue = params.get(key);
		}

		if (!TextUtils.isEmpty(realValue)) {
			value = realValue;
		}

		return value;
	}

	String getApiLevel() {
		return getParam("API", "-1");
	}

	/**
	 * Joins domain and path from params, e.g. domain "d" and appload_url "/p" give "d/p"; if
	 * either part is missing it returns empty without caching, so a later call can still succeed.
	 */
	String getAppLoadUrl() {
		String url = "";
		if (!TextUtils.isEmpty(appLoadUrl)) {
			url = appLoadUrl;
		} else {
			String urlStr = getParam("appload_url", "");
			String domain = getParam("domain", "");
			if (!TextUtils.isEmpty(urlStr) && !TextUtils.isEmpty(domain)) {
				url = domain + urlStr;
				appLoadUrl = url;
			}
		}

		return url;
	}

	/**
	 * Uses the same domain-plus-path rule and caching as getAppLoadUrl, built from report_url.
	 */
	String getReportUrl() {
		String url = "";
		if (!TextUtils.isEmpty(reportUrl)) {
			url = reportUrl;
		} else {
			String urlStr = getParam("report_url", "");
			String domain = getParam("domain", "");
			if (!TextUtils.isEmpty(urlStr) && !TextUtils.isEmpty(domain)) {
				url = domain + urlStr;
				reportUrl = url;
			}
		}

		return url;
	}

	/**
	 * Uses the same domain-plus-path rule and caching as getAppLoadUrl, built from latency_url.
	 */
	String getLatencyUrl() {
		String url = "";
		if (!TextUtils.isEmpty(latencyUrl)) {
			url = latencyUrl;
		} else {
			String urlStr = getParam("latency_url", "");
			String domain = getParam("domain", "");
			if (!TextUtils.isEmpty(urlStr) && !TextUtils.isEmpty(domain)) {
				url = domain + urlStr;
				latencyUrl = url;
			}
		}

		return url;
	}

	/**
	 * Always updates memory, and persists the name only after initialize() has opened the crash
	 * preferences.
	 */
	void setUserName(String userName) {
		this.userName = userName;

		if (null != crashPrefs) {
			SharedPreferences.Editor editor = crashPrefs.edit();
			editor.putString("CrashReport.UserName", userName);
			editor.commit();
		}
	}

	/**
	 * Writes only the stored flag that the next session's initialize() reads; the in-memory
	 * didCrashOnLastSession value is not changed.
	 */
	void setDidCrashOnLastSession(boolean value) {
		if (null != crashPrefs) {
			SharedPreferences.Editor editor = crashPrefs.edit();
			editor.putBoolean("CrashReport.DidCrashOnLastSession", value);
			editor.commit();
		}
	}

	/**
	 * Falls back in order: the in-memory name, the saved crash-preference name, the player id in
	 * the auth preferences, then the hashed device id. Only the saved crash-preference name is
	 * cached back into the field.
	 */
	String getUserName() {
		String username = "";
		if (!TextUtils.isEmpty(this.userName)) {
			username = this.userName;
		} else {
			if (crashPrefs != null) {
				username = crashPrefs.getString("CrashReport.UserName", "");
				if (!TextUtils.isEmpty(username)) {
					this.userName = username;
					username = this.userName;
				}
			}

			if (TextUtils.isEmpty(username) && authPrefs != null) {
				username = authPrefs.getString("ZalvovanS.PlayerID", "");
			}

			if (TextUtils.isEmpty(username)) {
				username = resolveDeviceId();
			}
		}

		return username;
	}

	/**
	 * A null or empty id is reported as "unknown".
	 */
	String getClientId() {
		return TextUtils.isEmpty(clientId) ? "unknown" : clientId;
	}

	String getDeviceModel() {
		String model = Build.MODEL;
		if (TextUtils.isEmpty(model)) {
			model = "INVALID";
		}

		return model;
	}

	String getAppVersionName() {
		PackageInfo info = CrashUtils.getPackageInfo(context);
		String version = "";
		// Returns a fixed marker string instead of failing when package info cannot be read.
		version = info != null ?  info.versionName : "pckageInfo is null";
		return version;
	}

	String getOsRelease() {
		return android.os.Build.VERSION.RELEASE;
	}

	String getPackageName() {
		if (context == null) {
			return "Unknown";
		}
		return context.getApplicationContext().getPackageName();
	}

	boolean isNdkSupported() {
		return config.getNdkSupport();
	}

	String getUnityVersion() {
		return config.getUnityVersion();
	}

	/**
	 * A missing key returns null; the catch covers only a null params map, which yields an empty
	 * string.
	 */
	String getIsoCity() {
		String value = "";
		try {
			String key = "isoCity";
			value = params.get(key);
		} catch (Exception e) {

		}
		return value;
	}

	/**
	 * Unlike getIsoCity, this method and getGeoLocation throw if params is null, and return null
	 * for a missing key.
	 */
	String getClientIp() {
		return params.get("clientIp");
	}

	String getGeoLocation() {
		return params.get("geoLocation");
	}

	/**
	 * Prefers geoLocation from params; when that is missing or empty, it uses the default locale's
	 * country, which can itself be empty.
	 */
	String getCountryCode() {
		String value = getGeoLocation();
		if (TextUtils.isEmpty(value)) {
			// 지역 정보를 불러 오지 못한 경우 단말의 지역 정보
			value = Locale.getDefault().getCountry();
		}

		return value;
	}

	boolean didCrashOnLastSession() {
		return didCrashOnLastSession;
	}

	/**
	 * Returns the OS version that initialize() saved; before that, or if nothing was saved, it
	 * returns the current release.
	 */
	String getSavedOsVersion() {
		return crashPrefs != null ? crashPrefs.getString("CrashReport.OsVersion", Build.VERSION.RELEASE) : Build.VERSION.RELEASE;
	}

	String getSdkVersion() {
		return crashPrefs != null ? crashPrefs.getString("CrashReport.CrashReportSDKVersion", "v1.2.0") : "v1.2.0";
	}

	CrashReportConfig getConfig() {
		return config;
	}

	/**
	 * Parses a JSON array of objects with "key" and "value" stored under key + "real", e.g.
	 * [{"key":"a","value":"1"},{"key":"","value":"2"}] yields {a=1} because entries without a key
	 * are skipped. Later duplicates overwrite earlier ones, and any parse error discards every
	 * entry and returns an empty map.
	 */
	static HashMap<String, String> loadParams(Context context, String key) {
		if (null == gmcPrefs) {
			initGmcPrefs(context);
		}

		HashMap<String, String> params = new HashMap<>();
		String jsonStr = gmcPrefs.getString(key + "real", "");
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				JSONArray parseArray = new JSONArray(jsonStr);
				for (int i = 0; i < parseArray.length(); i++) {
					JSONObject resultObj = parseArray.getJSONObject(i);

					String lKey = resultObj.optString("key", "");
					if (lKey.length() == 0) {
						// "key" is required
						continue;
					}

					String lValue = resultObj.optString("value", "");
					params.put(lKey, lValue);
				}
			} catch (JSONException e) {
				CrashLogger.error("Error to parse. Error message : " + e.getMessage());
				params = new HashMap<String, String>();
			}
		}

		return params;
	}

	/**
	 * Stores the raw string under the key + "real" name that loadParams and loadVerifiedValue
	 * read; nothing is validated here, so malformed JSON surfaces only at load time.
	 */
	static void saveParams(Context context, String key, String data) {
		if (null == gmcPrefs) {
			initGmcPrefs(context);
		}

		SharedPreferences.Editor editor = gmcPrefs.edit();
		editor.putString(key + "real", data);
		editor.commit();
	}

	/**
	 * Returns a SHA-256 hex digest of the stored string rather than the string itself; a missing
	 * key still produces a 64-character digest, not an empty result.
	 */
	static String loadVerifiedValue(Context context, String key) {
		if (null == gmcPrefs) {
			initGmcPrefs(context);
		}

		String checksum = gmcPrefs.getString(key + "real", "");

		checksum = sha256Hex(checksum);
		return checksum;
	}

	/**
	 * Returns "unknown" before initialize(), "disconnected" with no active network and "wifi" for
	 * Wi-Fi. Mobile subtypes listed below map to a generation label, and any other mobile subtype
	 * or network type returns "unknown".
	 */
	static String getNetworkType() {
		String netType = "unknown";

		if (null == connectivityManager) {
			return netType;
		}

		if (null == connectivityManager.getActiveNetworkInfo()) {
			return "disconnected";
		}

		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		if (null == activeNetworkInfo) {
			return netType;
		}

		int networkType = activeNetworkInfo.getType();
		if (networkType == ConnectivityManager.TYPE_MOBILE) {
			int subType = activeNetworkInfo.getSubtype();
			switch (subType) {
				case TelephonyManager.NETWORK_TYPE_GPRS: // 2g
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					netType = "2g";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS: // ETC 3g
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					netType = "3g";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE: // modern
					netType = "lte";
					break;
			}
		} else if (ConnectivityManager.TYPE_WIFI == networkType) {
			netType = "wifi";
		}

		return netType;
	}

	/**
	 * Joins the codes with a slash, e.g. "450/05", or "000/00" with the defaults.
	 */
	static String getMccMnc() {
		String text = mcc + "/" + mnc;

		if (TextUtils.isEmpty(text)) {
			text = "000/00";
		}

		return text;
	}

	/**
	 * Returns config.clone() rather than the shared instance that getConfig returns directly.
	 */
	public CrashReportConfig copyConfig() {
		return config.clone();
	}

	/**
	 * Stops at the first directory that cannot be created and returns false; directories made
	 * before that point remain on disk.
	 */
	private boolean createDumpDirectories() {
		File dir;

		for (String dumpDir : dumpDirectories) {
			dir = new File(context.getFilesDir(), dumpDir);
			// 이미 dump_current 폴더가 있을 수도 있음. 그 경우 무시.
			if (!dir.exists()) {
				if (!dir.mkdir()) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Hashes ANDROID_ID with a fixed suffix into uppercase MD5 hex, while an empty ANDROID_ID
	 * yields a fixed placeholder; md5Hex returns empty on failure, so the result can be empty.
	 */
	private String resolveDeviceId() {
		String deviceId = "";
		if (!TextUtils.isEmpty(this.deviceId)) {
			deviceId = this.deviceId;
		} else {
			String androidID = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(androidID)) {
				androidID = "emptyAndroidID";
			} else {
				androidID = md5Hex(androidID + "_CrashReport");
			}
			deviceId = androidID;
		}

		return deviceId;
	}

	private String md5Hex(String strToEncode) {
		String hexStr = "";
		if (!TextUtils.isEmpty(strToEncode)) {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] messageDigest = md.digest(strToEncode.getBytes("UTF-8"));
				StringBuilder hexString = new StringBuilder();
				for (byte aMessageDigest : messageDigest) {
					// Masking with 0xFF turns the signed byte into 0 to 255, and a single digit
					// gets a leading zero, so each byte gives two characters, e.g. 0x0A becomes
					// "0a" and then "0A" after upper-casing.
					String h = Integer.toString(0xFF & aMessageDigest, 16);

					if (1 == h.length()) {
						hexString.append('0');
					}

					hexString.append(h);
				}
				hexStr = hexString.toString().toUpperCase(Locale.ENGLISH);
			} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
				CrashLogger.error("Error to get MD5Digest. Error message : " + e.getMessage());
				hexStr = "";
			}
		}

		return hexStr;
	}

	/**
	 * Opens the parameter preference file once per process and removes the country, city and
	 * public IP keys on that first open.
	 */
	private static void initGmcPrefs(Context context) {
		if (null == gmcPrefs) {
			gmcPrefs = context.getSharedPreferences("ZalvovanS.CrashReport.GMC2", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = gmcPrefs.edit();
			editor.remove("ZalvovanS.CountryCode");
			editor.remove("ZalvovanS.CityCode");
			editor.remove("ZalvovanS.PublicIP");

			editor.commit();
		}
	}

	private static String sha256Hex(String strToEncrypt) {
		String result = "";

		// A fixed suffix is appended before hashing, so the checksum differs from a plain SHA-256
		// of the value.
		strToEncrypt += "CheckSumGenerate";
		byte[] byteData;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byteData = md.digest(strToEncrypt.getBytes("UTF-8"));

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < byteData.length; i++) {
				// Adding 0x100 forces three hex digits and substring(1) keeps the last two, e.g.
				// 0x0A becomes 0x10A, then "10a", then "0a"; the output is lowercase, unlike
				// md5Hex, and empty if hashing fails.
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			}
			result = sb.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
		}

		return result;
	}
}
