/*
 * Static entry points that each wrap their work in a Runnable and post it to the UI thread through
 * the shared N2ZalvovanSCommon instance. Every parameter is declared final so the anonymous
 * Runnable can capture it. nativeVNGWallet is a native method that takes a single int result.
 */
package kr.co.seltetro.utils.netmarbles;

public class N2ZalvovanSVNG {
	public static void JvngWallet(final String userId, final String serverId, final String itemId, final String appTransactionId, final String addInfo, final String itemAmount, final String aosItemDisplayname,final String iosSecretKey,final String iosPPrivateKey){
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
			}
		});
	}
	
	public static void JvngCustomerSupport(final String roleName, final String level, final String guild, final String content, final String serverID){
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {

			}
		});
	}

	public static void JvngWebview(final String url){
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {

			}
		});
	}
	
	/**
	 * This five-string overload of JvngWebview has the same parameter list as JvngCustomerSupport.
	 */
	public static void JvngWebview(final String roleName, final String level, final String guild, final String content, final String serverID){
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {

			}
		});
	}
	
	public static native void nativeVNGWallet(int aResult);
}
