/*
 * Sends a platform log recording a kit's name, version and game code, passed to LogImpl as a map
 * together with SDK_VERSION and the fixed code 1.
 */
package com.zalvovan.uiview.tos;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class TosLog {
    public static final int SDK_VERSION = 6;

    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, Object> logDesc = new HashMap<>();
        logDesc.put("kitName", kitName);
        logDesc.put("version", version);
        logDesc.put("gameCode", gameCode);
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, logDesc);
    }
}
