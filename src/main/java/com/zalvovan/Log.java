/*
 * Sends SDK diagnostics to the Android log and, when useTraceLog is set, to a trace buffer that
 * LogImpl holds. The d, i, w and v helpers print only when Configuration.getUseLog() is true,
 * while e always prints. Each of them appends the caller information that LogImpl supplies.
 * APICalled, APIReturn and APICallback always write a fixed-width banner under the tag "ZalvovanS
 * API" and pass the banner plus its detail to the trace. The SDK entry points in this package call
 * APICalled on entry and then APIReturn or APICallback when a result arrives.
 */
package com.zalvovan;

import android.text.TextUtils;

import com.zalvovan.core.LogImpl;

import java.util.Map;

public class Log {

    private static final String TAG = Log.class.getName();

    private static final String API = "ZalvovanS API";

    /**
     * Public and mutable, and read only by addTraceLog, so toggling it switches the trace buffer
     * on or off without affecting logcat output.
     */
    public static boolean useTraceLog = false;

    /**
     * Records the call as an API banner with its parameters before delegating to LogImpl. The
     * params string is built even when logging is disabled, because APICalled traces it regardless
     * of Configuration.
     */
    public static void sendGameLog(int logID, int detailID, String pcSeq, Map<String, Object> logDataMap) {
        final String apiID = "Log.sendGameLog()";
        final String params = "Parameters"
                + "\nlogID : " + logID
                + "\ndetailID : " + detailID
                + "\npcSeq : " + pcSeq
                + "\nlogDataMap : " + logDataMap;
        APICalled(apiID, params);
        d(TAG, params);

        LogImpl.getInstance().sendGameLog(logID, detailID, pcSeq, logDataMap);
    }

    /**
     * Unlike the other level helpers, this one is not gated by Configuration.getUseLog(), so
     * errors always reach logcat.
     */
    public static void e(String tag, String message) {
        android.util.Log.e(tag, message + LogImpl.getInstance().getCallingClassInfo());
    }

    public static void w(String tag, String message) {
        if (Configuration.getUseLog()) {
            android.util.Log.w(tag, message + LogImpl.getInstance().getCallingClassInfo());
        }
    }

    public static void i(String tag, String message) {
        if (Configuration.getUseLog()) {
            android.util.Log.i(tag, message + LogImpl.getInstance().getCallingClassInfo());
        }
    }

    public static void d(String tag, String message) {
        if (Configuration.getUseLog()) {
            android.util.Log.d(tag, message + LogImpl.getInstance().getCallingClassInfo());
        }
    }

    public static void v(String tag, String message) {
        if (Configuration.getUseLog()) {
            android.util.Log.v(tag, message + LogImpl.getInstance().getCallingClassInfo());
        }
    }

    private static String getHttpStartString(int taskNumber, String methodName, String requestUrl, Object headers,
            Object params) {
        return String.format("[%d] <Request-%s> %s\n======= Http Headers =======\n%s\n======= Http Params =======\n%s",
                             taskNumber, methodName, requestUrl, headers, params);
    }

    private static String getHttpEndSuccessString(int taskNumber, String methodName, String requestUrl,
            String responseData) {
        return String.format("[%d] <Response-%s> %s\nResponseData : %s", taskNumber, methodName, requestUrl,
                             responseData);
    }

    private static String getHttpEndFailString(int taskNumber, String methodName, String requestUrl, String error) {
        return String.format("[%d] <Response-%s> %s\nerror : %s", taskNumber, methodName, requestUrl, error);
    }

    private static String getAPIString(String apiID, String message) {
        // The format pads apiID on the right to 25 characters and right-aligns the message in 10.
        // For example, "Log.sendGameLog()" has 17 characters and gets 8 trailing spaces, and
        // "called" gets 4 leading spaces, so the banners line up in columns.
        return String.format("[API] ===  %-25s %10s  ===", apiID, message);
    }

    private static void addTraceLog(String log) {
        // Gated only by useTraceLog. The Http methods reach this call only inside their
        // getUseLog() check, so their entries need both flags, while API banners need only this
        // one.
        if (useTraceLog) {

            LogImpl.getInstance().addTraceLog(log);
        }
    }

    public static void APICalled(String apiID, String parameters) {
        final String log = getAPIString(apiID, "called");
        android.util.Log.i(API, log);
        // TextUtils.isEmpty treats null and "" alike, so callers such as Util.getTimeZone that
        // pass null get the banner alone, without a trailing newline.
        if (TextUtils.isEmpty(parameters)) {

            addTraceLog(log);
        } else {

            addTraceLog(log + "\n" + parameters);
        }
    }

    public static void APIReturn(String apiID, String returnValue) {
        final String log = getAPIString(apiID, "return");
        android.util.Log.i(API, log);
        if (TextUtils.isEmpty(returnValue)) {

            addTraceLog(log);
        } else {

            addTraceLog(log + "\n" + returnValue);
        }
    }

    public static void APICallback(String apiID, String callbackValue) {
        final String log = getAPIString(apiID, "callback");
        android.util.Log.i(API, log);
        if (TextUtils.isEmpty(callbackValue)) {

            addTraceLog(log);
        } else {

            addTraceLog(log + "\n" + callbackValue);
        }

    }

    /**
     * The task number goes into both the tag and the text, so a request and its response can be
     * matched, for example tag ZalvovanS-Http-7 for task 7.
     */
    public static void HttpStart(int taskNumber, String methodName, String requestUrl, Object headers, Object params) {
        // Unlike the API banners, request logging is skipped entirely, trace included, when
        // getUseLog() is false.
        if (Configuration.getUseLog()) {
            final String log = getHttpStartString(taskNumber, methodName, requestUrl, headers, params);
            android.util.Log.d("ZalvovanS-Http-" + taskNumber, log);

            addTraceLog(log);
        }
    }

    public static void HttpEndSuccess(int taskNumber, String methodName, String requestUrl, String responseData) {
        if (Configuration.getUseLog()) {
            final String log = getHttpEndSuccessString(taskNumber, methodName, requestUrl, responseData);
            android.util.Log.d("ZalvovanS-Http-" + taskNumber, log);

            addTraceLog(log);
        }
    }

    public static void HttpEndFail(int taskNumber, String methodName, String requestUrl, String error) {
        if (Configuration.getUseLog()) {
            final String log = getHttpEndFailString(taskNumber, methodName, requestUrl, error);
            // Failures are written at warn level and successes at debug, so filtering logcat by
            // level can isolate failed requests under the same per-task tag.
            android.util.Log.w("ZalvovanS-Http-" + taskNumber, log);

            addTraceLog(log);
        }
    }
}
