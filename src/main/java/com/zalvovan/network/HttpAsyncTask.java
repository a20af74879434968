/*
 * Sends one asynchronous HTTP call through Volley with session-based headers and cookies. Each
 * constructor stores url, method and body charset and, unless the url matches a session log url,
 * fills the header map and a Cookie header; setters and addHeader can adjust these before execute.
 * The narrower execute overloads choose a default Content-Type, build body bytes and a retry
 * policy, and end in the five-argument execute, which checks url and method, wraps the listeners
 * in a ZalvovanRequest and enqueues it. Listeners get a Result with the body string or Bitmap.
 */
package com.zalvovan.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 서버 연동을 위한 HTTP 통신 모듈.
 *
 */
public class HttpAsyncTask {

    /**
     * GET method 제어자.
     */
    public static final String GET = "GET";
    /**
     * POST method 제어자.
     */
    public static final String POST = "POST";
    /**
     * PUT method 제어자.
     */
    public static final String PUT = "PUT";
    /**
     * DELETE method 제어자.
     */
    public static final String DELETE = "DELETE";

    /**
     * Default 인코딩 값.<br>
     * {@value #ENCODING_DEFAULT}
     */
    public static final String ENCODING_DEFAULT = "utf-8";
    /**
     * Default 메소드 값.<br>
     * ({@value #METHOD_DEFAULT})
     */
    public static final String METHOD_DEFAULT = POST;
    /**
     * 기본 타임아웃 설정 값.<br>
     * ({@value #TIMEOUT_DEFAULT})
     */
    public static final int TIMEOUT_DEFAULT = 5;
    /**
     * HTTP Cache 처리 여부.
     */
    public static final boolean SHOULD_CACHE_DEFAULT = false;
    /**
     * HTTP로 다운받은 이미지 Cache 처리 여부.
     */
    public static final boolean IMAGE_SHOULD_CACHE_DEFAULT = true;
    /**
     * HTTP 로그 Cache 처리 여부.
     */
    public static final boolean LOG_SHOULD_CACHE_DEFAULT = false;

    /**
     * HTTP 재시도 최대 개수.
     */
    public static final int MAX_RETRIES_DEFAULT = 1;
    /**
     * HTTP 로그 재시도 최대 개수.
     */
    public static final int LOG_MAX_RETRIES_DEFAULT = 2;
    /**
     * HTTP로 다운받은 이미지 재시도 최대 개수.
     */
    public static final int IMAGE_MAX_RETRIES_DEFAULT = 2;

    /**
     * Default 재시도 배수.
     */
    public static final float MAX_MULT_DEFAULT = 2f;
    /**
     * HTTP 로그 재시도 배수.
     */
    public static final float LOG_MAX_MULT_DEFAULT = 2f;
    /**
     * HTTP로 다운받은 이미지 재시도 배수.
     */
    public static final float IMAGE_MAX_MULT_DEFAULT = 2f;

    private static final String TAG = HttpAsyncTask.class.getName();

    /**
     * Request headers sent with every call; addHeader fills it and ZalvovanRequest hands the same
     * map to Volley. Content-Type is never stored here.
     */
    protected Map<String, String> headers = new HashMap<>();

    /**
     * Set by addHeader for a Content-Type key or, when still empty, by the first execute overload;
     * once set it is kept for later calls on this instance, so execute(Map) after
     * execute(JSONObject) still sends application/json.
     */
    protected String contentType;       //Content-Type
    /**
     * Used both by URLEncoder in encodeParameters and as the charset appended to Content-Type; an
     * unsupported name makes encodeParameters return an empty string.
     */
    protected String encoding;          //Request body를 만드는데 사용되는 charset

    protected String url;
    protected String method;
    /**
     * Multiplied by 1000 to give Volley's initial socket timeout: the default 5 gives 5000 ms.
     */
    protected int timeOutSec;           //timeout 시간. 단위:초

