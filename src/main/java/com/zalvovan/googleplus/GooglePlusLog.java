/*
 * Builds key-value maps and hands each one to the shared platform log sender, tagged with a pair
 * of integer category codes. Four of the five methods stamp the configured game code into the map
 * themselves; sendNewVersion takes the game code as an argument instead. The first code passed is
 * always one of the class constants and the second either a constant or a literal, e.g.
 * sendNewVersion sends (SDK_VERSION, ACCOUNT), which is (6, 1).
 */
package com.zalvovan.googleplus;

import com.google.android.gms.games.stats.PlayerStats;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class GooglePlusLog {
    public static final int SDK_VERSION     = 6;
    public static final int ACCOUNT         = 1;
    public static final int COMMUNITY       = 101;
    public static final int GOOGLE_PLUS     = 1000;

    /**
     * Copies each PlayerStats metric into the map under its own name; playerStats must be
     * non-null, since every getter is called on it.
     */
    public static void playerStats(PlayerStats playerStats) {
        Map<String, Object> map = new HashMap<>();
        map.put("gameCode", ConfigurationImpl.getInstance().getGameCode());
        map.put("AverageSessionLength", playerStats.getAverageSessionLength());
        map.put("DaysSinceLastPlayed", playerStats.getDaysSinceLastPlayed());
        map.put("ChurnProbability", playerStats.getChurnProbability());
        map.put("NumberOfPurchases", playerStats.getNumberOfPurchases());
        map.put("NumberOfSessions", playerStats.getNumberOfSessions());
        map.put("SessionPercentile", playerStats.getSessionPercentile());
        map.put("SpendPercentile", playerStats.getSpendPercentile());
        map.put("SpendProbability", playerStats.getSpendProbability());
        map.put("HighSpenderProbability", playerStats.getHighSpenderProbability());
        map.put("TotalSpendNext28Days", playerStats.getTotalSpendNext28Days());
        LogImpl.getInstance().sendPlatformLog(GOOGLE_PLUS, ACCOUNT, map);
    }

    public static void sendNewVersion(String kitName, String version, String gameCode) {
        Map<String, Object> map = new HashMap<>();
        map.put("kitName", kitName);
        map.put("version", version);
        map.put("gameCode", gameCode);
        LogImpl.getInstance().sendPlatformLog(SDK_VERSION, ACCOUNT, map);
    }

    public static void sendGooglePlusSignInFailLog(int failedCount, String gamesID) {
        Map<String, Object> map = new HashMap<>();
        // This map uses "GameCode" with a capital G, unlike the "gameCode" key in playerStats and
        // sendNewVersion, so any receiver must match the exact casing.
        map.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
        map.put("FailureCount", failedCount);
        map.put("GoogleGamesID", gamesID);
        LogImpl.getInstance().sendPlatformLog(ACCOUNT, 444, map);
    }

    public static void getMyProfile(String channelCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
        params.put("ChannelCode", channelCode);
        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 7, params);
    }

    /**
     * Both counts go in as raw integers under PlayBuddy_CNT and UnplayBuddy_CNT, alongside the
     * game and channel codes.
     */
    public static void getBuddyList(int numPlayed, int numNotPlayed, String channelCode) {
        Map<String, Object> params = new HashMap<>();
        params.put("PlayBuddy_CNT", numPlayed);
        params.put("UnplayBuddy_CNT", numNotPlayed);
        params.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
        params.put("ChannelCode", channelCode);
        LogImpl.getInstance().sendPlatformLog(COMMUNITY, 1, params);
    }
}
