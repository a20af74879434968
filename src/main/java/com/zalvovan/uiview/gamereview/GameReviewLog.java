/*
 * Sends game-review platform log events through LogImpl, each as a type, a numeric tag and a field
 * map. The review events use type GAMEREVIEW with tags 19 to 23 and read the game code from
 * Configuration. sendNewVersion uses type SDK_VERSION with tag 1 and takes the game code as a
 * parameter.
 */
package com.zalvovan.uiview.gamereview;

import com.zalvovan.Configuration;
import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class GameReviewLog {
	public final static int SDK_VERSION = 6;
	public final static int GAMEREVIEW = 102;
	
	private static void sendLog(int type, int tag, Map<String, Object> logDesc) {
		LogImpl.getInstance().sendPlatformLog(type, tag, logDesc);
	}
	
	public static void clickReviewButton(int ClickButton){
		Map<String, Object> logDesc = new HashMap<String, Object>();
		logDesc.put("GameCode", Configuration.getGameCode());
		// The button number is stored as given, boxed as an Integer.
		logDesc.put("ClickButton", ClickButton);
		sendLog(GAMEREVIEW, 20, logDesc);
	}
	
	public static void showGoodReviewViewSuccess(){
		Map<String, Object> logDesc = new HashMap<String, Object>();
		logDesc.put("GameCode", Configuration.getGameCode());
		sendLog(GAMEREVIEW, 21, logDesc);
	}
	
	public static void showReviewView(){
		Map<String, Object> logDesc = new HashMap<String, Object>();
		logDesc.put("GameCode", Configuration.getGameCode());
		sendLog(GAMEREVIEW, 19, logDesc);
	}
	
	public static void rewardSuccess(String rewardCode){
		Map<String, Object> logDesc = new HashMap<String, Object>();
		logDesc.put("GameCode", Configuration.getGameCode());
		logDesc.put("RewardCode", rewardCode);
		sendLog(GAMEREVIEW, 22, logDesc);
	}

	public static void rewardFail(){
		Map<String, Object> logDesc = new HashMap<String, Object>();
		logDesc.put("GameCode", Configuration.getGameCode());
		sendLog(GAMEREVIEW, 23, logDesc);
	}
	
	public static void sendNewVersion(String kitName, String newVersion, String gameCode) {
		Map<String, Object> logDesc = new HashMap<String, Object>();
		// These field names are lowercase ("gameCode"), unlike the "GameCode" key in the review
		// events.
		logDesc.put("kitName", kitName);
		logDesc.put("version", newVersion);
		logDesc.put("gameCode", gameCode);
		sendLog(SDK_VERSION, 1, logDesc);
	}
}