    /**
     * Passed to DefaultRetryPolicy as the retry limit; with the defaults 1 and 2 and 5 s, the
     * first attempt waits 5000 ms and the single retry 5000 + 5000 * 2 = 15000 ms.
     */
    protected int retryCount;        //재시도 회수
    protected float retryMultiplier; //재시도시 배수

    /**
     * Nanosecond mark from System.nanoTime taken just before the request is queued; only
     * differences against it are meaningful.
     */
    protected long startTime;
    /**
     * Milliseconds from startTime to the success callback; it is only set on success and is
     * reported by sendGlobalLatencyLog.
     */
    protected long latency;

    /**
     * Uses POST and utf-8, with no caller cookies.
     */
    public HttpAsyncTask(String url) {
        initialize(url, HttpAsyncTask.METHOD_DEFAULT, HttpAsyncTask.ENCODING_DEFAULT, null);
    }

    public HttpAsyncTask(String url, String method) {
        initialize(url, method, HttpAsyncTask.ENCODING_DEFAULT, null);
    }

    public HttpAsyncTask(String url, String method, String encoding) {
        initialize(url, method, encoding, null);
    }

    /**
     * The map given here does not become request headers: setCommonHeader turns each entry into a
     * cookie inside the Cookie header.
     */
    public HttpAsyncTask(String url, String method, Map<String, String> headers) {
        initialize(url, method, HttpAsyncTask.ENCODING_DEFAULT, headers);
    }

    /**
     * Timeout and retry fields are reset to defaults here, so setters only take effect when called
     * after construction. The log-url check runs after url is stored because isGameLogUrl reads
     * this.url; for log urls the header map stays empty and the headers argument is ignored.
     */
    protected void initialize(String url, String method, String encoding, Map<String, String> headers) {
        this.url = url;
        this.method = method;
        this.encoding = encoding;

        timeOutSec = HttpAsyncTask.TIMEOUT_DEFAULT;
        retryCount = HttpAsyncTask.MAX_RETRIES_DEFAULT;
        retryMultiplier = HttpAsyncTask.MAX_MULT_DEFAULT;

        if (!isGameLogUrl()) {
            // common headers and cookies
            setCommonHeader(headers);
        }
    }

    /**
     * Order matters because addHeader overwrites by key: fixed headers go in first, then session
     * device info, then network extension cache entries, so a later source with the same key wins;
     * Cookie is added last. A value with any character outside 0x20..0x7E is dropped, e.g. a
     * device model containing a non-ASCII letter.
     */
    private void setCommonHeader(Map<String, String> headers) {
        SessionImpl sessionImpl = SessionImpl.getInstance();
        Context ctx = ActivityManager.getInstance().getApplicationContext();
        List<String> cookies = new ArrayList<>();

        String countryCode = sessionImpl.getCountryCode();
        // Without a country code the countryCode header is omitted but GeoLocation is still sent,
        // with an empty value.
        if (countryCode != null) {
            addHeader("countryCode", countryCode);
            addHeader("GeoLocation", countryCode);
        } else {
            addHeader("GeoLocation", new String());
        }
        String deviceModel = Utils.getDeviceModelName();
        addHeader("DeviceModel", deviceModel);

        String timeZone = Utils.getTimeZoneOnLog();
        addHeader("TimeZone", timeZone);

        String networkStatus = Utils.getNetwork(ctx);
        addHeader("NetworkStatus", networkStatus);

        String screenSize = Utils.getScreenSize(ctx);
        addHeader("ScreenSize", screenSize);

        // Locale.toString gives forms like ko_KR; the same string feeds the locale and NMLanguage
        // headers and the NS_Lang cookie.
        String language = Locale.getDefault().toString();
        addHeader("locale", language);

        addHeader("platform", "android");

        String sdkVersion = Configuration.getSDKVersion();
        addHeader("version", sdkVersion);

        addHeader("module", "sdk");

        // Read once so the NMRegion header and the NS_Region cookie use the same value; null
        // becomes an empty value in both.
        String region = sessionImpl.getRegion();

        // device info headers from the session
        Map<String, String> deviceInfo = sessionImpl.getZalvovanSDeviceInfo();
        if (deviceInfo != null) {
            Set<String> keys = deviceInfo.keySet();
            for (String key : keys) {
                String value = deviceInfo.get(key);
                // Null values are sent as empty headers rather than skipped.
                if (value == null) {
                    value = new String();
                }

                addHeader(key, value);
            }
        }

        addHeader("NMLanguage", language);
        if (region != null) {
            addHeader("NMRegion", region);
        } else {
            addHeader("NMRegion", new String());
        }

        // extra headers from the network extension cache
        Set<String> _keys = NetworkExtensionCache.getInstance().keySet();
        if (_keys != null) {
            for (String key : _keys) {
                String value = NetworkExtensionCache.getInstance().get(key);
                // Unlike device info, empty or null extension values are skipped, so they never
                // replace an earlier header with the same key.
                if (!TextUtils.isEmpty(value)) {
                    addHeader(key, value);
                }
            }
        }

        // Language and region cookies go first; setCookies then appends caller entries but skips
        // keys equal, ignoring case, to NS_Lang or NS_Region, so these two cannot be overridden.
        String cookie_lang = "NS_Lang=" + language;
        cookies.add(cookie_lang);
        if (region != null) {
            String cookie_region = "NS_Region=" + region;
            cookies.add(cookie_region);
        } else {
            String cookie_region = "NS_Region=";
            cookies.add(cookie_region);
        }
        // set cookies from user input
        setCookies(headers, cookies);

        // add cookie to header
        addCookie(cookies);
    }

