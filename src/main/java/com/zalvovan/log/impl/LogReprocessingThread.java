/*
 * Retries delivery of log batches that failed to send, on one background HandlerThread whose
 * handler owns all retry state. Callers post messages through start() and reprocessLog(). When the
 * handler is idle it turns a batch into a send; while a send or a wait is in progress it appends
 * the batch to one of two disk-backed queues instead. A send gzips a JSON envelope and POSTs it,
 * and the HTTP callback posts a response message back. On success the backoff is cleared; on
 * failure the batch is re-saved with retry metadata; either way the next drain is scheduled. The
 * origin queue is always drained before the diet queue.
 */
package com.zalvovan.log.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogReprocessingThread {

    private static final String TAG = "LogReprocessingThread";

    /**
     * Message codes read by ReprocessingLogHandler; the outer methods post the first two, and the
     * handler posts the last two to itself.
     */
    static final int START_REPROCESSING_LOG = 1;
    static final int REPROCESS_LOG = 2;
    static final int SEND_PROCESSING_LOG = 3;
    static final int RESPONSE_PROCESSING_LOG = 4;

    private HandlerThread handlerThread;
    private Handler reprocessingHandler;


    /**
     * The thread must be started before getLooper(), which only returns a usable looper for a live
     * thread; the handler and both queue files last as long as this object.
     */
    public LogReprocessingThread() {
        handlerThread = new HandlerThread("NETMARBLES_SDK_LOG_REPROCESS_THREAD");
        handlerThread.start();

        Looper looper = handlerThread.getLooper();
        reprocessingHandler = new ReprocessingLogHandler(looper);
    }


    /**
     * Asks the handler to drain saved logs; this only has effect while the handler is in
     * STATE_WAIT, which is its initial state.
     */
    public void start() {
        Message message = new Message();
        message.what = START_REPROCESSING_LOG;
        reprocessingHandler.sendMessage(message);
    }


    /**
     * The array travels as its JSON string because a Bundle cannot hold a JSONArray; the handler
     * parses it back when sending or saving.
     */
    public void reprocessLog(String logContextKey, JSONArray logDataArray) {
        Bundle bundle = new Bundle();
        bundle.putString("logContextKey", logContextKey);
        bundle.putString("logDataArray", logDataArray.toString());

        Message message = new Message();
        message.what = REPROCESS_LOG;
        message.setData(bundle);
        reprocessingHandler.sendMessage(message);
    }

    /**
     * Every method runs on the worker looper, so waitCount, waitTime, reprocessingLogState and
     * both queues are touched from that one thread. WAIT lets startReprocessingLog drain the
     * queues, RUNNING marks a send in flight, and NOT_RUNNING means the queues were found empty,
     * so the next reprocessLog sends at once.
     */
    private class ReprocessingLogHandler extends Handler {

        /**
         * Batches with this key go to the origin queue as they are; any other key goes to the diet
         * queue, stored inside each entry under LOG_CONTEXT_KEY.
         */
        private static final String DEFAULT_LOG_CONTEXT_KEY = "origin";
        private static final String LOG_CONTEXT_KEY = "I_NMLogContextKey";

        private static final String FILENAME_ORIGIN_LOG = "ZalvovanOrigin_Fail_Log";
        private static final String FILENAME_DIET_LOG = "ZalvovanDiet_Fail_Log";

        /**
         * Backoff grows at most four times, and each growth triples the wait, since waitTime gains
         * waitTime * WAIT_MULTIPLIER.
         */
        private static final int MAX_WAIT_COUNT = 4;
        private static final int WAIT_MULTIPLIER = 2;

        static final int STATE_NOT_RUNNING = 0;
        static final int STATE_RUNNING = 1;
        static final int STATE_WAIT = 2;


        private int waitCount = 0;
        /**
         * Seconds until the next scheduled drain; onSendSuccess resets it to 15.
         */
        private int waitTime = 15;
        /**
         * Starting in WAIT lets the first start() drain whatever earlier runs left on disk.
         */
        private int reprocessingLogState = STATE_WAIT;

        private QueueFile originQueueFile;
        private QueueFile dietQueueFile;


        private ReprocessingLogHandler(Looper looper) {
            super(looper);

            originQueueFile = new QueueFile(FILENAME_ORIGIN_LOG);
            dietQueueFile = new QueueFile(FILENAME_DIET_LOG);
        }

        @Override
        public void handleMessage(Message message) {
            // Only this handler's own thread runs these cases, so the steps of one batch never
            // interleave with another message's steps.
            switch (message.what) {
                case START_REPROCESSING_LOG: {
                    startReprocessingLog();
                    break;
                }

                case REPROCESS_LOG: {
                    Bundle bundle = message.getData();
                    reprocessLog(bundle);
                    break;
                }

                case SEND_PROCESSING_LOG: {
                    Bundle bundle = message.getData();
                    sendProcessingLog(bundle);
                    break;
                }

                case RESPONSE_PROCESSING_LOG: {
                    Bundle bundle = message.getData();
                    responseProcessingLog(bundle);
                    break;
                }

                default: {
                    Log.w(TAG, "not available message");
                    super.handleMessage(message);
                    break;
                }
            }
        }

        /**
         * Builds one batch and stops once it reaches LogConfiguration.getSendLogCount() entries.
         * Origin entries are taken in order whatever their content. Diet entries are taken only
         * while they share the key of the first one, so a batch never mixes keys: with diet keys
         * A, A, B the batch holds the two A entries and B stays queued. Each entry is removed from
         * disk as soon as it is copied into the batch.
         */
        private void startReprocessingLog() {
            if (reprocessingLogState == STATE_WAIT) {
                JSONArray logDataList = new JSONArray();
                String logContextKey = DEFAULT_LOG_CONTEXT_KEY;
                JSONObject logData;

                int savedOriginLogSize = originQueueFile.size();

                if (savedOriginLogSize != 0) {
                    for (int i = 0; i < savedOriginLogSize; i++) {
                        try {
                            logData = originQueueFile.peek();
                            if (logData != null) {
                                logDataList.put(logData);
                                originQueueFile.remove();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }

                        if (LogConfiguration.getSendLogCount() <= logDataList.length()) {
                            break;
                        }
                    }

                } else {
                    // The diet queue is read only when the origin queue is empty, so origin logs
                    // always go first.
                    int savedDietLogSize = dietQueueFile.size();

                    if (savedDietLogSize != 0) {
                        for (int i = 0; i < savedDietLogSize; i++) {
                            try {
                                logData = dietQueueFile.peek();
                                if (logData != null) {
                                    if (logContextKey.equals(DEFAULT_LOG_CONTEXT_KEY)) {
                                        // The first diet entry fixes the key for the batch; the
                                        // tag is stripped because the key is sent once in the
                                        // envelope instead.
                                        logContextKey = logData.getString(LOG_CONTEXT_KEY);

                                        logData.remove(LOG_CONTEXT_KEY);
                                        logDataList.put(logData);
                                        dietQueueFile.remove();

                                    } else {
                                        String nextLogContextKey = logData.getString(LOG_CONTEXT_KEY);

                                        if (logContextKey.equals(nextLogContextKey)) {
                                            logData.remove(LOG_CONTEXT_KEY);
                                            logDataList.put(logData);
                                            dietQueueFile.remove();

                                        } else {
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }

                            if (LogConfiguration.getSendLogCount() <= logDataList.length()) {
                                break;
                            }
                        }

                    } else {
                        Log.v(TAG, "saved fail log is null or empty");
                    }
                }

                // An empty batch moves the state to NOT_RUNNING and schedules nothing, so the next
                // reprocessLog sends its batch directly.
                if (logDataList.length() > 0) {
                    changeReprocessingLogState(STATE_RUNNING);
                    Bundle bundle = new Bundle();
                    bundle.putString("logDataArray", logDataList.toString());
                    bundle.putString("logContextKey", logContextKey);

                    Message message = new Message();
                    message.what = SEND_PROCESSING_LOG;
                    message.setData(bundle);
                    sendMessage(message);

                } else {
                    changeReprocessingLogState(STATE_NOT_RUNNING);
                }

            } else {
                Log.w(TAG, "wrong state (reprocessingLogState : " + reprocessingLogState + ")");
            }
        }

        /**
         * Sends straight away only when nothing is queued or in flight; otherwise the batch is
         * written to disk and waits its turn in the queues.
         */
        private void reprocessLog(Bundle bundle) {
            if (reprocessingLogState == STATE_NOT_RUNNING) {
                changeReprocessingLogState(STATE_RUNNING);
                Message message = new Message();
                message.what = SEND_PROCESSING_LOG;
                message.setData(bundle);
                sendMessage(message);

            } else {
                if (!saveLog(bundle)) {
                    Log.e(TAG, "save log failed.");
                }
            }
        }

        private void sendProcessingLog(Bundle bundle) {

            // The raw string is kept so that the callback and onSendFailed can re-save the same
            // batch that was sent.
            final String data = bundle.getString("logDataArray");
            if (TextUtils.isEmpty(data)) {
                Log.e(TAG, "send reprocessing log is failed: logDataArray is null");
                return;
            }

            final JSONArray logDataList;
            try {
                logDataList = new JSONArray(data);

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "send reprocessing log is failed: json parse error");
                return;
            }

            final String logContextKey = bundle.getString("logContextKey");
            if (TextUtils.isEmpty(logContextKey)) {
                Log.e(TAG, "send processing log is failed: logContextKey is null");
                return;
            }

            // With no log URL the batch is handled as a network failure, which re-saves it and
            // schedules a backed-off retry.
            String logUrl = LogConfiguration.getLogUrl();
            if (TextUtils.isEmpty(logUrl)) {
                onSendFailed(logContextKey, data, "unavailableNetwork");
                return;
            }
            logUrl += "/";

            JSONObject logListJSON = new JSONObject();
            try
            {
                logListJSON.put("I_LogId", 0);
                logListJSON.put("I_LogDetailId", 0);
                logListJSON.put("I_PCSeq", 0);
                logListJSON.put("I_PID", SessionImpl.getInstance().getPlayerID());
                logListJSON.put("I_GameCode", "netmarbles");
                logListJSON.put("I_ConnectIP", "0");

                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
                String requestTime = dateFormat.format(Calendar.getInstance().getTime());

                logListJSON.put("I_RequestTime", requestTime);

                logListJSON.put("I_LogDes", logDataList);

                // The request time was formatted in the device's default zone and is parsed here
                // as UTC, so I_NMRequestTime is the local wall-clock time read as UTC. At 12:00
                // local on a UTC+9 device it holds the epoch millis of 12:00 UTC, nine hours after
                // the real instant.
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                try {
                    logListJSON.put("I_NMRequestTime", dateFormat.parse(requestTime).getTime());

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The default key is left out of the envelope; any other key is sent here once for
                // the whole batch.
                if (!logContextKey.equals(DEFAULT_LOG_CONTEXT_KEY)) {
                    logListJSON.put(LOG_CONTEXT_KEY, logContextKey);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            HttpAsyncTask httpConnector = new HttpAsyncTask(logUrl, "POST");
            // The body is gzipped below to match the Content-Encoding header, and the form content
            // type fits the body= prefix.
            httpConnector.addHeader("Content-Encoding", "gzip");
            httpConnector.addHeader("Content-type", "application/x-www-form-urlencoded");
            httpConnector.setRetryCount(2);
            httpConnector.setRetryMultiplier(2.0f);

            // request parameter
            String bodyString = (new StringBuilder()).append("body=").append(logListJSON.toString()).toString();

            StringBuffer log = new StringBuffer();
            log.append("Request sendRetryLog\n");
            log.append("body : ").append(bodyString);
            Log.v(TAG, log.toString());

            // Compression runs on the handler thread before execute; the log line above shows the
            // uncompressed body.
            byte[] compressResult = encodeToGZip(bodyString);
			
            // The listener only forwards the outcome as a RESPONSE_PROCESSING_LOG message, so
            // state changes stay on the handler thread whatever thread calls onReceive.
            httpConnector.execute(compressResult, new HttpAsyncTask.HttpAsyncTaskListener() {
                @Override
                public void onReceive(Result result, String response) {

                    Log.d(TAG, "sendRetryLog" + ", result: " + result.toString());
                    Log.d(TAG, "sendRetryLog" + ", response: " + response);

                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isSuccess", result.isSuccess());
                    bundle.putInt("resultCode", result.getCode());
                    bundle.putInt("httpStatusCode", result.getHttpStatusCode());

                    // A null or empty response is stored as the empty string, which
                    // responseProcessingLog reports as responseNull.
                    if (TextUtils.isEmpty(response)) {
                        bundle.putString("response", "");

                    } else {
                        bundle.putString("response", response);
                    }

                    bundle.putString("logContextKey", logContextKey);
                    bundle.putString("logDataArray", data);

                    Message message = new Message();
                    message.what = RESPONSE_PROCESSING_LOG;
                    message.setData(bundle);
                    ReprocessingLogHandler.this.sendMessage(message);
                }
            });
        }

        /**
         * A batch counts as delivered only when the result is successful and the body is OK, with
         * or without JSON quotes, and a key is present. Every other case re-saves the batch with a
         * reason: the HTTP status when it is non-zero, otherwise a reason taken from the result
         * code.
         */
        private void responseProcessingLog(Bundle bundle) {
            boolean isSuccess = bundle.getBoolean("isSuccess");
            int resultCode = bundle.getInt("resultCode");
            int httpStatusCode = bundle.getInt("httpStatusCode");
            String response = bundle.getString("response");
            String logContextKey = bundle.getString("logContextKey");
            String logDataArray = bundle.getString("logDataArray");

            if (isSuccess) {
                if (TextUtils.isEmpty(response)) {
                    onSendFailed(logContextKey, logDataArray, "responseNull");

                } else if (response.equals("\"OK\"") ||
                        response.equals("OK")) {
                    // An OK response with no key still re-saves the batch, with reason unknown.
                    if (TextUtils.isEmpty(logContextKey)) {
                        Log.e(TAG, "responseProcess failed: logContextKey is null");
                        onSendFailed(logContextKey, logDataArray, "unknown");

                    } else {
                        onSendSuccess();
                    }

                } else if (response.equals("\"RETRY\"") ||
                        response.equals("RETRY")) {
                    onSendFailed(logContextKey, logDataArray, "responseRetry");

                } else {
                    Log.w(TAG, "Unexpected result : " + response);
                    onSendFailed(logContextKey, logDataArray, "unexpectedResponse");
                }
            } else {
                if (httpStatusCode != 0) {
                    onSendFailed(logContextKey, logDataArray, Integer.toString(httpStatusCode));

                } else {
                    // 65540: timeout result code
                    if (resultCode == 65540) {
                        onSendFailed(logContextKey, logDataArray, "timeout");

                    } else {
                        onSendFailed(logContextKey, logDataArray, "unavailableNetwork");
                    }
                }
            }
        }

        /**
         * Appends a batch to the queue chosen by its key. In WAIT it first trims each queue that
         * has grown past LogConfiguration.getSaveLogMaxSize() by dropping its getRemoveLogSize()
         * oldest entries. In RUNNING it appends without trimming. In NOT_RUNNING it sends the
         * batch through reprocessLog instead. A JSON error partway through leaves the earlier
         * entries saved and returns false.
         */
        private boolean saveLog(Bundle bundle) {
            boolean isSuccess = false;

            if (reprocessingLogState == STATE_WAIT) {
                //check log file size and count
                int dietLogSize = dietQueueFile.size();
                if (dietLogSize > LogConfiguration.getSaveLogMaxSize()) {
                    Log.w(TAG, "give up send diet log");

                    // remove old data
                    removeLog(dietQueueFile, LogConfiguration.getRemoveLogSize());
                }

                int originLogSize = originQueueFile.size();
                if (originLogSize > LogConfiguration.getSaveLogMaxSize()) {
                    Log.w(TAG, "give up send origin log");

                    // remove old data
                    removeLog(originQueueFile, LogConfiguration.getRemoveLogSize());
                }

                String logContextKey = bundle.getString("logContextKey");
                String logDataArray = bundle.getString("logDataArray");

                if (TextUtils.isEmpty(logContextKey)) {
                    Log.w(TAG, "saveLog is fail : logContextKey is null or empty");

                } else if (TextUtils.isEmpty(logDataArray)) {
                    Log.w(TAG, "saveLog is fail : logDataArray is null or empty");

                } else {
                    try {
                        JSONObject jsonLogData;
                        JSONArray jsonLogDataArray = new JSONArray(logDataArray);

                        for (int i = 0; i < jsonLogDataArray.length(); i++) {
                            jsonLogData = jsonLogDataArray.getJSONObject(i);

                            if (logContextKey.equals(DEFAULT_LOG_CONTEXT_KEY)) {
                                originQueueFile.add(jsonLogData);

                            } else {
                                // Each diet entry carries its own key so startReprocessingLog can
                                // regroup entries by key later.
                                jsonLogData.put(LOG_CONTEXT_KEY, logContextKey);
                                dietQueueFile.add(jsonLogData);
                            }
                        }

                        isSuccess = true;
                        Log.d(TAG, "save logContextKey: " + logContextKey);

                    } catch (JSONException e) {
                        e.printStackTrace();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else if (reprocessingLogState == STATE_RUNNING) {
                String logContextKey = bundle.getString("logContextKey");
                String logDataArray = bundle.getString("logDataArray");

                if (TextUtils.isEmpty(logContextKey)) {
                    Log.w(TAG, "saveLog is fail : logContextKey is null or empty");

                } else if (TextUtils.isEmpty(logDataArray)) {
                    Log.w(TAG, "saveLog is fail : logDataArray is null or empty");

                } else {
                    try {
                        JSONObject jsonLogData;
                        JSONArray jsonLogDataArray = new JSONArray(logDataArray);

                        for (int i = 0; i < jsonLogDataArray.length(); i++) {
                            jsonLogData = jsonLogDataArray.getJSONObject(i);

                            if (logContextKey.equals(DEFAULT_LOG_CONTEXT_KEY)) {
                                originQueueFile.add(jsonLogData);

                            } else {
                                jsonLogData.put(LOG_CONTEXT_KEY, logContextKey);
                                dietQueueFile.add(jsonLogData);
                            }
                        }

                        Log.d(TAG, "save logContextKey: " + logContextKey);
                        isSuccess = true;

                    } catch (JSONException e) {
                        e.printStackTrace();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } else {
                reprocessLog(bundle);
                isSuccess = true;
            }

            return isSuccess;
        }

        /**
         * Removes up to count entries from the head, with count clamped to the queue size: with
         * size 3 and count 10 it removes 3. It stops early if a removal throws.
         */
        private void removeLog(QueueFile queueFile, int count) {
            int size = queueFile.size();

            if (size <= count) {
                count = size;
            }

            for (int i = 0; i < count; i++) {
                try {
                    queueFile.remove();

                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        private void changeReprocessingLogState(int state) {
            Log.d(TAG, "reprocessing log state change: " + reprocessingLogState + "->" + state);
            reprocessingLogState = state;
        }

        /**
         * Closing the gzip stream in finally writes the gzip trailer into outputStream before
         * toByteArray reads it; after an exception the returned bytes may be incomplete.
         */
        private byte[] encodeToGZip(String value) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = null;

            try {
                gzipOutputStream = new GZIPOutputStream(outputStream);
                gzipOutputStream.write(value.getBytes("UTF-8"));

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                if (gzipOutputStream != null) {
                    try {
                        gzipOutputStream.close();

                    } catch (IOException e) {

                    }
                }
            }

            return outputStream.toByteArray();
        }

        /**
         * Resets the backoff to 15 seconds and schedules the next drain after that delay;
         * returning to WAIT is what lets that drain run.
         */
        private void onSendSuccess() {
            if (waitTime != 15) {
                Log.d(TAG, "onSendSuccess, wait time change: " +
                        waitTime + "->15");

            } else {
                Log.d(TAG, "onSendSuccess");
            }
            waitTime = 15;

            waitCount = 0;

            Message message = new Message();
            message.what = START_REPROCESSING_LOG;
            sendMessageDelayed(message, waitTime * 1000);

            changeReprocessingLogState(STATE_WAIT);
        }

        /**
         * Stamps every entry with I_RetryCount, which is 1 the first time and one more on each
         * later failure, and with the latest I_RetryReason. It then re-saves the batch while the
         * state is still RUNNING, so the entries are appended without trimming. The delay then
         * grows unless it has already grown four times: successive failures wait 45, 135, 405 and
         * then 1215 seconds until a success resets it.
         */
        private void onSendFailed(String logContextKey, String logDataArray, String reason) {

            if (TextUtils.isEmpty(logDataArray)) {
                Log.e(TAG, "cannot save log: logDataArray is null or empty");

            } else {
                try {
                    JSONArray logDataList = new JSONArray(logDataArray);
                    JSONObject logData;
                    JSONArray newLogDataList = new JSONArray();

                    for (int i = 0; i < logDataList.length(); i++) {
                        logData = logDataList.getJSONObject(i);
                        int retryCount = 1;
                        if (logData.has("I_RetryCount")) {
                            retryCount = logData.getInt("I_RetryCount");
                            retryCount++;
                        }

                        logData.put("I_RetryCount", retryCount);

                        logData.put("I_RetryReason", reason);

                        newLogDataList.put(logData);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("logContextKey", logContextKey);
                    bundle.putString("logDataArray", newLogDataList.toString());
                    saveLog(bundle);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG, "cannot save log: logDataArray is not json format");
                }
            }

            if (waitCount < MAX_WAIT_COUNT) {
                waitCount++;

                waitTime += waitTime * WAIT_MULTIPLIER;
            }
            Log.d(TAG, "onSendFailed, wait time (sec): " + waitTime);

            Message message = new Message();
            message.what = START_REPROCESSING_LOG;

            sendMessageDelayed(message, waitTime * 1000);

            changeReprocessingLogState(STATE_WAIT);
        }
    }
}
