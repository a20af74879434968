/*
 * Builds a map of event fields and hands it to the LogImpl singleton through sendPlatformLog,
 * together with a category code and an event number. SDK version events use category 6, community
 * actions use category 101 with event numbers 1, 3, 6, 7, 8 and 9, and deep-link events use
 * category 7777 with a map supplied by the caller. No state is kept between calls, so the methods
 * can be called in any order.
 */
package com.zalvovan.facebook;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class FacebookLog {
    /**
     * Category code shared by every community event, and each method passes its own event number
     * as the second argument.
     */
    public static final int COMMUNITY = 101;
    public static final int FACEBOOK_DEEP_LINK = 7777;
    public static final int SDK_VERSION = 6;

    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, Object> eventData = new HashMap();
        eventData.put("kitName", kitName);
        eventData.put("version", version);
        eventData.put("gameCode", gameCode);
        // This event uses lowercase keys, while the community
        // events use capitalised keys.
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, eventData);
    }

    /**
     * Event 7 carries GameCode and ChannelCode. requestInviters, deleteInviters and
     * postStatusUpdate send the same two keys and differ only in event number.
     */
    public static void requestMyProfile(String gameCode, String channelCode) {
        Map<String, Object> eventData = new HashMap();
        eventData.put("GameCode", gameCode);
        eventData.put("ChannelCode", channelCode);
        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 7, eventData);
    }

    public static void requestFriends(int alreadyPlay, int alreadyNoPlay, String gameCode, String channelCode) {
        Map<String, Object> eventData = new HashMap();
        // The counts are boxed to Integer because the map holds Object values.
        eventData.put("PlayBuddy_CNT", Integer.valueOf(alreadyPlay));
        eventData.put("UnplayBuddy_CNT", Integer.valueOf(alreadyNoPlay));
        eventData.put("GameCode", gameCode);
        eventData.put("ChannelCode", channelCode);
        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 1, eventData);
    }

    public static void inviteFriends(int inviteCount, String gameCode, String channelCode) {
        HashMap<String, Object> eventData = new HashMap();
        eventData.put("Invite_CNT", Integer.valueOf(inviteCount));
        eventData.put("GameCode", Configuration.getGameCode());
        eventData.put("ChannelCode", channelCode);
        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 6, eventData);
    }

    public static void requestInviters(String gameCode, String channelCode) {
        HashMap<String, Object> eventData = new HashMap();
        eventData.put("GameCode", gameCode);
        eventData.put("ChannelCode", channelCode);
        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 8, eventData);
    }

    public static void deleteInviters(String gameCode, String channelCode) {
        HashMap<String, Object> eventData = new HashMap();
        eventData.put("GameCode", gameCode);
        eventData.put("ChannelCode", channelCode);
        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 9, eventData);
    }

    public static void postStatusUpdate(String gameCode, String channelCode) {
        HashMap<String, Object> eventData = new HashMap();
        eventData.put("GameCode", gameCode);
        eventData.put("ChannelCode", channelCode);
        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 3, eventData);
    }

    public static void sendFacebookDeepLinkLog(Map<String, Object> eventData) {
        // The caller's map is passed on unchanged, so its keys alone decide the event's fields,
        // and no GameCode or ChannelCode is added here.
        LogImpl.getInstance().sendPlatformLog(FACEBOOK_DEEP_LINK, 1, eventData);
    }
}