    /**
     * 비동기 이미지 다운로드를 수행한다.
     *
     * @param listener HttpAsyncTaskBitmapListener
     */
    public void executeBitmap(final HttpAsyncTaskBitmapListener listener) {
        // Both checks report through the listener with the same result code and never reach the
        // queue; with a null listener a bad url or method ends without any callback.
        if (TextUtils.isEmpty(url)) {
            if (listener != null) {
                Result result = new Result(65538, "url is null or empty");
                listener.onReceive(result, null);
            }
        } else {
            // The method only gates the call here; ZalvovanImageRequest is built without it.
            int method = convertRequestMethod(this.method);
            if (method < 0) {
                if (listener != null) {
                    String errString = "wrong method :  " + this.method;
                    Log.e(TAG, errString);
                    Result result = new Result(65538, errString);
                    listener.onReceive(result, null);
                }
            } else {
                ZalvovanImageRequest request = new ZalvovanImageRequest(url,
                        headers,
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                // Bitmap successes skip sendGlobalLatencyLog and log the literal
                                // "bitmap" in place of a body.
                                setLatency();
                                httpEndSuccess("bitmap");

                                if (listener != null) {
                                    Result result = new Result(0, "Success");
                                    listener.onReceive(result, response);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The description is the error class name plus optional message and
                        // response body, e.g. "ServerError [Error Message] ... [Response Data]
                        // ..."; httpErrorCode stays 0 when there is no network response.
                        if (error != null) {
                            StringBuilder builder = new StringBuilder();
                            builder.append(error.getClass().getSimpleName());
                            if (!TextUtils.isEmpty(error.getMessage())) {
                                builder.append(" [Error Message] ").append(error.getMessage());
                            }

                            int httpErrorCode = 0;
                            if (error.networkResponse != null) {
                                httpErrorCode = error.networkResponse.statusCode;
                                if (error.networkResponse.data != null &&
                                        error.networkResponse.data.length > 0) {
                                    builder.append(" [Response Data] ").append(new String(error.networkResponse.data));
                                }
                            }

                            httpEndFail(builder.toString());
                            if (listener != null) {
                                Result result;
                                // Timeouts get their own result code so callers can tell them
                                // apart from other network or server errors.
                                if (error instanceof TimeoutError) {
                                    result = new Result(65540,
                                            builder.toString(),
                                            httpErrorCode);
                                } else {
                                    result = new Result(65539,
                                            builder.toString(),
                                            httpErrorCode);
                                }
                                listener.onReceive(result, null);
                            }
                        } else {
                            httpEndFail(null);
                            if (listener != null) {
                                Result result = new Result(65539, "Unknown Error");
                                listener.onReceive(result, null);
                            }
                        }
                    }
                });
                // set request timeout
                int socketTimeOutMS = timeOutSec * 1000;
                // Image downloads use the fixed image retry constants rather than retryCount and
                // retryMultiplier, so setRetryCount and setRetryMultiplier have no effect here;
                // only the timeout comes from the instance.
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeOutMS,
                        IMAGE_MAX_RETRIES_DEFAULT,
                        IMAGE_MAX_MULT_DEFAULT);
                request.setRetryPolicy(policy);
                // Caching is always on for images, unlike the execute overloads, which pass false.
                request.setShouldCache(true);

                // log
                httpStart(null);

                // set start time
                setStartTime();

                // connect
                ZalvovanRequestQueue.getInstance().add(request);
            }
        }
    }

    /**
     * 비동기 HTTP 통신을 수행한다.
     *
     * @param listener HttpAsyncTaskListener
     */
    public void execute(final HttpAsyncTaskListener listener) {
        // Sends no parameters: for GET the url stays unchanged and for other methods the body is
        // an empty byte array.
        execute((Map<String, String>) null, listener);
    }

    /**
     * The match is exact and case-sensitive, so "get", null or any other verb yields -1, which
     * callers report as a wrong method.
     */
    private int convertRequestMethod(String method) {
        int requestMethod = -1;
        if (!TextUtils.isEmpty(method)) {
            switch (method) {
                case GET:
                    requestMethod = Request.Method.GET;
                    break;
                case POST:
                    requestMethod = Request.Method.POST;
                    break;
                case PUT:
                    requestMethod = Request.Method.PUT;
                    break;
                case DELETE:
                    requestMethod = Request.Method.DELETE;
                    break;
            }
        }
        return requestMethod;
    }

    /**
     * 버퍼 형태의 enctype로 비동기 HTTP 통신을 수행한다.
     *
     * @param bytes    byte[]
     * @param listener HttpAsyncTaskListener
     */
    public void execute(final byte[] bytes, final HttpAsyncTaskListener listener) {
        // A null buffer falls back to the Map path with no parameters, which sets form-urlencoded
        // rather than octet-stream as the default content type.
        if (bytes == null) {
            execute((Map<String, String>) null, listener);
        } else {
            // set content-type
            if (TextUtils.isEmpty(this.contentType)) {
                this.contentType = "application/octet-stream";
            }

            //set request timeout
            int socketTimeOutMS = timeOutSec * 1000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeOutMS, retryCount, retryMultiplier);
            // Raw buffers are queued at NORMAL priority, while JSON and form calls use IMMEDIATE.
            execute(Request.Priority.NORMAL, false, policy, bytes, listener);
        }
    }

    /**
     * Sends the JSON text as the body; a null object falls back to the parameterless form path.
     */
    public void execute(final JSONObject params, final HttpAsyncTaskListener listener) {
        if (params == null) {
            execute((Map<String, String>) null, listener);
        } else {
            // set content-type
            if (TextUtils.isEmpty(this.contentType)) {
                this.contentType = "application/json";
            }

            //set request timeout
            int socketTimeOutMS = timeOutSec * 1000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeOutMS, retryCount, retryMultiplier);
            // The JSON text is converted with the platform default charset; encoding only affects
            // the Content-Type value here.
            execute(Request.Priority.IMMEDIATE, false, policy, params.toString().getBytes(), listener);
        }
    }

    /**
     * 비동기 HTTP 통신을 수행한다.
     *
     * @param params   Map<String, String>
     * @param listener HttpAsyncTaskListener
     */
    public void execute(final Map<String, String> params, final HttpAsyncTaskListener listener) {
        // set content-type
        if (TextUtils.isEmpty(this.contentType)) {
            this.contentType = "application/x-www-form-urlencoded";
        }

        String paramStr = encodeParameters(params);

        //set request timeout
        int socketTimeOutMS = timeOutSec * 1000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeOutMS, retryCount, retryMultiplier);
        // GET moves the encoded parameters into the query string and sends no body; every other
        // method sends them as the body. makeGetUrl rewrites the url field itself, so later calls
        // and logs on this instance see the extended url.
        if (method != null && method.equals(GET)) {
            makeGetUrl(paramStr);
            execute(Request.Priority.IMMEDIATE, false, policy, null, listener);
        } else {
            // URLEncoder output is ASCII, so getBytes() without a charset gives the same bytes
            // under any default charset.
            execute(Request.Priority.IMMEDIATE, false, policy, paramStr.getBytes(), listener);
        }
    }

    /**
     * 비동기 HTTP 통신을 수행한다.
     *
     * @param priority     HTTP 우선순위
     * @param shouldCache  Cache 처리 여부
     * @param retryPolicy  재시도 설정.
     * @param bytes        byte[]
     * @param taskListener HttpAsyncTaskListener
     */
    public void execute(final Request.Priority priority,
                        boolean shouldCache,
                        final RetryPolicy retryPolicy,
                        final byte[] bytes,
                        final HttpAsyncTaskListener taskListener) {
        if (TextUtils.isEmpty(url)) {
            if (taskListener != null) {
                Result result = new Result(65538, "url is null or empty");
                taskListener.onReceive(result, null);
            }
        } else {
            int method = convertRequestMethod(this.method);
            if (method < 0) {
                if (taskListener != null) {
                    String errString = "wrong method :  " + this.method;
                    Log.e(TAG, errString);
                    Result result = new Result(65538, errString);
                    taskListener.onReceive(result, null);
                }
            } else {
                ZalvovanRequest request = new ZalvovanRequest(method, url,
                        priority,
                        headers,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                setLatency();
                                // A response from the latency url's domain is consumed here: once
                                // sendGlobalLatencyLog returns true, neither the success log nor
                                // taskListener runs for this call.
                                boolean isSendLog = sendGlobalLatencyLog(response);
                                if (isSendLog) {
                                    Log.v(TAG, "isSendGlobalLatencyLog true. return");
                                    return;
                                }

                                httpEndSuccess(response);

                                if (taskListener != null) {
                                    Result result = new Result(0, "Success");
                                    taskListener.onReceive(result, response);
                                }
                            }
                        },
                        new com.android.volley.Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Same handling as in executeBitmap: class name, message and
                                // response body form the description, and the HTTP status is kept
                                // when a network response exists.
                                if (error != null) {
                                    StringBuilder builder = new StringBuilder();
                                    builder.append(error.getClass().getSimpleName());
                                    if (!TextUtils.isEmpty(error.getMessage())) {
                                        builder.append(" [Error Message] ").append(error.getMessage());
                                    }

                                    int httpErrorCode = 0;
                                    if (error.networkResponse != null) {
                                        httpErrorCode = error.networkResponse.statusCode;
                                        if (error.networkResponse.data != null &&
                                                error.networkResponse.data.length > 0) {
                                            builder.append(" [Response Data] ").append(new String(error.networkResponse.data));
                                        }
                                    }

                                    httpEndFail(builder.toString());
                                    if (taskListener != null) {
                                        Result result;
                                        if (error instanceof TimeoutError) {
                                            result = new Result(65540,
                                                    builder.toString(),
                                                    httpErrorCode);
                                        } else {
                                            result = new Result(65539,
                                                    builder.toString(),
                                                    httpErrorCode);
                                        }

                                        taskListener.onReceive(result, null);
                                    }
                                } else {
                                    httpEndFail(null);
                                    if (taskListener != null) {
                                        Result result = new Result(65539, "Unknown Error");

                                        taskListener.onReceive(result, null);
                                    }
                                }
                            }
                        });

                // These setters only store values; all must run before the request is added to the
                // queue, where Volley reads them on its own threads.
                request.setShouldCache(shouldCache);

                //set request timeout
                request.setRetryPolicy(retryPolicy);

                // set body contents type and encoding
                request.setBodyContentType(contentType, encoding);

                // set parameter
                request.setBody(bytes);

                // log
                httpStart(bytes);

                setStartTime();

                // connect
                ZalvovanRequestQueue.getInstance().add(request);
            }
        }
    }

    private void setStartTime() {
        startTime = System.nanoTime();
    }

    /**
     * Converts nanoseconds to whole milliseconds by integer division, e.g. 250,400,000 ns gives
     * 250 ms.
     */
    private void setLatency() {
        latency = (System.nanoTime() - startTime) / 1000000;
        Log.v(TAG, url + " : " + latency + "ms");
    }

    /**
     * The same hashCode is passed to HttpStart, HttpEndSuccess and HttpEndFail for one call; the
     * body is logged as text decoded with the default charset.
     */
    private void httpStart(byte[] bytes) {
        // log
        if (!isGameLogUrl()) {
            String logMessage = null;
            if (bytes != null) {
                logMessage = new String(bytes);
            }
            Log.HttpStart(this.hashCode(),
                    method,
                    url,
                    headers,
                    logMessage);
        }
    }

    private void httpEndSuccess(String response) {
        if (!isGameLogUrl()) {
            Log.HttpEndSuccess(this.hashCode(),
                    method,
                    url,
                    response);
        }
    }

    private void httpEndFail(String errorMessage) {
        if (!isGameLogUrl()) {
            Log.HttpEndFail(this.hashCode(),
                    method,
                    url,
                    errorMessage);
        }
    }

    /**
     * Turns caller entries into "key=value" cookies in map iteration order, skipping empty keys
     * and NS_Lang or NS_Region; a null value gives "key=". Keys and values are used as given,
     * without escaping.
     */
    private void setCookies(Map<String, String> headers, List<String> cookies) {
        if (headers != null) {
            Set<String> keys = headers.keySet();
            for (String key : keys) {
                if (TextUtils.isEmpty(key)) {
                    Log.w(TAG, "key is null or empty");
                    continue;
                }

                if (key.equalsIgnoreCase("NS_Lang")) {
                    Log.v(TAG, "already contains : NS_Lang");
                    continue;
                }

                if (key.equalsIgnoreCase("NS_Region")) {
                    Log.v(TAG, "already contains : NS_Region");
                    continue;
                }

                String value = headers.get(key);
                if (value == null) {
                    value = new String();
                }

                cookies.add(key.concat("=").concat(value));
            }
        }
    }

    /**
     * Puts "; " after every entry, including the last, e.g. [NS_Lang=ko_KR, NS_Region=] becomes
     * "NS_Lang=ko_KR; NS_Region=; ". If any cookie holds a control or non-ASCII character,
     * addHeader rejects the whole Cookie header.
     */
    private void addCookie(List<String> cookies) {
        if (cookies != null) {
            StringBuilder builder = new StringBuilder();
            for (String cookie : cookies) {
                builder.append(cookie.concat("; "));
            }

            addHeader("Cookie", builder.toString());
        }
    }

    /**
     * HTTP header를 key & value 형태로 추가한다.
     * <br>해당 메소드로 추가된 HTTP header는 {@link #execute(Map, HttpAsyncTaskListener)}
     * 등과 같이 비동기 HTTP 통신을 요청하기 전에 호출해야 한다.
     * <p>
     * value에 제어 문자(0x00~0x1F, 예: \r, \n) 또는 ASCII 범위를 벗어난 문자(0x7F 이상)가
     * 포함될 경우 header 추가를 거부한다.
     * Content-Type은 header 목록이 아닌 별도의 값으로 관리된다.
     *
     * @param key   header key
     * @param value header value
     */
    public void addHeader(String key, String value) {
        // Empty values are allowed and stored; only null values and empty keys are refused here,
        // and the key itself is not character-checked.
        if (TextUtils.isEmpty(key) || value == null) {
            Log.v(TAG, "Header key or value is null.");
            return;
        }

        int length = value.length();
        for (int i = 0; i < length; i++) {
            char c = value.charAt(i);
            // This rejection is silent, unlike the null check above, which logs.
            if (((int) c <= 0x1f) || ((int) c >= 0x7f)) {
                return;
            }
        }

        // content type을 따로 구분하여 관리 한다.
        if (key.equalsIgnoreCase("Content-Type")) {
            this.contentType = value;
        } else {
            // put replaces an earlier value for the same key; keys differing only in case stay
            // separate entries.
            headers.put(key, value);
        }
    }

    /**
     * Appends "&" only when the url already has "?" and does not end in "&", e.g. "/p?x=1" with
     * "a=1" gives "/p?x=1&a=1" and "/p" gives "/p?a=1".
     */
    private void makeGetUrl(String paramStr) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(paramStr)) {
            return;
        }

        if (url.contains("?")) {
            if (!url.substring(url.length() - 1).equals("&")) {
                url = url.concat("&");
            }

            url = url.concat(paramStr);
        } else {
            url = url.concat("?").concat(paramStr);
        }

    }

    /**
     * Form-encodes entries in the map's iteration order; URLEncoder turns spaces into "+", so {q:
     * "a b", n: null} gives "q=a+b&n=" or "n=&q=a+b". Entries with empty keys are skipped and the
     * trailing "&" is removed. Null or empty maps and an unsupported encoding give "".
     */
    private String encodeParameters(final Map<String, String> params) {
        if (params != null && params.size() > 0) {
            StringBuilder builder = new StringBuilder();
            try {
                for (final Map.Entry<String, String> entry : params.entrySet()) {
                    String key = entry.getKey();
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }

                    String value = entry.getValue();
                    if (value == null) {
                        value = "";
                    }

                    builder.append(URLEncoder.encode(key, encoding));
                    builder.append('=');
                    builder.append(URLEncoder.encode(value, encoding));
                    builder.append('&');
                }

                builder.deleteCharAt(builder.length() - 1);
                return builder.toString();

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    protected String getDomain() {
        String domain = null;
        if (!TextUtils.isEmpty(this.url)) {
            int startPos = url.indexOf("://");
            if (-1 != startPos) {
                domain = url.substring(startPos + 3);

                int endPos = domain.indexOf("/");
                if (-1 == endPos) {
                    endPos = domain.indexOf("?");
                    if (-1 != endPos) {
                        domain = domain.substring(0, endPos);
                    }
                } else {
                    domain = domain.substring(0, endPos);
                }
            }
        }

        return domain;
    }

    /**
     * Substring match against the session's logUrl and secureLogUrl, so any url containing either
     * counts; a null or empty url never does. It reads SessionImpl on each call, from initialize
     * and before every log write.
     */
    protected boolean isGameLogUrl() {
        boolean result = false;
        if (!TextUtils.isEmpty(url)) {
            SessionImpl sessionImpl = SessionImpl.getInstance();
            String logUrl = sessionImpl.getUrl("logUrl");
            String secureLogUrl = sessionImpl.getUrl("secureLogUrl");
            //Game Log Url
            if (logUrl != null && url.contains(logUrl)) {
                result = true;
            } else if (secureLogUrl != null && url.contains(secureLogUrl)) {
                // Secure Log Url
                result = true;
            }
        }

        return result;
    }

    /**
     * 요청한 타임아웃 시간을 초(Second)로 설정 한다.
     *
     * @param timeOutSec 타임아웃 시간
     */
    @Deprecated
    public void setTimeOutSec(int timeOutSec) {
        // Besides the timeout this sets retryCount to 0, so a later setRetryCount is needed to
        // restore retries; setTimeoutSecond changes only the timeout.
        this.timeOutSec = timeOutSec;
        this.retryCount = 0;
    }

    /**
     * 응답 대기 시간을 초(Second)로 설정 한다.
     *
     * @param timeoutSecond 타임아웃 시간(초)
     */
    public void setTimeoutSecond(int timeoutSecond) {
        this.timeOutSec = timeoutSecond;
    }

    /**
     * 요청 재시도 최대 횟수를 설정 한다.
     *
     * @param retryCount 요청 재시도 최대 횟수
     */
    public void setRetryCount(int retryCount) {
        // Read when an execute overload builds its DefaultRetryPolicy; executeBitmap does not use
        // it.
        this.retryCount = retryCount;
    }

    /**
     * 재요청 시도시 시간을 늘리기 위한 값을 설정 한다.
     *
     * @param multiplier 재요청 시도시 시간을 늘리기 위해 더해지는값.
     */
    public void setRetryMultiplier(float multiplier) {
        // Volley adds currentTimeout * multiplier to the timeout for each retry, e.g. 5000 ms with
        // 1.0 gives 10000 ms on the first retry.
        this.retryMultiplier = multiplier;
    }

    /**
     * Returns true when the request's domain appears in the latency url and a context exists; the
     * caller then stops normal success handling. It returns true even when the body is not JSON,
     * in which case no latency log is sent.
     */
    private boolean sendGlobalLatencyLog(String response) {
        boolean isSendLog = false;

        //url
        SessionImpl sessionImpl = SessionImpl.getInstance();
        String latencyUrl = sessionImpl.getUrl("latencyUrl");
        if (TextUtils.isEmpty(latencyUrl)) {
            Log.v(TAG, "latencyUrl is null or empty");
            return isSendLog;
        }

        // Matching is a substring test of the latency url against this domain, e.g. a request to
        // host:8080 matches any latency url containing "host:8080".
        String domain = getDomain();

        // send latency
        if (latencyUrl.contains(domain) == false) {
            Log.v(TAG, "Url is not latencyUrl.");
            return isSendLog;
        }

        Context ctx = ActivityManager.getInstance().getApplicationContext();
        if (ctx == null) {
            Log.v(TAG, "Activity is null. don't send");
            return isSendLog;
        }

        isSendLog = true;
        // A missing server or client ip is reported as "0".
        String serverIp = "0";
        try {
            JSONObject json = new JSONObject(response);
            serverIp = json.optString("serverIp", "0");
        } catch (JSONException e) {
            e.printStackTrace();
            return isSendLog;
        }

        Map<String, Object> des = new HashMap<>();

        des.put("serverIp", serverIp);

        // client IP
        String clientIP = sessionImpl.getClientIP();
        if (TextUtils.isEmpty(clientIP)) {
            clientIP = "0";
        }

        des.put("clientIp", clientIP);

        // time stamp
        long curTime = System.currentTimeMillis();
        // Wall-clock milliseconds, while latency is the elapsed value set by setLatency just
        // before this method runs.
        des.put("decimalTimestamp", curTime);

        // latency
        des.put("latency", latency);

        // network kind
        String netWorkKind = Utils.getNetwork(ctx);
        des.put("networkKind", netWorkKind);

        // carrier
        String carrier = Utils.getNetworkOperater(ctx);
        // An empty operator name is sent as "NONE".
        if (!TextUtils.isEmpty(carrier)) {
            des.put("carrier", carrier);
        } else {
            des.put("carrier", "NONE");
        }

        ZalvovanLog.sendLatency(3, des);
        return isSendLog;
    }

    /**
     * 비동기 HTTP 통신 요청을 위한 리스너.
     */
    public interface HttpAsyncTaskListener {
        /**
         * 결과를 받을 수 있는 콜백 메소드.
         * @param result Result
         * @param response HTTP 통신의 응답
         */
        void onReceive(Result result, String response);
    }

    /**
     * Bitmap counterpart of HttpAsyncTaskListener, used by executeBitmap; on every failure path
     * the bitmap is null.
     */
    public interface HttpAsyncTaskBitmapListener {
        /**
         * 결과를 받을 수 있는 콜백 메소드.
         * @param result Result
         * @param response HTTP 통신의 응답
         */
        void onReceive(Result result, Bitmap response);
    }
}
