/*
 * Collects game log records, merges them over a shared set of required fields, and posts them to a
 * log server as gzip-compressed JSON. A record is either sent at once through addGameLogData or
 * stored in QueueFile through saveGameLogData. A one-minute timer started by makeLogTimer then
 * drains up to five stored records per tick, but only when enough heap remains. Work from both
 * entry points runs in order on the single LogThread consumer, while the timer fires on its own
 * thread. A failed send tags each record with a retry count and reason and stores it back in
 * QueueFile for a later tick.
 */
package com.zalvovan.log;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.storage.ChannelDataManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogManager {
    private final static String TAG = "LogManager";

    final static Object lock = new Object();
    /**
     * Guards replacing the timer task, so concurrent makeLogTimer calls cannot both cancel the
     * same old task and leave two new ones.
     */
    final static Object timer_lock = new Object();

    /**
     * Created once in the constructor as a daemon thread, so a pending send does not keep the
     * process alive; schedule on a cancelled Timer throws IllegalStateException, which
     * makeLogTimer catches.
     */
    private Timer timer;
    private TimerTask task;


    public final static String PREFS_NAME = "GAME_LOG_DATA";
    public final static String PREFS_KEY = "GAME_LOG_DATA_KEY";
    public final static String PREFS_FAIL_COUNT = "GAME_LOG_FAIL_COUNT";

    /**
     * Upper bound on how many stored records one timer tick packs into a single request.
     */
    private final int SEND_LOG_COUNT = 5;

    /**
     * Minimum free heap, in whole megabytes, that must remain before a timer tick builds a batch.
     */
    private final long SEND_LOG_LIMIT_MEMORY = 2; // MB

    /**
     * Only the holder class calls this, so one shared instance and one timer exist.
     */
    protected LogManager() {
        timer = new Timer("ZalvovanSLog", true);
    }

    /**
     * 현재 Application Context
     * @return Application Context
     */
    private Context getContext() {
        return ActivityManager.getInstance().getApplicationContext();
    }

    /**
     * log manager 인스턴스
     *
     * @return log manager 인스턴스
     */
    public static LogManager getInstance() {
        // The holder idiom creates the instance on first call, and JVM class initialisation makes
        // that creation run once even across threads.
        return LogManagerHolder.instance;
    }

    /**
     * Each call replaces the previous task rather than adding a second one, so calling it again
     * restarts the one-minute cycle.
     */
    public void makeLogTimer() {

        synchronized (timer_lock) {
            // reset task
            if (null != task) {
                // Without this cancel, every call would leave another task firing every minute
                // alongside the new one.
                task.cancel();
            }

            task = new TimerTask() {
                @Override
                public void run() {
                    Context context = getContext();
                    if (context == null) {
                        Log.e(TAG, "It is the time to saved log. but context is null");

                    } else {
                        // 저장된 로그 있는 지 확인
                        int saved_log_size = QueueFile.getInstance().size();
                        if (saved_log_size == 0) {
                            Log.v(TAG, "It is the time to saved log. but saved fail log is null or empty");
                        } else {
                            // 메모리 용량 확인
                            Runtime runtime = Runtime.getRuntime();
                            long maxMemory = runtime.maxMemory();
                            long totalMemory = runtime.totalMemory();
                            long freeMemory = runtime.freeMemory();

                            // Heap still available is the max heap minus the used part (total
                            // minus free). For example, max 256 MB, total 100 MB and free 20 MB
                            // give 176 MB. Integer division floors the result, so 1.9 MB counts as
                            // 1 and is below the limit.
                            long remainMemoryMB =
                                    (maxMemory - totalMemory + freeMemory) / (1024 * 1024);

                            if (SEND_LOG_LIMIT_MEMORY <= remainMemoryMB) {
                                JSONArray gameLogDatas = new JSONArray();
                                QueueFile queueFile = QueueFile.getInstance();
                                // Stops at whichever comes first: the stored count, five collected
                                // records, or the first exception from peek. Null results are
                                // skipped but still use up a loop step.
                                for (int i = 0; i < saved_log_size; i++) {
                                    try {
                                        JSONObject log = queueFile.peek();
                                        if(log != null){
                                            gameLogDatas.put(log);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                    if (SEND_LOG_COUNT == gameLogDatas.length()) {
                                        break;
                                    }
                                }
                                // If every peek returned null the array is empty, and the send
                                // method only logs an error.
                                sendGameLogListToServer(context, gameLogDatas);

                            } else {
                                Log.v(TAG, "It is the time to saved log. but remainMemoryMB : " + remainMemoryMB);
                            }

                        }
                    }
                }
            };
        }

        int sendGameLogDataIntervalMin = 1;
        Log.v(TAG, "getSendGameLogDataIntervalMin : " + sendGameLogDataIntervalMin);

        try {
            // First run comes 60 000 ms after scheduling, then every 60 000 ms after that.
            timer.schedule(task, 60 * 1000, 60 * 1000);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one record immediately instead of storing it first; stored copies appear only if the
     * send fails.
     */
    public void addGameLogData(JSONObject gameLogData) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                if (context == null) {
                    Log.e(TAG, "addGameLogData. context is null");

                } else if (gameLogData == null) {
                    Log.e(TAG, "addGameLogData. gameLogData is null");

                } else {
                    Log.v(TAG, "addGameLogData . gameLogData : " + gameLogData);

                    // Caller keys are put over the required fields, so on a key clash the caller's
                    // value wins.
                    JSONObject requiredLogJSON = RequiredLog.getInstance().getRequiredLogJSONCopy();
                    Iterator<?> logKeys = gameLogData.keys();
                    while (logKeys.hasNext()) {
                        String key = (String) logKeys.next();
                        try {
                            // A key that fails is skipped; the remaining keys are still merged.
                            requiredLogJSON.put(key, gameLogData.get(key));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    JSONArray gameLogDataList = new JSONArray();
                    gameLogDataList.put(requiredLogJSON);
                    sendGameLogListToServer(context, gameLogDataList);
                }
            }
        };

        // Returns at once; the merge and send run later on the consumer thread, in submission
        // order.
        LogThread.getInstance().put(runnable);
    }

    /**
     * Failure path of a send: each entry is added to QueueFile separately, so one bad entry is
     * skipped without losing the rest.
     */
    private synchronized void addGameLogDataList(Context context, JSONArray gameLogDatas) {
        Log.v(TAG, "addGameLogDataList.");
        if (context == null) {
            Log.e(TAG, "addGameLogDataList. context is null");
        } else if (gameLogDatas == null || gameLogDatas.length() == 0) {
            Log.v(TAG, "addGameLogDataList. gameLogDatas is null or empty");
        } else {
            QueueFile queueFile = QueueFile.getInstance();
            for (int i = 0; i < gameLogDatas.length(); i++) {
                try {
                    JSONObject gameLogData = gameLogDatas.getJSONObject(i);
                    queueFile.add(gameLogData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Null or empty input is rejected on the calling thread before anything is queued. Valid
     * records are only stored, never sent here; the timer sends them.
     */
    public synchronized void saveGameLogData(Context context, final JSONObject gameLogData) {
        if (gameLogData == null || gameLogData.length() == 0) {
            Log.e(TAG, "saveGameLogData. gameLogData is null or empty");
        } else {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    JSONObject requiredLogJSON = RequiredLog.getInstance().getRequiredLogJSONCopy();
                    Iterator<?> logKeys = gameLogData.keys();
                    while (logKeys.hasNext()) {
                        String key = (String) logKeys.next();
                        try {
                            requiredLogJSON.put(key, gameLogData.get(key));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        QueueFile.getInstance().add(requiredLogJSON);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            LogThread.getInstance().put(runnable);
        }
    }

    /**
     * Joins the codes of channels that have a connected ID with commas, for example "1,2" for two
     * connected channels. If no channel is connected the result is "100".
     */
    private String getChannelTypeData() {
        StringBuffer sb = new StringBuffer();
        Context context = ActivityManager.getInstance().getApplicationContext();
        ChannelManager channelManager = ChannelManager.getInstance();
        Set<String> channelKeys = channelManager.getChannelKeys();
        boolean guest = true;
        for (String channelKey : channelKeys) {
            String channelID = ChannelDataManager.getConnectedChannelID(context, channelKey);
            if (!TextUtils.isEmpty(channelID)) {
                guest = false;
                if (sb.length() > 0) sb.append(",");
                sb.append(channelManager.getChannel(channelKey).getCode());
            }
        }
        if (guest) {
            sb.append("100");
        }
        return sb.toString();
    }

    /**
     * Wraps the records in one envelope whose fixed header fields sit beside the array under
     * I_LogDes.
     */
    private void sendGameLogListToServer(Context context, final JSONArray gameLogDataList) {
        if (gameLogDataList == null || gameLogDataList.length() == 0) {
            Log.e(TAG, "gameLogDataList is null");
        } else {

            JSONObject gameLogListJSON = new JSONObject();
            try {
                gameLogListJSON.put("I_LogId", 0);
                gameLogListJSON.put("I_LogDetailId", 0);
                gameLogListJSON.put("I_PCSeq", 0);
                gameLogListJSON.put("I_PID", SessionImpl.getInstance().getPlayerID());
                gameLogListJSON.put("I_GameCode", "netmarbles");
                gameLogListJSON.put("I_ConnectIP", "0");
                // Formats the current time in the device's default time zone, with milliseconds
                // after a colon.
                DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
                String requestTime = simpleDateFormat.format(Calendar.getInstance().getTime());
                gameLogListJSON.put("I_RequestTime", requestTime);
                gameLogListJSON.put("I_LogDes", gameLogDataList);
            } catch (JSONException e) {
                // If a put fails, the partly filled envelope is still sent.
                e.printStackTrace();
            }

            // On failure the original records are tagged with the reason and stored, so the next
            // timer tick can pick them up again.
            sendGameLog(gameLogListJSON, new SendGameLogDataListener() {
                @Override
                public void onSend(boolean success, String failMessage) {
                    if (success) {
                        Log.d(TAG, "Send game log success");
                    } else {
                        Log.d(TAG, "Send game log failed. add fail log");
                        // retry list 만들기
                        JSONArray retryGameLogDatas = getRetryGameLogDataList(gameLogDataList, failMessage);
                        // save 하기
                        addGameLogDataList(context, retryGameLogDatas);
                    }
                }
            });
        }
    }

    /**
     * failMessage is null on success and a short reason string on failure.
     */
    private interface SendGameLogDataListener {
        void onSend(boolean success, String failMessage);
    }

    private void sendGameLog(final JSONObject gameLogData, final SendGameLogDataListener listener) {

        // Without a configured log URL no request is made, and the listener reports
        // "unavailableNetwork" at once.
        String gameLogUrl = SessionImpl.getInstance().getUrl("logUrl");
        if (gameLogUrl == null) {

            if (listener == null) {
                Log.v(TAG, "sendGameLog. listener is null");
            } else {
                Activity activity = ActivityManager.getInstance().getActivity();
                if (activity == null) {
                    Log.v(TAG, "sendGameLog. Activity is null");
                    final String failMessage = "unavailableNetwork";
                    listener.onSend(false, failMessage);
                } else {
                    final String failMessage = "unavailableNetwork";
                    // With an activity the callback is posted to the UI thread; without one it
                    // runs directly on the current thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSend(false, failMessage);
                        }
                    });
                }
            }
        } else {

            // The server is told the body is gzip; failed requests are retried twice, with the
            // multiplier passed to HttpAsyncTask.
            HttpAsyncTask httpConnector = new HttpAsyncTask(gameLogUrl, "POST");
            httpConnector.addHeader("Content-Encoding", "gzip");
            httpConnector.addHeader("Charset", "UTF-8");
            httpConnector.addHeader("Content-type", "application/octet-stream");
            httpConnector.setRetryCount(2);
            httpConnector.setRetryMultiplier(2.0f);

            // The whole string, including the "body=" prefix, is compressed, not just the JSON.
            String body = "body=" + gameLogData.toString();
            {
                StringBuffer log = new StringBuffer();
                log.append("Request sendGameLog\n");
                log.append("body").append(" : ").append(body);
                Log.v(TAG, log.toString());
            }

            httpConnector.execute(encodeToGZip(body), new HttpAsyncTask.HttpAsyncTaskListener() {
                @Override
                public void onReceive(Result result, String s) {
                    // A non-zero HTTP status becomes the reason, for example "500". Otherwise code
                    // 65540 maps to "timeout", and anything else maps to "unavailableNetwork".
                    if (!result.isSuccess()) {
                        if (result.getHttpStatusCode() != 0) {
                            String failMessage = Integer.toString(result.getHttpStatusCode());
                            if (listener != null) {
                                listener.onSend(false, failMessage);
                            }
                        } else if (result.getCode() == 65540) {
                            String failMessage = "timeout";
                            if (listener != null) {
                                listener.onSend(false, failMessage);
                            }
                        } else {
                            String failMessage = "unavailableNetwork";
                            if (listener != null) {
                                listener.onSend(false, failMessage);
                            }
                        }
                    } else {
                        if (TextUtils.isEmpty(s)) {
                            String failMessage = "responseNull";
                            if (listener != null) {
                                listener.onSend(false, failMessage);
                            }
                        } else {
                            // The server replies with a quoted JSON string literal, so the quotes
                            // are part of the match.
                            if (s.equals("\"OK\"")) {
                                if (listener != null) {
                                    listener.onSend(true, null);
                                }
                            } else if (s.equals("\"RETRY\"")) {
                                String failMessage = "responseRetry";
                                if (listener != null) {
                                    listener.onSend(false, failMessage);
                                }
                            } else {
                                // Any other non-empty reply counts as success, so those records
                                // are not stored for retry.
                                Log.w(TAG, "Unexpected result : " + s);
                                if (listener != null) {
                                    listener.onSend(true, null);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * A null list gives an empty array, and an empty reason returns the same array unchanged.
     * Otherwise each record is copied and tagged.
     */
    private JSONArray getRetryGameLogDataList(JSONArray gameLogDataList, String failMessage) {
        JSONArray retryGameLogDataList = null;
        if (gameLogDataList == null) {
            retryGameLogDataList = new JSONArray();
        } else if (TextUtils.isEmpty(failMessage)) {
            retryGameLogDataList = gameLogDataList;
        } else {
            retryGameLogDataList = new JSONArray();
            for (int i = 0; i < gameLogDataList.length(); i++) {
                try {
                    JSONObject gameLogData = gameLogDataList.getJSONObject(i);
                    // Re-parsing the record's text gives a separate object, so the tags do not
                    // change the array the caller passed in.
                    JSONObject retryDataJSON = new JSONObject(gameLogData.toString());

                    int retryCount = 1;
                    if (retryDataJSON.has("I_RetryCount")) {
                        // A record without I_RetryCount gets 1; one that already has 2 gets 3.
                        retryCount = ((Integer) retryDataJSON.get("I_RetryCount")).intValue() + 1;
                    }
                    retryDataJSON.put("I_RetryCount", retryCount);
                    retryDataJSON.put("I_RetryReason", failMessage);
                    retryGameLogDataList.put(retryDataJSON);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return retryGameLogDataList;
    }

    /**
     * Returns the gzip bytes of the UTF-8 encoding of the string.
     */
    private byte[] encodeToGZip(String string) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(bos);
            gzip.write(string.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (gzip != null) {
                try {
                    // Closing writes the gzip trailer, so the bytes must be read only after this
                    // step or the stream would be incomplete.
                    gzip.close();
                } catch (IOException e) {
                }
            }
        }
        // After a write error this holds whatever was written before it, possibly nothing.
        return bos.toByteArray();
    }

    /**
     * Runs queued work one task at a time on a single background thread, so merges and sends never
     * overlap with each other.
     */
    public static class LogThread {
        private Thread consumerThread;
        private BlockingQueue<Runnable> blockingQueue = new LinkedBlockingQueue<>();

        private LogThread() {
            consumerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // An interrupt is logged and the loop keeps waiting for the next task.
                    while (true) {
                        try {
                            Runnable runnable = blockingQueue.take();
                            if (runnable != null) {
                                runnable.run();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            consumerThread.start();
        }

        /**
         * The queue has no capacity bound, so put only waits if the calling thread is interrupted.
         */
        public void put(Runnable runnable) {
            try {
                blockingQueue.put(runnable);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        public static LogThread getInstance() {
            return LogThreadHolder.instance;
        }

        private static class LogThreadHolder {
            /**
             * The consumer thread starts when this holder is first used, that is, on the first
             * getInstance call.
             */
            static LogThread instance = new LogThread();
        }
    }

    private static class LogManagerHolder {
        static final LogManager instance = new LogManager();
    }

}
