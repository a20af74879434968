/*
 * Receives log messages from the transfer layer, turns each into a JSON record and posts it to the
 * log server, and queues failed records for another attempt. onReceived hands the work to the
 * LogThread queue; there the action picks the game or platform path, the matching counter in
 * LogDataManager is incremented, and the per-type state chooses between a record built on the
 * common-log template and a slimmer self-stamped record. doExecuteLog wraps the record in an
 * array, sendLogListToServer wraps that array in an envelope, and sendLog gzips and POSTs it. On
 * failure the records are tagged with a retry count and reason and passed to
 * LogReprocessingThread, which startReprocessLog starts.
 */
package com.zalvovan.log.impl;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.log.LogManager.LogThread;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.plugin.Transfer;
import com.zalvovan.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogManager implements ITransfer {
    private static final String TAG = "LogManager";
    private static final String KIT_NAME = "Log";

    private static final String ACTION_SEND_GAME_LOG = "log/send/game";
    private static final String ACTION_SEND_PLATFORM_LOG = "log/send/platform";

    /**
     * Context key that marks a record as having no context; sendLogListToServer omits the
     * LOG_CONTEXT_KEY field when it sees this value.
     */
    private static final String DEFAULT_LOG_CONTEXT_KEY = "origin";
    static final String LOG_CONTEXT_KEY = "I_NMLogContextKey";

    /**
     * Values for gameLogState and platformLogState; INIT and ORIGIN behave the same everywhere in
     * this class, and only DIET switches to the slim record and a context key taken from
     * CommonLogManager.
     */
    static final int STATE_INIT = 0;
    static final int STATE_ORIGIN = 1;
    static final int STATE_DIET = 2;
    static final int TYPE_GAME_LOG = 0;
    static final int TYPE_PLATFORM_LOG = 1;

    /**
     * Per-type state set through the change methods; each queued log reads the value current when
     * its task runs, not when the message arrived.
     */
    private int gameLogState = STATE_INIT;
    private int platformLogState = STATE_INIT;

    private LogReprocessingThread logReprocessingThread = new LogReprocessingThread();

    /**
     * Callback from sendLog: success, or failure with a short reason such as an HTTP status,
     * "timeout" or "responseRetry", which is then copied into each retried record.
     */
    private interface SendLogDataListener {
        void onSend(boolean success, String retryReason);
    }

    @Override
    public String getKitName() {
        return KIT_NAME;
    }

    @Override
    public void onReceived(final Transfer.TransferMessage transferMessage) {
        // All parsing and sending happen inside this task on the LogThread queue, so onReceived
        // itself does no parsing or network setup.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (transferMessage == null) {
                    Log.e(TAG, "transferMessage is null");
                    return;
                }
                final Bundle bundle = transferMessage.requestParams;
                if (bundle == null) {
                    Log.e(TAG, "transferMessage.requestParams is null");
                    return;
                }
                String logDataJSON = bundle.getString("logDataJSON");
                if (logDataJSON == null) {
                    Log.w(TAG, "wrong log data : data is null");
                    return;
                }

                try {
                    final JSONObject jsonObject = new JSONObject(logDataJSON);

                    // Both ids are required; if either is missing, a JSONException is thrown and
                    // the message is dropped with a warning.
                    final int logId = jsonObject.getInt("I_LogId");
                    final int logDetailId = jsonObject.getInt("I_LogDetailId");

                    Context context = ActivityManager.getInstance().getApplicationContext();

                    String logContextKey;
                    JSONObject logData;
                    switch (transferMessage.action) {
                        case ACTION_SEND_GAME_LOG:
                            // The count is taken before the record is built, so every well-formed
                            // game log increments the stored game counter even if building the
                            // record later fails.
                            LogDataManager.addGameLogCount(context);

                            // Only logs that LogConfiguration marks for the diet path follow the
                            // current state; all others go out as full origin records under the
                            // default context key.
                            if (LogConfiguration.isDietGameLog(logId, logDetailId)) {
                                logData = makeLog(gameLogState, TYPE_GAME_LOG, jsonObject);
                                logContextKey = getLogContextKey(gameLogState, TYPE_GAME_LOG);
                            } else {
                                logData = makeOriginLog(TYPE_GAME_LOG, jsonObject);
                                logContextKey = DEFAULT_LOG_CONTEXT_KEY;
                            }
                            doExecuteLog(gameLogState, logContextKey, logData);
                            break;

                        case ACTION_SEND_PLATFORM_LOG:
                            // Log id 3 with detail 1 carries the accumulated counts: the counters
                            // are read and reset, and the values are merged into its I_LogDes
                            // object before this log is itself counted, making it the first entry
                            // of the new tally. If I_LogDes is missing or is not an object, the
                            // counters are still reset but the counts are not added.
                            if (logId == 3 && logDetailId == 1) {
                                Map<String, Integer> logCount = LogDataManager.clearLogCount(context);
                                try {
                                    JSONObject I_LogDes = jsonObject.getJSONObject("I_LogDes");
                                    I_LogDes.put("gameLogCount", logCount.get("gameLogCount"));
                                    I_LogDes.put("platformLogCount", logCount.get("platformLogCount"));

                                    jsonObject.put("I_LogDes", I_LogDes);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            LogDataManager.addPlatformLogCount(context);
                            if (LogConfiguration.isDietPlatformLog(logId, logDetailId)) {
                                logData = makeLog(platformLogState, TYPE_PLATFORM_LOG, jsonObject);
                                logContextKey = getLogContextKey(platformLogState, TYPE_PLATFORM_LOG);
                            } else {
                                logData = makeOriginLog(TYPE_PLATFORM_LOG, jsonObject);
                                logContextKey = DEFAULT_LOG_CONTEXT_KEY;
                            }
                            doExecuteLog(platformLogState, logContextKey, logData);
                            break;

                        default:
                            Log.w(TAG, "Log Kit received unknown TransferMessage");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.w(TAG, "wrong log data : data is null");
                }
            }
        };

        LogThread.getInstance().put(task);
    }

    public int getGameLogState() { return gameLogState; }
    public int getPlatformLogState() { return platformLogState; }

    public void changeGameLogState(int newState) {
        Log.d(TAG, "game log state change: " + gameLogState + "->" + newState);
        gameLogState = newState;
    }

    public void changePlatformLogState(int newState) {
        Log.d(TAG, "platform log state change: " + platformLogState + "->" + newState);
        platformLogState = newState;
    }

    /**
     * Starts the retry worker that reprocessLog feeds.
     */
    public void startReprocessLog() {
        logReprocessingThread.start();
    }

    public void reprocessLog(final String logContextKey, final JSONArray logDataArray) {
        logReprocessingThread.reprocessLog(logContextKey, logDataArray);
    }

    /**
     * Chooses the record format by state; an unknown state yields null, which doExecuteLog drops
     * with a warning.
     */
    private JSONObject makeLog(int logState, int logType, JSONObject logData) {
        JSONObject jsonObject;
        switch (logState) {
            case STATE_INIT:
                jsonObject = makeOriginLog(logType, logData);
                break;

            case STATE_ORIGIN:
                jsonObject = makeOriginLog(logType, logData);
                break;

            case STATE_DIET:
                jsonObject = makeDietLog(logType, logData);
                break;

            default:
                Log.w(TAG, "unknown log state");
                jsonObject = null;
                break;
        }

        return jsonObject;
    }

    /**
     * Starts from a copy of the common-log template, so shared fields are present, then overlays
     * every key of the incoming log, so incoming values win when names clash. I_GameCode is set
     * last and overrides any value from the sender: the configured game code for game logs, a
     * fixed platform code for platform logs. Any JSON error or unknown type returns null.
     */
    private JSONObject makeOriginLog(int logType, JSONObject origin) {
        JSONObject log = CommonLogManager.getInstance().getCommonLogJSONCopy();

        Iterator<?> iterator = origin.keys();
        while (iterator.hasNext()) {
            String key = (String)iterator.next();
            try {
                log.put(key, origin.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
                log = null;
                return log;
            }
        }

        try {
            switch (logType) {
                case TYPE_GAME_LOG:
                    log.put("I_GameCode", ConfigurationImpl.getInstance().getGameCode());
                    break;

                case TYPE_PLATFORM_LOG:
                    log.put("I_GameCode", "netmarbles");
                    break;

                default:
                    Log.w(TAG, "unknown log type");
                    log = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            log = null;
        }

        return log;
    }

    /**
     * Slim record: the incoming keys plus a formatted send time, one millisecond timestamp used
     * for both I_NMTimestamp and I_NMEventTime, and a fresh key made from a random UUID with its
     * four dashes removed, leaving 32 lowercase hex characters.
     */
    private JSONObject makeDietLog(int logType, JSONObject origin) {
        // No time zone is set, so I_Now is formatted in the device default zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
        String now = simpleDateFormat.format(Calendar.getInstance().getTime());

        String uuid = UUID.randomUUID().toString();
        uuid = uuid.replace("-", "");
        uuid = uuid.toLowerCase(Locale.ENGLISH);

        JSONObject log = new JSONObject();
        Iterator<?> iterator = origin.keys();
        while (iterator.hasNext()) {
            String key = (String)iterator.next();
            try {
                log.put(key, origin.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
                log = null;
                return log;
            }
        }

        try {
            log.put("I_Now", now);
            long nowTimestamp = Utils.getCurrentTimeMillis();
            log.put("I_NMTimestamp", nowTimestamp);
            log.put("I_LogKey", uuid);
            log.put("I_NMEventTime", nowTimestamp);
        } catch (JSONException e) {
            e.printStackTrace();
            log = null;
        }

        return log;
    }

    /**
     * Only the diet state sends a non-default context key, fetched per type from CommonLogManager;
     * every other case falls back to the default key.
     */
    private String getLogContextKey(int logState, int logType) {
        String key;

        switch (logState) {
            case STATE_INIT:
                key = DEFAULT_LOG_CONTEXT_KEY;
                break;

            case STATE_ORIGIN:
                key = DEFAULT_LOG_CONTEXT_KEY;
                break;

            case STATE_DIET:
                if (logType == TYPE_GAME_LOG) {
                    key = CommonLogManager.getInstance().getGameLogContextKey();
                } else if (logType == TYPE_PLATFORM_LOG) {
                    key = CommonLogManager.getInstance().getPlatformLogContextKey();
                } else {
                    Log.w(TAG, "unknown log type");
                    key = DEFAULT_LOG_CONTEXT_KEY;
                }
                break;

            default:
                Log.w(TAG, "unknown log state");
                key = DEFAULT_LOG_CONTEXT_KEY;
                break;
        }

        return key;
    }


    /**
     * Each send carries exactly one record; all three known states take the same path, and an
     * unknown state drops the record without sending.
     */
    private void doExecuteLog(int logState, final String logContextKey, JSONObject logData) {
        if (logData == null) {
            Log.w(TAG, "logData is null");
            return;
        }

        final JSONArray logDataList = new JSONArray();
        logDataList.put(logData);

        switch (logState) {
            case STATE_INIT:
                sendLogListToServer(logContextKey, logDataList);
                break;

            case STATE_ORIGIN:
                sendLogListToServer(logContextKey, logDataList);
                break;

            case STATE_DIET:
                sendLogListToServer(logContextKey, logDataList);
                break;

            default:
                Log.w(TAG, "unknown log state");
                break;
        }
    }

    /**
     * Builds the envelope from fixed zero ids, the player id, a fixed platform game code, the
     * request time, the records as I_LogDes and, only for a non-default context, the context key.
     * A JSONException stops filling fields, but the partial envelope is still sent.
     */
    private void sendLogListToServer(final String logContextKey, final JSONArray logDataList) {
        if (logDataList == null || logDataList.length() == 0) {
            Log.e(TAG, "logDataList is null or empty");
            return;
        }

        final JSONObject logBody = new JSONObject();

        try {
            // I_LogId
            logBody.put("I_LogId", 0);

            // I_LogDetailId
            logBody.put("I_LogDetailId", 0);

            // I_PCSeq
            logBody.put("I_PCSeq", 0);

            // I_PID
            logBody.put("I_PID", SessionImpl.getInstance().getPlayerID());

            // I_GameCode
            logBody.put("I_GameCode", "netmarbles");

            // I_ConnectIP
            logBody.put("I_ConnectIP", "0");

            // I_RequestTime
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
            String time = simpleDateFormat.format(Calendar.getInstance().getTime());
            logBody.put("I_RequestTime", time);

            // I_LogDes
            logBody.put("I_LogDes", logDataList);

            // I_NMRequestTime
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // The local-time string is parsed back as if it were UTC, so I_NMRequestTime is the
            // local wall-clock time read as UTC milliseconds; for example, 12:00 local at UTC+9
            // becomes the epoch value of 12:00 UTC, not 03:00 UTC.
            try {
                Date date = simpleDateFormat.parse(time);
                logBody.put("I_NMRequestTime", date.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // I_NMLogContextKey
            if (!logContextKey.equals(DEFAULT_LOG_CONTEXT_KEY)) {
                logBody.put(LOG_CONTEXT_KEY, logContextKey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On failure the same records, tagged with the reason, go to the reprocessing thread under
        // the same context key; on success the result is only logged.
        sendLog(logBody, new SendLogDataListener() {
            @Override
            public void onSend(boolean success, String reason) {
                if (success) {
                    Log.d(TAG, "Send log success");
                } else {
                    Log.d(TAG, "Send log failed. add fail log");
                    JSONArray failLogDataListJSONArray = getRetryLogDataList(logDataList, reason);
                    reprocessLog(logContextKey, failLogDataListJSONArray);
                }
            }
        });
    }

    private void sendLog(JSONObject logBody, final SendLogDataListener listener) {
        String baseUrl = LogConfiguration.getLogUrl();
        baseUrl = baseUrl + "/";
        if (baseUrl == null) {
            listener.onSend(false, "unavailableNetwork");
            return;
        }

        // The connector is configured with a retry count of 2 and a multiplier of 2.0 before any
        // result reaches the listener below.
        HttpAsyncTask httpConnector = new HttpAsyncTask(baseUrl, "POST");
        httpConnector.addHeader("Content-Encoding", "gzip");
        httpConnector.addHeader("Content-type", "application/x-www-form-urlencoded");
        httpConnector.setRetryCount(2);
        httpConnector.setRetryMultiplier(2.0f);

        // The whole envelope is sent as a single form field named body, then gzip-compressed as
        // UTF-8 to match the Content-Encoding header.
        String bodyString = "body=" + logBody.toString();

        // Debugging
        StringBuffer sb = new StringBuffer();
        sb.append("Request sendGameLog\n");
        sb.append("body : ");
        sb.append(bodyString);
        Log.v(TAG, sb.toString());

        byte[] body = encodeToGZip(bodyString);
        httpConnector.execute(body, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String resultString) {
                // Response mapping: an empty body fails with responseNull, OK with or without JSON
                // quotes succeeds, RETRY with or without quotes fails with responseRetry, and any
                // other text is logged and reported as success, so it is not retried.
                if (result.isSuccess()) {
                    if (TextUtils.isEmpty(resultString)) {
                        listener.onSend(false, "responseNull");
                    } else if (resultString.equals("\"OK\"") || resultString.equals("OK")) {
                        listener.onSend(true, null);
                    } else if (resultString.equals("\"RETRY\"") || resultString.equals("RETRY")) {
                        listener.onSend(false, "responseRetry");
                    } else {
                        Log.w(TAG, "Unexpected result : " + resultString);
                        listener.onSend(true, null);
                    }
                } else {
                    // Transport failure: a non-zero HTTP status becomes the reason as a decimal
                    // string, so 503 gives "503"; with no status, the result code separates a
                    // timeout from other network errors.
                    if (result.getHttpStatusCode() != 0) {
                        listener.onSend(false, Integer.toString(result.getHttpStatusCode()));
                    } else {
                        // 65540: connection timed out
                        if (result.getCode() == 65540) {
                            listener.onSend(false, "timeout");
                        } else {
                            listener.onSend(false, "unavailableNetwork");
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns copies of the records with I_RetryCount set to 1 on the first failure or one more
     * than the stored value, and I_RetryReason replaced; for example, a record already at 2 goes
     * out with 3. A null list becomes an empty array, an empty reason returns the input unchanged,
     * and records that fail to copy are left out.
     */
    private JSONArray getRetryLogDataList(JSONArray logDataList, String retryReason) {
        if (logDataList == null) {
            logDataList = new JSONArray();
        } else {
            if (!TextUtils.isEmpty(retryReason)) {
                JSONArray retryLogDataList = new JSONArray();

                for (int i = 0; i < logDataList.length(); ++i) {
                    try {
                        JSONObject logData = logDataList.getJSONObject(i);
                        // The copy goes through a string, so the retry tags do not touch the array
                        // that was sent.
                        JSONObject retryLogData = new JSONObject(logData.toString());

                        int retryCount = 1;
                        if (retryLogData.has("I_RetryCount")) {
                            retryCount = (int) retryLogData.get("I_RetryCount") + 1;
                        }

                        retryLogData.put("I_RetryCount", retryCount);
                        retryLogData.put("I_RetryReason", retryReason);

                        retryLogDataList.put(retryLogData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                logDataList = retryLogDataList;
            }
        }

        return logDataList;
    }

    /**
     * Compresses the string as UTF-8; close must run before toByteArray because it writes the gzip
     * trailer, and after a write error the partial output is still returned.
     */
    private byte[] encodeToGZip(String src) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzos = null;

        try {
            try {
                gzos = new GZIPOutputStream(baos);
                gzos.write(src.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            if (gzos != null) {
                try { gzos.close(); } catch (IOException ignore) { }
            }
        }

        return baos.toByteArray();
    }


    /**
     * Holder idiom: the single instance is created when getInstance first touches this class.
     */
    private static class LogManagerHolder {
        final static LogManager instance = new LogManager();
    }

    private LogManager() {
    }

    public static LogManager getInstance() {
        return LogManagerHolder.instance;
    }
}
