/*
 * Builds event payloads as string-keyed maps and hands them to LogImpl under a category code from
 * the constants below, plus a detail number fixed in each method. For example, ACCOUNT is sent
 * with 2 for sign-in, 8 for connect and 9 for disconnect. Most payloads carry GameCode from
 * Configuration. The static popupTime links showPopupView to closePopupView so the close event can
 * report how long the popup was shown. receivedPushExecute calls savePlatformLog with a Context
 * instead of sendPlatformLog, and the attribution methods build their payload inside the
 * advertising-ID callback.
 */
package com.zalvovan.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;
import com.zalvovan.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class ZalvovanLog {

    public static final String TAG = "ZalvovanLog";

    /**
     * Category codes passed as the first argument to sendPlatformLog; each method adds its own
     * detail number as the second argument.
     */
    public static final int ACCOUNT = 1;
    public static final int GAME_START = 3;
    public static final int APP_STATUS = 4;
    public static final int SDK_VERSION = 6;
    public static final int COMMUNITY = 101;
    public static final int PROMOTION = 102;
    public static final int PUSH = 103;
    public static final int ATTRIBUTION = 104;
    public static final int Latency = 201;
    public static final int FACEBOOK_DEEP_LINK = 7777;

    /**
     * ChannelCode is the Integer 100 here, and the game code comes from the ConfigurationImpl
     * instance rather than the static Configuration call used elsewhere.
     */
    public static void signIn(Context context) {

        Map<String, Object> logDesc = new HashMap<>();
        logDesc.put("ChannelCode", 100);
        logDesc.put("GameCode", ConfigurationImpl.getInstance().getGameCode());

        LogImpl.getInstance().sendPlatformLog(ACCOUNT, 2, logDesc);
    }

    /**
     * Sends the same three keys as disconnecToChannel; only the detail number differs (8 here, 9
     * there).
     */
    public static void connectToChannel(String channelCode, String channelID) {
        Map<String, Object> logDesc = new HashMap<>();
        logDesc.put("ActionChannelType", channelCode);
        logDesc.put("ActionChannelUserId", channelID);
        logDesc.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(ACCOUNT, 8, logDesc);
    }

    public static void disconnecToChannel(String channelCode, String channelID) {
        Map<String, Object> logDesc = new HashMap<>();
        logDesc.put("ActionChannelType", channelCode);
        logDesc.put("ActionChannelUserId", channelID);
        logDesc.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(ACCOUNT, 9, logDesc);
    }

    public static void gameStart() {
        Map<String, Object> logDesc = new HashMap<>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("ChannelCode", 100);

        LogImpl.getInstance().sendPlatformLog(GAME_START, 1, logDesc);
    }

    /**
     * APP_STATUS uses detail 1 for background and detail 2 for foreground, each with only
     * GameCode.
     */
    public static void backGround() {
        Map<String, Object> logDesc = new HashMap<>();
        logDesc.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(APP_STATUS, 1, logDesc);
    }

    public static void foreGround() {
        Map<String, Object> logDesc = new HashMap<>();
        logDesc.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(APP_STATUS, 2, logDesc);
    }

    /**
     * The keys here are lower-case, and the game code comes from the argument, not from
     * Configuration.
     */
    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, Object> logDesc = new HashMap<>();
        logDesc.put("kitName", kitName);
        logDesc.put("version", version);
        logDesc.put("gameCode", gameCode);

        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, logDesc);
    }

    /**
     * The COMMUNITY details are 1 for the buddy list, 3 for a story post, 6 for the invite list, 7
     * for the profile, 8 for the inviter list and 9 for deleting inviters.
     */
    public static void getBuddyList(int playedBuddyCount, int unplayedBuddyCount, String channelCode) {
        Map<String, Object> logDesc = new HashMap<>();
        logDesc.put("PlayBuddy_CNT", playedBuddyCount);
        logDesc.put("UnplayBuddy_CNT", unplayedBuddyCount);
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("ChannelCode", channelCode);

        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 1, logDesc);
    }

    public static void postStory(String channelCode) {
        Map<String, Object> logDesc = new HashMap<>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("ChannelCode", channelCode);

        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 3, logDesc);
    }

    public static void getInviteList(String channelCode, int count) {
        Map<String, Object> logDesc = new HashMap<>();
        logDesc.put("Invite_CNT", count);
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("ChannelCode", channelCode);

        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 6, logDesc);
    }

    public static void getMyProfile(String channelCode) {
        Map<String, Object> logDesc = new HashMap<>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("ChannelCode", channelCode);

        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 7, logDesc);
    }

    public static void getInviterList(String channelCode) {
        Map<String, Object> logDesc = new HashMap<>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("ChannelCode", channelCode);

        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 8, logDesc);
    }

    public static void deleteInviters(String channelCode) {
        Map<String, Object> logDesc = new HashMap<>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("ChannelCode", channelCode);

        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 9, logDesc);
    }

    /**
     * One shared start time in epoch milliseconds; a second showPopupView call overwrites the
     * first, and it stays 0 until the first call.
     */
    private static long popupTime = 0;

    public static void showPopupView() {
        popupTime = System.currentTimeMillis();
    }

    @SuppressLint("SimpleDateFormat")
    public static void closePopupView(int location, int key, int crossSegmentId, long historyId, long segmentId) {

        long curTime = System.currentTimeMillis();
        long remainTime = curTime - popupTime;

        Map<String, Object> logDesc = new HashMap<>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("RemainTime", remainTime);
        logDesc.put("Location", location);
        logDesc.put("PopupKey", key);
        logDesc.put("CrossSegmentId", crossSegmentId);
        logDesc.put("HistoryId", historyId);
        logDesc.put("SegmentId", segmentId);

        LogImpl.getInstance().sendPlatformLog(PROMOTION, 15, logDesc);
    }

    /**
     * Sends PROMOTION detail 16 with the same keys as the close event, minus RemainTime.
     */
    public static void clickPopupView(int location, int key, int crossSegmentId, long historyId, long segmentId) {
        Map<String, Object> logDesc = new HashMap<>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("Location", location);
        logDesc.put("PopupKey", key);
        logDesc.put("CrossSegmentId", crossSegmentId);
        logDesc.put("HistoryId", historyId);
        logDesc.put("SegmentId", segmentId);

        LogImpl.getInstance().sendPlatformLog(PROMOTION, 16, logDesc);
    }

    /**
     * PUSH details are 1 for an update, 2 for a send, 3 for a receive and 4 for an executed
     * received push.
     */
    public static void updatePush() {
        Map<String, Object> logDesc = new HashMap<>();
        logDesc.put("GameCode", Configuration.getGameCode());

        LogImpl.getInstance().sendPlatformLog(PUSH, 1, logDesc);
    }

    public static void sendPush(String receiverId) {
        Map<String, Object> logDesc = new HashMap<>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("ReceiverId", receiverId);

        LogImpl.getInstance().sendPlatformLog(PUSH, 2, logDesc);
    }

    public static void receivePush(String senderId, int pushType, int crossSegmentId, long historyId, long segmentId) {
        Map<String, Object> logDesc = new HashMap<>();
        logDesc.put("GameCode", Configuration.getGameCode());
        // A digits-only sender ID is sent as a Long, so "12345" becomes 12345L; an empty, null or
        // non-numeric value is sent unchanged. A digit string beyond the Long range makes
        // Long.valueOf throw.
        if (!TextUtils.isEmpty(senderId) && TextUtils.isDigitsOnly(senderId)) {
            logDesc.put("SenderId", Long.valueOf(senderId));
        } else {
            logDesc.put("SenderId", senderId);
        }

        logDesc.put("PushType", pushType);
        logDesc.put("CrossSegmentId", crossSegmentId);
        logDesc.put("HistoryId", historyId);
        logDesc.put("SegmentId", segmentId);

        LogImpl.getInstance().sendPlatformLog(PUSH, 3, logDesc);
    }

    /**
     * Takes the game code from the argument and stores the event through savePlatformLog with the
     * given Context; SenderId gets the same numeric handling as receivePush.
     */
    public static void receivedPushExecute(Context context, String gameCode, String senderId, long crossSegmentId, long historyId, long segmentId) {
        Map<String, Object> logDesc = new HashMap<>();
        logDesc.put("GameCode", gameCode);
        if (!TextUtils.isEmpty(senderId) && TextUtils.isDigitsOnly(senderId)) {
            logDesc.put("SenderId", Long.valueOf(senderId));
        } else {
            logDesc.put("SenderId", senderId);
        }
        logDesc.put("CrossSegmentId", crossSegmentId);
        logDesc.put("HistoryId", historyId);
        logDesc.put("SegmentId", segmentId);

        LogImpl.getInstance().savePlatformLog(context, PUSH, 4, logDesc);
    }

    /**
     * Removes any "Type" key from the caller's own map and passes type as the detail number
     * instead; a null map throws.
     */
    public static void sendLatency(int type, Map<String, Object> logDesc) {
        if (logDesc.containsKey("Type")) {
            logDesc.remove("Type");
        }
        LogImpl.getInstance().sendPlatformLog(Latency, type, logDesc);
    }

    /**
     * Passes the caller's map through unchanged under detail 1.
     */
    public static void sendFacebookDeepLinkLog(Map<String, Object> logDesc) {
        int detailID = 1;
        LogImpl.getInstance().sendPlatformLog(FACEBOOK_DEEP_LINK, detailID, logDesc);
    }

    /**
     * ACCOUNT detail 20 sets a world and detail 21 removes one; both send GameCode and WorldId.
     */
    public static void sendSetWorldLog(String worldID) {
        Map<String, Object> logDesc = new HashMap<>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("WorldId", worldID);
        LogImpl.getInstance().sendPlatformLog(ACCOUNT, 20, logDesc);
    }

    public static void sendRemoveWorldLog(String worldID) {
        Map<String, Object> logDesc = new HashMap<>();
        logDesc.put("GameCode", Configuration.getGameCode());
        logDesc.put("WorldId", worldID);
        LogImpl.getInstance().sendPlatformLog(ACCOUNT, 21, logDesc);
    }

    /**
     * ADKey is left out when adKey is 0, which launch relies on. DeviceKey comes from the Android
     * ID, and PlatformADID comes from the return value of getAdvertisingId called with no
     * callback.
     */
    private static Map<String, Object> makeAttributionLog(Context context, int adKey, String targetGameCode, String playerID) {
        Map<String, Object> logDesc = new HashMap<>();
        logDesc.put("GameCode", Configuration.getGameCode());
        if (adKey != 0)
            logDesc.put("ADKey", adKey);
        logDesc.put("TargetGameCode", targetGameCode);
        logDesc.put("UserID", playerID);
        logDesc.put("DeviceKey", Utils.getAndroidID(context));
        logDesc.put("PlatformADID", Utils.getAdvertisingId(context, null));
        return logDesc;
    }

    /**
     * Sends ATTRIBUTION detail 1 from inside the advertising-ID callback; install uses detail 3.
     */
    public static synchronized void impression(final Context context, final int adKey, final String targetGameCode, final String playerID) {
        Utils.getAdvertisingId(context, new Utils.AdvertisingIdCallback() {
            @Override
            public void onReceived(String advertisingId) {
                Map<String, Object> logDesc = makeAttributionLog(context, adKey, targetGameCode, playerID);
                LogImpl.getInstance().sendPlatformLog(ATTRIBUTION, 1, logDesc);
            }
        });
    }

    public static void install(final Context context, final int adKey, final String targetGameCode, final String playerID) {
        Utils.getAdvertisingId(context, new Utils.AdvertisingIdCallback() {
            @Override
            public void onReceived(String advertisingId) {
                Map<String, Object> logDesc = makeAttributionLog(context, adKey, targetGameCode, playerID);
                LogImpl.getInstance().sendPlatformLog(ATTRIBUTION, 3, logDesc);
            }
        });
    }

    /**
     * Passes 0 as adKey, so the launch payload (ATTRIBUTION detail 4) has no ADKey entry.
     */
    public static void launch(final Context context, final String targetGameCode, final String playerID) {
        Utils.getAdvertisingId(context, new Utils.AdvertisingIdCallback() {
            @Override
            public void onReceived(String advertisingId) {
                Map<String, Object> logDesc = makeAttributionLog(context, 0, targetGameCode, playerID);
                LogImpl.getInstance().sendPlatformLog(ATTRIBUTION, 4, logDesc);
            }
        });
    }
}
