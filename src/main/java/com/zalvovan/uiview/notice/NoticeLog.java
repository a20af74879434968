/*
 * Sends platform log events through LogImpl for the notice view and for SDK versions.
 * showNoticeView stores the open time in a static field, and closeNoticeView reports the
 * milliseconds elapsed since then, so the two must be called in that order. A close with no
 * earlier show reports the full current epoch milliseconds, because the stored time starts at 0.
 * Each event is passed as a category constant, a numeric type and a map of fields.
 */
package com.zalvovan.uiview.notice;

import android.annotation.SuppressLint;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Log for Notice View
 *
 */
public class NoticeLog {
	public static final int SDK_VERSION = 6;
	public static final int NOTICE = 102;

	/**
	 * Notice View show time (ms)
	 */
    private static long noticeTime = 0;

    public static void showNoticeView() {
        // Overwrites any earlier open time, so only the latest show is measured.
        noticeTime = System.currentTimeMillis();
    }

    /**
     * Send Log.
     */
    @SuppressLint("SimpleDateFormat")
	public static void closeNoticeView() {

        long curTime = System.currentTimeMillis();
        // Get Duration Time
        long remainTime = curTime - noticeTime;

        /* send log */
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("RemainTime", remainTime);
        logDesc.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(NOTICE, 13, logDesc);
    }

    /**
     * Notice Click Log
     * @param idx
     */
    public static void clickNoticeView(int idx) {

        /* send log */
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("NoticeKey", idx);
        logDesc.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(NOTICE, 14, logDesc);
    }
    
    /**
     * Logs the current game code together with the game code being launched.
     */
    public static void clickShoutCut(String gameCode) {

        /* send log */
        Map<String, Object> logDesc = new HashMap<String, Object>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("RunGameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(NOTICE, 27, logDesc);
    }

    /**
     * NewVersion
     * @param kitName
     * @param version
     */
	public static void sendNewVersion(String kitName, String version, String gameCode) {
		// Unlike the notice events, the game code here comes from the caller, not from
		// Configuration.
		Map<String, Object> logDesc = new HashMap<String, Object>();
		logDesc.put("kitName", kitName);
		logDesc.put("version", version);
		logDesc.put("gameCode", gameCode);

		LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, logDesc);
	}
}
