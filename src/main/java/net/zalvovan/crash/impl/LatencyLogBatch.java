package net.zalvovan.crash.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored network logs sent to the latency server in one request, with the app and device they
 * came from.
 */
class LatencyLogBatch {
    private CrashCoreComponent core;
    private List<byte[]> logs = new ArrayList<byte[]>();
    private String osVersion = "";
    private String sdkVersion = "v1.2.0";
    private String sessionId = "";

    LatencyLogBatch() {
    }

    LatencyLogBatch(Context context, CrashCoreComponent core) {
        this.core = core;
        this.osVersion = core.getOsRelease();
        this.sdkVersion = core.getSdkVersion();
    }

    void setLogs(List<byte[]> logs) {
        this.logs = logs;
    }

    /**
     * Logs saved by an earlier run go out with the OS and SDK versions recorded then.
     */
    void setLogsWithInfo(List<byte[]> logs, String savedOsVersion, String sdkVersion) {
        this.logs = logs;
        this.osVersion = savedOsVersion;
        this.sdkVersion = sdkVersion;
    }

    Object[] getLogs() {
        return logs.toArray();
    }

    void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Each log is the JSON array LogHandler stored; one that does not parse is left out.
     */
    String toJson() {
        JSONObject batch = new JSONObject();
        JSONArray logArray = new JSONArray();
        for (byte[] log : logs) {
            try {
                logArray.put(new JSONArray(new String(log)));
            } catch (JSONException e) {
                CrashLogger.error("Cannot parse network log. Error message : " + e.getMessage());
            }
        }
        try {
            batch.put("gameCd", core.getClientId());
            batch.put("packageName", core.getPackageName());
            batch.put("appVersion", core.getAppVersionName());
            batch.put("deviceOs", "android");
            batch.put("deviceModel", core.getDeviceModel());
            batch.put("deviceOsVer", osVersion);
            batch.put("sdkVersion", sdkVersion);
            batch.put("userKey", core.getUserName());
            batch.put("carrier", CrashCoreComponent.getMccMnc());
            batch.put("sessionId", sessionId);
            batch.put("logs", logArray);
        } catch (JSONException e) {
            CrashLogger.error("Error to make json object. exception message : " + e.getMessage());
        }
        return batch.toString();
    }
}
