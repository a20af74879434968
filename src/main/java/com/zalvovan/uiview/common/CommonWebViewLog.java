/*
 * Sends one platform log entry carrying a kit name, version and game code through the shared
 * LogImpl instance, tagged with SDK_VERSION and a fixed type value of 1.
 */
package com.zalvovan.uiview.common;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class CommonWebViewLog {

    public final static int SDK_VERSION = 6;

    public static void sendNewVersion(String kitName,
                                      String version,
                                      String gameCode) {
        Map<String, Object> logDesc = new HashMap<>();
        logDesc.put("kitName", kitName);
        logDesc.put("version", version);
        logDesc.put("gameCode", gameCode);
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, logDesc);
    }
}
