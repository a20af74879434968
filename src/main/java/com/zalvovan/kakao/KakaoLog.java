/*
 * Each method builds a small key/value map for one tracked event and passes it to LogImpl's
 * platform log with a category code and an event number. SDK_VERSION with 1 reports a new kit
 * version. COMMUNITY with 2, 3 and 7 reports a sent message, a story post and a profile request.
 * requestFriends also uses COMMUNITY with event number 1.
 */
package com.zalvovan.kakao;

import com.zalvovan.Configuration;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class KakaoLog
{
	/**
	 * This category is shared by the four community methods, which differ only in the event number
	 * passed with it.
	 */
	public static final int COMMUNITY = 101;
	public static final int SDK_VERSION = 6;
	
	
	/**
	 * The keys here start lowercase, unlike the capitalized community keys. The game code comes
	 * from the caller, not from configuration.
	 */
	public static void sendNewVersion(String kitName, String version, String gameCode)
	{
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("kitName", kitName);
		data.put("version", version);
		data.put("gameCode", gameCode);
		LogImpl.getInstance().sendPlatformLog(SDK_VERSION, 1, data);
	}
	
	/**
	 * Both counts are stored as boxed Integers. The game code comes from the static Configuration
	 * accessor rather than ConfigurationImpl.
	 */
	public static void requestFriends(String channelCode, int playedBuddyCount, int unplayedBuddyCount)
	{
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("GameCode", Configuration.getGameCode());
		data.put("ChannelCode", channelCode);
		data.put("PlayBuddy_CNT", playedBuddyCount);
		data.put("UnplayBuddy_CNT", unplayedBuddyCount);
		LogImpl.getInstance().sendPlatformLog(COMMUNITY, 1, data);
	}
	
	public static void sendMessage(String channelCode, String receiverId)
	{
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
		data.put("ChannelCode", channelCode);
		data.put("ReceiverId", receiverId);
		LogImpl.getInstance().sendPlatformLog(COMMUNITY, 2, data);
	}
	
	public static void postStory(String channelCode)
	{
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
		data.put("ChannelCode", channelCode);
		LogImpl.getInstance().sendPlatformLog(COMMUNITY, 3, data);
	}
	
	public static void requestMyProfile(String channelCode)
	{
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
		data.put("ChannelCode", channelCode);
		LogImpl.getInstance().sendPlatformLog(COMMUNITY, 7, data);
	}
}
