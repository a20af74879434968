package com.zalvovan.network;

import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.util.CookieHelper;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionNetwork {

	private static final String TAG = SessionNetwork.class.getName();

	private static final String REFRESH = "/refresh";
	private static final String SIGN_IN = "/signin";
	private static final String OTP_ISSUE = "/otp/issue";
	private static final String REQUEST_OTP_INFO = "/otp";
	private static final String OTP_VERIFY = "/otp/verify";
	private static final String PROFILES = "/profiles";
	
	private static final String CHANNEL_GET = "/channel/get";
	private static final String CHANNEL_SET = "/channel/set";
	
    public static final String CHANNEL_EMA = "0";
    public static final String CHANNEL_FACEBOOK = "1";
    public static final String CHANNEL_GOOGLE_PLUS = "5";

	private static final String GMC2 = "https://mobileapi.sdkhost-com.example/v2/commonCs/getKey";
	private static final String SERVICE_CODE = "netmarbles";
	private static final String LOCALE = "ko_kr";

	////////////////////////////////////////////////////////////////////////////////////////////////
	///// Begin SessionNetwork : Functions
	////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static void otpIssue(String issuUrl,
			OTPIssueInfos infos, HttpAsyncTask.HttpAsyncTaskListener listener) {
		Log.d(TAG, "Request otp issue");
		String url = issuUrl + OTP_ISSUE;
		HttpAsyncTask task = new HttpAsyncTask(url, "POST");
		task.addHeader("Accept", "application/json");
		Map<String, String> params = new HashMap<String, String>();
		params.put("playerId", infos.playerId);
		params.put("deviceKey", infos.deviceKey);
		params.put("gameCode", infos.gameCode);		
		params.put("gameToken", infos.gameToken);
		// The int fields are sent as decimal strings. Fields left unset go out as "0".
		params.put("otpLength", String.valueOf(infos.otpLength));
        params.put("otpLifeCycle", String.valueOf(infos.otpLifeCycle));
		// History is always requested; callers cannot turn it off.
		params.put("includeHistories", String.valueOf(true));
		params.put("period", String.valueOf(infos.period));
		params.put("nmDeviceKey", infos.nmDeviceKey);
		task.execute(params, listener);
	}
	
	public static void requestOTPInfo(String requestUrl, OTPRequestInfos infos, HttpAsyncTask.HttpAsyncTaskListener listener ) {
	
		Log.d(TAG, "Request opt info");
		String url = requestUrl + REQUEST_OTP_INFO;
		HttpAsyncTask task = new HttpAsyncTask(url, "POST");
		task.addHeader("Accept", "application/json");
		Map<String, String> params = new HashMap<String, String>();
		params.put("playerId", infos.playerId);
		params.put("deviceKey", infos.deviceKey);
		params.put("gameCode", infos.gameCode);		
		params.put("gameToken", infos.gameToken);
		params.put("otpCode", infos.otpCode);
		params.put("includeHistories", String.valueOf(true));
		params.put("period", String.valueOf(infos.period));
		params.put("nmDeviceKey", infos.nmDeviceKey);
		task.execute(params, listener);
	}
	
	public static void otpVerify(String verifyUrl,
			OTPVerifyInfos infos, HttpAsyncTask.HttpAsyncTaskListener listener) {
		Log.d(TAG, "Request otp verify");
		String url = verifyUrl + OTP_VERIFY;
		HttpAsyncTask task = new HttpAsyncTask(url, "POST");
		task.addHeader("Accept", "application/json");
		Map<String, String> params = new HashMap<String, String>();
		params.put("playerId", infos.playerId);
		params.put("deviceKey", infos.deviceKey);
		params.put("gameCode", infos.gameCode);		
		params.put("gameToken", infos.gameToken);
		params.put("otpCode", infos.otpCode);
		params.put("nmDeviceKey", infos.nmDeviceKey);
		task.execute(params, listener);
	}
	
	public static void signIn(String signInUrl,
			SignInInfos infos, HttpAsyncTask.HttpAsyncTaskListener listener) {
		Log.d(TAG, "Request signIn");
		String url = signInUrl + SIGN_IN;
		
		
		HttpAsyncTask task = new HttpAsyncTask(url, "POST");
		task.addHeader("Accept", "application/json");
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceKey", infos.deviceKey);
		params.put("gameCode", infos.gameCode);		
		params.put("playerId", infos.playerId);
		params.put("nmDeviceKey", infos.nmDeviceKey);
		params.put("countryCode", infos.countryCode);
		
		String adId = infos.adId;
		// A null or empty adId is sent as "", so the parameter is always present.
		if(TextUtils.isEmpty(adId)) {
	        adId = new String();
	    }
		params.put("adId", adId);
		
		task.execute(params, listener);
		
	}
	
	public static void refresh(String refreshUrl,
			String deviceKey, String playerID, String gameCode, String gameToken,
			HttpAsyncTask.HttpAsyncTaskListener listener) {
		Log.d(TAG, "Request refresh");
		String url = refreshUrl + REFRESH;
		// Unlike the other session calls, refresh uses GET.
		HttpAsyncTask task = new HttpAsyncTask(url, "GET");
		task.addHeader("Accept", "application/json");
		Map<String, String> params = new HashMap<String, String>();
		params.put("gameToken", gameToken);
		params.put("gameCode", gameCode);
		params.put("playerId", playerID);
		params.put("deviceKey", deviceKey);		
		task.execute(params, listener);
	}	
	////////////////////////////////////////////////////////////////////////////////////////////////
	///// End SessionNetwork : Functions
	////////////////////////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////////////////////////
	///// Begin SessionNetwork : Function Parameters 
	////////////////////////////////////////////////////////////////////////////////////////////////

	public static class OTPIssueInfos {
		public String playerId;
		public String deviceKey;
		public String gameCode;
		public String gameToken;
		public int otpLength;
		public int otpLifeCycle;
		public int period;
		public String nmDeviceKey;
	}

	public static class OTPRequestInfos {
		public String playerId;
		public String deviceKey;
		public String gameCode;
		public String gameToken;
		public String otpCode;
		public int period;
		public String nmDeviceKey;
	}
	
	public static class OTPVerifyInfos {
		public String playerId;
		public String deviceKey;
		public String gameCode;
		public String gameToken;
		public String otpCode;
		public String nmDeviceKey;
	}

	public static class SignInInfos {
		public String deviceKey;
		public String gameCode;
		public String playerId;
		public String nmDeviceKey;
		public String adId;
		public String countryCode;
	}
			
	////////////////////////////////////////////////////////////////////////////////////////////////
	///// End SessionNetwork : Param Classes
	////////////////////////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////////////////////////
	///// Begin SessionNetwork : zalvovanS Constants
	////////////////////////////////////////////////////////////////////////////////////////////////
    public static final String SECURITY = "security";
	public final static String[] NETMARBLES_URLS = {"attributionUrl", "applicationSignUrl", "authUrl", "consultUrl", "couponUrl",
		"gameInfoUrl", "loginUrl", "logUrl", "marblePopUrl", "noticeUrl", "pushUrl", "reviewInfoUrl",
		"reviewUrl", "webviewUrl", "cafeUrl", "latencyUrl", "columbusPushUrl", "eventCalendarUrl"};
	public final static String[] SECURITY_URLS = {"iv", "key", "salt"};

	public interface GetConstantsV2Listener {
		// 캐시 반환 후 서버 요청 결과
		public void onRefreshed(Result result, Map<String, String> constants);
		// AP 서버 요청 결과
		public void onGet(Result result, Map<String, String> constants);			
	}

	public interface GetGMC2Listener {				
		// AP 서버 요청 결과
		public void onGetGMC2(Result result, Map<String, String> constants);
	}

	/**
	 * Only the first entry with type 1 is stored as the city. Entries without a type default to -1
	 * and are ignored. A missing "isoCity" is passed on as null.
	 */
	private static void parseCity(Context context, JSONObject json){
		JSONArray geoIPs = json.optJSONArray("geoIPs");
	
		if(null != geoIPs ){
			
			for(int i = 0; i< geoIPs.length(); i++ ){
			
				JSONObject geoIPsData = geoIPs.optJSONObject(i);
				
				if(null != geoIPsData) {
					int type = geoIPsData.optInt("type", -1);
										
					if(1 == type){//city인 경우 저장
						
						String isoCity = geoIPsData.optString("isoCity", null);
						Log.v(TAG, "isoCity : " + isoCity);
						
						SessionImpl.getInstance().setCity(isoCity);
						SessionDataManager.setCity(context, isoCity);
						break;
					} 
				}
			}
		}
	}
	
	/**
	 * Returns false for an empty or unknown serviceCode. Otherwise it returns false if any
	 * required key is absent; a present key with an empty value still passes. All missing keys are
	 * collected into one error log.
	 */
	public static boolean checkConstants(Map<String, String> constants, String serviceCode) {
		// checkList 
		boolean ret = true;
		StringBuffer sb = new StringBuffer();

		sb.append("Required url not contains");

		if ( TextUtils.isEmpty(serviceCode) ) {
			Log.e(TAG, "serviceCode is null or empty");
			return false;
		}

		String[] checkUrl = null;
		if (serviceCode.equalsIgnoreCase(SERVICE_CODE)) {
			checkUrl = NETMARBLES_URLS;
		}
		else if (serviceCode.equalsIgnoreCase(SECURITY)) {
			checkUrl = SECURITY_URLS;
		}
		else{
			Log.e(TAG, "Invalid serviceCode : " + serviceCode);
			return false;
		}

		for (String checkKey : checkUrl) {
			if (!constants.containsKey(checkKey)) {
				sb.append("\n :" + checkKey);
				ret = false;
			}
			else {
				String value = constants.get(checkKey);
				Log.v(TAG, checkKey + " : " + value);
			}
		}
		if (!ret) {
			Log.e(TAG, sb.toString());
		}

		return ret;
	}
	
	/**
	 * Returns the key/value constants from a server response, the saved ones when unchanged
	 * (resCode 2), or null when the response is empty, not JSON, an error (resCode 1), or missing
	 * required keys.
	 */
	private static Map<String, String> parseResult(Context context, String serviceCode, String zone, String result) {
		Map<String, String> data = null;

		if (TextUtils.isEmpty(result) ) {
			return null;
		}

		JSONObject json;
		try {
			json = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

        // City, country code and client IP are stored before resCode is checked, so they are
        // updated even when the response carries no new constants.
        parseCity(context, json);

		String countryCode = json.optString("geoLocation", null);
		if (null != countryCode){
			SessionImpl.getInstance().setCountryCode(countryCode);
			SessionDataManager.setCountryCode(context, countryCode);
			
            // The country code is read back from storage before it is used in the cookies, so the
            // cookies get whatever value SessionDataManager ends up holding.
            countryCode = SessionDataManager.getCountryCode(context);
            Log.v(TAG, "countryCode : " + countryCode);
            
            // Each domain is set both with and without a leading dot, so the cookie is stored
            // under both forms.
            CookieHelper.setCookie(context, ".sdkhost-net.example", "countryCode", countryCode);
            CookieHelper.setCookie(context, "sdkhost-net.example", "countryCode", countryCode);
            
            CookieHelper.setCookie(context, ".sdkhost-com.example", "countryCode", countryCode);
            CookieHelper.setCookie(context, "sdkhost-com.example", "countryCode", countryCode);
            
            CookieHelper.setCookie(context, ".sdkhost-cn.example", "countryCode", countryCode);
            CookieHelper.setCookie(context, "sdkhost-cn.example", "countryCode", countryCode);
		}

		String clientIP = json.optString("clientIp", null);
		if (null != clientIP){
			SessionImpl.getInstance().setClientIP(clientIP);
			SessionDataManager.setClientIP(context, clientIP);
		}

		// A missing "resCode" defaults to 1 and is treated like a server error, which returns null.
		// Code 2 (unchanged) returns the saved constants.
		int resCode = json.optInt("resCode", 1);
		if (2 == resCode) {
			Log.d(TAG, "ZalvovanS constants is equals. return saved data.");
			return SessionDataManager.loadConstants(context, serviceCode, zone, Configuration.getMajorVersion());
		}
		else if (1 == resCode)
		{
			Log.d(TAG, "NetmarblS constants server error. return saved data.");
			return null;
		}
		
		data = new HashMap<String, String>();
		JSONArray array = json.optJSONArray("result");
       
		// 저장용 원문: "result" 값 부분만 잘라낸다
		int tagIndex = result.indexOf("\"result\":");
        // Offset 9 is the length of the tag "result": (quotes and colon included), so the
        // substring starts right after the colon. It ends one char before the end of the response,
        // which drops the closing brace of the top-level object, assuming the "result" entry is
        // the last one in it. If the tag is missing, indexOf gives -1 and the start becomes 8.
        int startIndex = tagIndex + 9; 
        int endIndex = result.length() - 1; 
        String rawResult = result.substring(startIndex, endIndex);
		
		// An empty or missing "result" array yields null, and nothing is saved.
		if (null == array || array.length() == 0) {
			return null;
		}
		for(int i = 0; i < array.length(); i++) {
			JSONObject mem = array.optJSONObject(i);
			if (null != mem) {
				// Entries without a key are skipped. Entries without a value are stored with "" as
				// the value. If a key repeats, the later entry overwrites the earlier one.
				String key = mem.optString("key", "");
				if (key.length() == 0) {
					continue;
				}
				String value = mem.optString("value", "");
				data.put(key, value);
			}
		}

        Log.v(TAG, "serviceName : " + serviceCode);
		Log.v(TAG, "before save contants, check required urls");
		// The raw result text is saved only when every required key for this serviceCode is
		// present. On failure the whole map is dropped, even if some keys were parsed.
		boolean isPass = checkConstants(data, serviceCode);
		if (isPass) {
			Log.v(TAG, "OK. done");
			SessionDataManager.saveConstants(context, serviceCode, zone, Configuration.getMajorVersion(), rawResult);
		}
		else {
			Log.e(TAG, "Required url not contains. check Zalvovan constants server");
			data = null;
		}
		return data;
	}

	// 'gmc2'사이트에서 넘어온 메시지 NetmarblS 값을 가지고 온다.
	private static void getGMC2ToServer(final Context context, final String serviceCode, final String zone,
			final String url, final Map<String, String> params,
			final GetGMC2Listener listener, final boolean isRetry) {
		Log.d(TAG, "Request zalvovanS constants");
		HttpAsyncTask task = new HttpAsyncTask(url, "GET");
		HttpAsyncTask.HttpAsyncTaskListener taskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
			public void onReceive(Result result, String response) {
				if (result.isSuccess()) {
					Map<String, String> constants = parseResult(context, serviceCode, zone, response );
					if (null == constants) {
						// A successful HTTP reply with nothing usable is turned into error 196610,
						// and the map passed along is null.
						result = new Result(196610, "No constants, Error is occured.");
					}
					if (listener != null) {
						listener.onGetGMC2(result, constants);
					}
				}
				else {
					// Only HTTP 502 is retried, and only once: the retry call passes
					// isRetry=false, so a second 502 goes to the listener.
					if (HttpURLConnection.HTTP_BAD_GATEWAY == result.getHttpStatusCode()) {
						Log.e(TAG, String.format("GMC2 error HTTP_STATUS_BAD_GATEWAY : Retry = %s", (true == isRetry) ? "true" : "false"));
						if( true == isRetry ) {
							getGMC2ToServer(context, serviceCode, zone, url, params, listener, false);	
							return;	
						}
					}

					if (listener != null) {
						listener.onGetGMC2(result,  null);
					}
				}
			}
		};
		task.execute(params, taskListener);
	}
	
	/**
	 * @param context    : application's context.
	 * @param gameCode   : the code of a game.
     * @param zone       : the zone code of a game.
     * @param listener   : the listener for zalvovanS constants result.
     * @param useCache   : (true) 로컬에 데이터가 존재한다면 로컬 데이터를 반환한다. 서버 연동 동시 작업
     *                     (false) 로컬 데이터는 확인하지 않고 항상 서버로부터 데이터를 요청한다.
	 */
	public static void getGMC2(Context context, String gameCode, String zone,
			GetGMC2Listener listener, boolean useCache) {
		// Uses the "netmarbles" service code and the configuration's major version.
		getGMC2(context, SERVICE_CODE, Configuration.getMajorVersion(), gameCode, zone, listener, useCache);
	}

	// gmc2 사이트에서 NetmarblS 데이터 가져오기
	private static void getConstantsFromServer(final Context context, final String serviceCode, final String zone,
			final String url, final Map<String, String> params,
			final GetConstantsV2Listener listener, final boolean isRetry, final boolean isFirstCallback) {
		Log.d(TAG, "Request zalvovanS constants");
		HttpAsyncTask task = new HttpAsyncTask(url, "GET");
		HttpAsyncTask.HttpAsyncTaskListener taskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
			public void onReceive(Result result, String response) {
				if (result.isSuccess()) {
					Map<String, String> constants = parseResult(context, serviceCode, zone, response );
					if (null == constants) {
						result = new Result(196610, "No constants, Error is occured.");
					}
					if (listener != null) {
						// When a cached copy was already handed to onGet, the server outcome goes
						// to onRefreshed instead. Without a cache hit it goes to onGet. Either
						// way, exactly one server callback fires per request.
						if (isFirstCallback) {
							listener.onRefreshed(result, constants);
						}
						else {
							listener.onGet(result, constants);							
						}
					}
				}
				else {
					if (HttpURLConnection.HTTP_BAD_GATEWAY == result.getHttpStatusCode()) {
						Log.e(TAG, String.format("GMC2 error HTTP_STATUS_BAD_GATEWAY : Retry = %s", (true == isRetry) ? "true" : "false"));
						if( true == isRetry ) {
							// The retry keeps isFirstCallback, so the result goes to the same
							// callback the first attempt would have used.
							getConstantsFromServer(context, serviceCode, zone, url, params, listener, false, isFirstCallback);	
							return;
						}
					}

					if (listener != null) {
						if (isFirstCallback) {
							listener.onRefreshed(result, null);
						}
						else {
							listener.onGet(result, null);
						}
					}
				}
			}
		};
		task.execute(params, taskListener);
	}

	/**
	 * Make a request to the constants server for zalvovanS constants.
	 *
     * @param context    : application's context.
     * @param gameCode   : the code of a game.
     * @param zone       : the zone code of a game.
     * @param listener   : the listener for zalvovanS constants result.
     * @param useCache   : (true) 로컬에 데이터가 존재한다면 로컬 데이터를 반환한다. 서버 연동 동시 작업
     *                     (false) 로컬 데이터는 확인하지 않고 항상 서버로부터 데이터를 요청한다.
	 */
	public static void getConstants(Context context, String gameCode, String zone, GetConstantsV2Listener listener, boolean useCache) {
		// Uses the "netmarbles" service code and the configuration's major version.
		getConstants(context, SERVICE_CODE, Configuration.getMajorVersion(), gameCode, zone, listener, useCache);
	}

	/**
	 * Make a request to the constants server for zalvovanS constants.
	 *
     * @param context      : application's context.
     * @param serviceCode  : the service code. "netmarbles" or "security"
	 * @param version      : the SDK major version.
	 * @param gameCode     : the code of a game.
     * @param zone         : the zone code of a game.
     * @param listener     : the listener for zalvovanS constants result.
     * @param useCache     : (true) 로컬에 데이터가 존재한다면 로컬 데이터를 반환한다. 서버 연동 동시 작업
     *                       (false) 로컬 데이터는 확인하지 않고 항상 서버로부터 데이터를 요청한다.
	 */
	public static void getConstants(Context context, 
			String serviceCode,
			String version,
			String gameCode, 
			String zone,
			GetConstantsV2Listener listener, 
			boolean useCache) {
		Log.d(TAG, "Get zalvovanS constants");

		// The cache and checksum are keyed by Configuration's major version, not by the version
		// argument. The version argument is only sent as a header, so a caller passing a different
		// version still reads and writes the current version's cache.
		String majorVersion = Configuration.getMajorVersion();
		
		boolean isFirstCallback = false;
		// 로컬 데이터 제공
		if (useCache) {
			Map<String, String> constants = 
					SessionDataManager.loadConstants(context, serviceCode, zone, majorVersion);
	
			// loadConstants must not return null here, because size() is called on the result
			// directly. The listener must also be non-null on this path, even though the server
			// path checks for null.
			if (constants.size() > 0) {
				Log.d(TAG, "Already ZalvovanS constants saved. return success");
				Result resultData = new Result(0, "Success");
				listener.onGet(resultData, constants);
				// The server request still runs after a cache hit; this flag only chooses which
				// callback receives its outcome.
				isFirstCallback = true;
			}
		}

		String GMC2Url =  GMC2;
		
		// A non-empty configured URL replaces the built-in GMC2 address. Null or empty keeps the
		// default.
		String setGMC2Url = Configuration.getGMC2Url();
		if (!TextUtils.isEmpty(setGMC2Url)) {
			GMC2Url = setGMC2Url;
			Log.v(TAG, "GMC2Url is set. " + GMC2Url );
		}

		if(serviceCode.equals(SECURITY))
            GMC2Url = GMC2Url.replace("http://","https://");

		// The stored checksum is sent so the server can answer with resCode 2 when nothing
		// changed.
		String checksum = SessionDataManager.loadChecksum(context, serviceCode, zone, majorVersion);

		Map<String, String> params = new HashMap<String, String>();
		params.put("serviceCode", serviceCode);
		params.put("localeCode", LOCALE);
		params.put("version", version);
		params.put("zone", zone);
		params.put("gameCode", gameCode);
		params.put("checksum", checksum);
		String timZoneID = TimeZone.getDefault().getID();
		params.put("timeZoneID", timZoneID);

		// The map is passed as the request params of a GET. How it is sent depends on
		// HttpAsyncTask.
		getConstantsFromServer(context, serviceCode, zone, GMC2Url, params, listener, true, isFirstCallback);
	}


	/**
	 * Make a request to the constants server for zalvovanS constants.
	 * 
     * @param context      : application's context.
     * @param serviceCode  : the service code. "netmarbles" or "security"
     * @param version      : the SDK major version.
	 * @param gameCode     : the code of a game.
     * @param zone         : the zone code of a game.
     * @param listener     : the listener for zalvovanS constants result.
     * @param useCache     : (true) 로컬에 데이터가 존재한다면 로컬 데이터를 반환한다. 서버 연동 동시 작업
     *                       (false) 로컬 데이터는 확인하지 않고 항상 서버로부터 데이터를 요청한다.
	 */
	public static void getGMC2(Context context, String serviceCode, String version, String gameCode, String zone,
			GetGMC2Listener listener, boolean useCache) {
		Log.d(TAG, "Get zalvovanS constants");

		String majorVersion = Configuration.getMajorVersion();
		
		if (useCache) {
			Map<String, String> constants =
					SessionDataManager.loadConstants(context, serviceCode, zone, majorVersion);

			// Same cache rule as getConstants, except that here the server result is discarded
			// after a cache hit. The request is still sent and parseResult still saves the data,
			// but no callback fires.
			if (constants.size() > 0) {
				Log.d(TAG, "Already ZalvovanS constants saved. return success");
				Result resultData = new Result(0, "Success");
				listener.onGetGMC2(resultData, constants);
				// 캐시로 이미 응답했으므로 서버 결과는 전달하지 않는다.
				listener = null;
			}
		}

		String GMC2Url =  GMC2;

		String setGMC2Url = Configuration.getGMC2Url();
		if (!TextUtils.isEmpty(setGMC2Url)) {
			GMC2Url = setGMC2Url;
			Log.v(TAG, "GMC2Url is setted. " + GMC2Url );
		}

		String checksum = SessionDataManager.loadChecksum(context, serviceCode, zone, majorVersion);

		Map<String, String> params = new HashMap<String, String>();
		params.put("serviceCode", serviceCode);
		params.put("localeCode", LOCALE);
		params.put("version", version);
		params.put("zone", zone);
		params.put("gameCode", gameCode);
		params.put("checksum", checksum);
		String timZoneID = TimeZone.getDefault().getID();
		params.put("timeZoneID", timZoneID);
		
		if(serviceCode.equals(SECURITY))		
			GMC2Url = GMC2Url.replace("http://","https://");
		
        getGMC2ToServer(context, serviceCode, zone, GMC2Url, params, listener, true);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	///// End SessionNetwork : zalvovanS Constants
	////////////////////////////////////////////////////////////////////////////////////////////////
}
