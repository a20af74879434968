package com.zalvovan.netmarblepc;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class ZalvovanPCLog {
    public static final int SDK_VERSION = 6;

    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, Object> logDesc = new HashMap<>();
        logDesc.put("kitName", kitName);
        logDesc.put("version", version);
        logDesc.put("gameCode", gameCode);
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, logDesc);
    }
}
