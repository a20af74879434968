/*
 * Builds game and platform log records as JSON, hands each to Transfer as a "Log" message, and
 * passes any record Transfer does not accept (nonzero return) to LogManager. Before each game log
 * is sent, the registered ILogEvent listeners see it. A separate trace log appends timestamped
 * text to a file in the app's files directory; readTraceLog returns the whole file and
 * writeTraceLog with empty text deletes it. The one shared instance holds the listener list and
 * the time formatter.
 */
package com.zalvovan.core;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.log.LogManager;
import com.zalvovan.plugin.ILogEvent;
import com.zalvovan.plugin.Transfer;
import com.zalvovan.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogImpl {
    private final static String TAG = LogImpl.class.getSimpleName();

    private final String TRACE_LOG_FILE_NAME = "traceLog";

    /**
     * SimpleDateFormat is not thread-safe; this one is used only inside the synchronized
     * addTraceLog.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    /**
     * Listeners are called in the order they were added; one added twice is called twice per game
     * log.
     */
    private List<ILogEvent> logEvents;

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * creates exactly one LogImpl.
     */
    private static class LogImplHolder {
        static final LogImpl instance = new LogImpl();
    }

    private LogImpl() {
        logEvents = new ArrayList<ILogEvent>();
    }

    public static LogImpl getInstance() {
        return LogImplHolder.instance;
    }

    public void addLogEvent(ILogEvent logEvent) {
        logEvents.add(logEvent);
    }

    /**
     * 이 함수는 Transfer를 통하여 게임 로깅정보를 서버로 전송하는 요청을 합니다.
     */
    public void sendGameLog(int logID, int detailID, String pcSeq, Map<String, Object> logData) {
        // A null map becomes empty, so listeners and Utils.toJSON always get a non-null map.
        if(logData == null) logData = new HashMap<>();

        if(TextUtils.isEmpty(pcSeq)) {
            pcSeq = "0";
            Log.w(TAG, "pcSeq is null or empty string. set '0'");
        }

        // Listeners get the same map object before it is converted, so any change they make to it
        // shows up in I_LogDes.
        for(ILogEvent logEvent : logEvents) {
            logEvent.onLog(logID, detailID, logData);
        }

        JSONObject gameLogDataJSON = new JSONObject();
        // On a JSONException the remaining puts are skipped, and the partial record is still sent.
        try {
            gameLogDataJSON.put("I_LogId", logID);
            gameLogDataJSON.put("I_LogDetailId", detailID);
            gameLogDataJSON.put("I_PCSeq", pcSeq);
            gameLogDataJSON.put("I_LogDes", Utils.toJSON(logData));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle b = new Bundle();
        b.putString("logDataJSON", gameLogDataJSON.toString());

        Transfer.TransferMessage message = new Transfer.TransferMessage();
        message.sender = "Core";
        message.receiver = "Log";
        message.action = "log/send/game";
        message.requestParams = b;

        // Zero means Transfer took the message. Any other value stores the record through
        // LogManager instead, and I_GameCode is added only on this path, never to the sent bundle.
        int ret = Transfer.send(message);
        switch(ret) {
            case 0:
                break;
            default:
                try {
                    gameLogDataJSON.put("I_GameCode", ConfigurationImpl.getInstance().getGameCode());
                } catch (JSONException e) { e.printStackTrace(); }
                LogManager.getInstance().addGameLogData(gameLogDataJSON);
                break;
        }
    }

    /**
     * 이 함수는 Transfer를 통하여 넷마블 로깅정보를 서버로 전송하는 요청을 합니다.
     */
    public void sendPlatformLog(int logID, int detailID, Map<String, Object> logData) {
        // Unlike sendGameLog, PCSeq is fixed at "0" and listeners are not notified.
        if(logData == null) logData = new HashMap<>();

        JSONObject platformLogDataJSON = new JSONObject();
        try {
            platformLogDataJSON.put("I_LogId", logID);
            platformLogDataJSON.put("I_LogDetailId", detailID);
            platformLogDataJSON.put("I_PCSeq", "0");
            platformLogDataJSON.put("I_LogDes", Utils.toJSON(logData));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle b = new Bundle();
        b.putString("logDataJSON", platformLogDataJSON.toString());

        Transfer.TransferMessage message = new Transfer.TransferMessage();
        message.sender = "Core";
        message.receiver = "Log";
        message.action = "log/send/platform";
        message.requestParams = b;

        int ret = Transfer.send(message);
        switch(ret) {
            case 0:
                break;
            default:
                try {
                    platformLogDataJSON.put("I_GameCode", "netmarbles");
                } catch (JSONException e) { e.printStackTrace(); }
                LogManager.getInstance().addGameLogData(platformLogDataJSON);
                break;
        }
    }

    /**
     * Matches sendPlatformLog except that on a nonzero Transfer result the record goes to
     * saveGameLogData with ctx rather than addGameLogData.
     */
    public void savePlatformLog(Context ctx, int logID, int detailID, Map<String, Object> logData) {
        if(logData == null) logData = new HashMap<>();

        JSONObject platformLogDataJSON = new JSONObject();
        try {
            platformLogDataJSON.put("I_LogId", logID);
            platformLogDataJSON.put("I_LogDetailId", detailID);
            platformLogDataJSON.put("I_PCSeq", "0");
            platformLogDataJSON.put("I_LogDes", Utils.toJSON(logData));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Bundle b = new Bundle();
        b.putString("logDataJSON", platformLogDataJSON.toString());

        Transfer.TransferMessage message = new Transfer.TransferMessage();
        message.sender = "Core";
        message.receiver = "Log";
        message.action = "log/send/platform";
        message.requestParams = b;

        int ret = Transfer.send(message);
        switch(ret) {
            case 0:
                break;
            default:
                try {
                    platformLogDataJSON.put("I_GameCode", "netmarbles");
                } catch (JSONException e) { e.printStackTrace(); }
                LogManager.getInstance().saveGameLogData(ctx, platformLogDataJSON);
                break;
        }
    }

    /**
     * 타임스탬프와 함께 트레이스 로그 파일에 내용을 추가합니다.
     */
    public synchronized void addTraceLog(String contents) {
        // Without an application context there is no files directory, so the entry is dropped.
        Context context = ActivityManager.getInstance().getApplicationContext();
        if(context == null) {
            android.util.Log.w("TraceLog", "context is null");
            return;
        }

        Date currentTime = new Date();
        String date = simpleDateFormat.format(currentTime);

        // Each entry is preceded by a blank line; for example, "start" at 12:30:05 is written as
        // "\n\n12:30:05 start".
        contents = "\n\n" + date + " " + contents;
        writeTraceLog(context, contents);
    }

    /**
     * Empty or null contents delete the trace file instead of writing. This method is not
     * synchronized, so callers other than addTraceLog must order their own calls.
     */
    public void writeTraceLog(Context context, String contents) {
        File file = new File(context.getFilesDir(), TRACE_LOG_FILE_NAME);
        if(TextUtils.isEmpty(contents)) {
            if(file.exists()) {
                file.delete();
            }
            return;
        }

        try {
            // Append mode keeps earlier entries.
            FileOutputStream fos = new FileOutputStream(file, true);
            fos.write(contents.getBytes("UTF-8"));
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String readTraceLog(Context context) {
        File file = new File(context.getFilesDir(), TRACE_LOG_FILE_NAME);
        // Stays null when the file is missing or reading fails.
        String logData = null;
        if(!file.exists()) {
            Log.v(TRACE_LOG_FILE_NAME, "traceLog is not exits");
            return logData;
        }

        try {
            FileInputStream fis = new FileInputStream(file);
            // The buffer is sized to the file length and filled by a single read call, then
            // decoded as UTF-8.
            byte[] buffer = new byte[(int)file.length()];
            fis.read(buffer);
            fis.close();
            logData = new String(buffer, "UTF-8");
        } catch(Exception e) {
            e.printStackTrace();
        }
        return logData;
    }

    public String getCallingClassInfo() {
        String className;
        String methodName;
        int lineNumber;

        StackTraceElement callingClass[] = new Throwable().fillInStackTrace().getStackTrace();
        if(3 > callingClass.length) {
            className = " [unknown]";
        }
        else {
            className = callingClass[2].getClassName();
            className = className.substring(className.lastIndexOf('.') + 1);

            methodName = callingClass[2].getMethodName();
            lineNumber = callingClass[2].getLineNumber();

            className = " [" + className + "." + methodName + "() : " + lineNumber + "]";
        }

        return className;
    }
}
