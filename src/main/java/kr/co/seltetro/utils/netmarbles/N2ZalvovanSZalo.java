/*
 * Pairs native callback declarations, each taking a success flag, a string payload and an int
 * error code, with static Java entry points that take message, image, friend-list and key strings.
 */
package kr.co.seltetro.utils.netmarbles;

public class N2ZalvovanSZalo {
	public static native void nativeZaloMyInfo(boolean aResult, String aZaloId, int aErrCode);
	
	public static void JgetZaloMyInfo(){

	}
	
	/**
	 * The string argument is named as a JSON friend list, and nativeZaloInvite declares the same
	 * three parameters.
	 */
	public static native void nativeZaloFriendList(boolean aResult, String aJsonFriendList, int aErrCode);
	
	/**
	 * pos, count and type arrive as strings, not numbers.
	 */
	public static void JgetZaloFriendList(String pos, String count, String type){

	}
	
	
	public static native void nativeZaloInvite(boolean aResult, String aJsonFriendList, int aErrCode);
	
	public static void JZaloInviteFriends(String message, String title, String type){

	}
	
	public static void JsendZaloMessage(String message, String imgPath, String zaloSecretKey, String type){

	}

	public static void JsendZaloFeed(String message, String imgPath, String zaloSecretKey){

	}

	public static void JsendZaloInviteWithFriendList(String handleType, String message, String imgPath, String friendList, String zaloSecretKey){

	}

	public static void JsendZaloMessageWithFriendList(String handleType, String message, String imgPath, String url, String friendList, String zaloSecretKey){
 	}

	public static void JsendZaloFeedModel(String handleType, String urlShare, String messageContext, String urlImage, String title, String description){

	}
}
