/*
 * Reports a kit's name, version and game code as one platform log entry: the three values go into
 * a map sent through the shared LogImpl with id 6 and action 1.
 */
package com.zalvovan.log.impl;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class CommonVersionLog {
    public static final int SDK_VERSION = 6;

    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("kitName", kitName);
        logDesc.put("version", version);
        logDesc.put("gameCode", gameCode);
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, logDesc);
    }
}
