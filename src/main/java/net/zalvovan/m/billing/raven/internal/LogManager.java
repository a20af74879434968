/*
 * Sends platform log entries through LogImpl for SDK version reports and for purchase request,
 * purchase response, remaining-transaction and consume events. Failed results also go to an
 * optional CrashReporter class, found by reflection. A version log is sent at most once per kit
 * name per process, tracked in isSent, and is skipped across runs when the version stored in
 * preferences matches. Purchase-based entries get their shared market fields from setPurchaseData.
 * Each IAP entry also carries the game code from ConfigurationImpl.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;

import com.zalvovan.Log;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.PreferencesManager;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.PurchaseData;

import org.json.JSONException;
import org.json.JSONObject;

public class LogManager {
	private static final String TAG = "LogManager";
	/**
	 * Null means not yet chosen; getUrl fills it from the dev-zone check on first use, and setUrl
	 * can override or reset it.
	 */
	private static String NMSLOG_HOST = null;
	
	private static final String VERSION_STORE_NAME = "iapversions";
	/**
	 * Kit names already handled in this process, whether sent or found unchanged; never cleared.
	 */
	private static Map<String,Boolean> isSent = new HashMap<String,Boolean>();
	private static boolean isUsed = false;
	
	/**
	 * Log id and detail ids passed to sendPlatformLog: IAP events share NMS_LOG_IAP_ID with one
	 * detail id per event kind, and version reports use the version pair.
	 */
	private static final int NMS_LOG_IAP_ID = 500;
	private static final int NMS_LOG_VERSION_ID = 6;
	private static final int NMS_DETAIL_ID__PURCHASE_REQUEST = 30;
	private static final int NMS_DETAIL_ID__PURCHASE_RESPONSE = 31;
	private static final int NMS_DETAIL_ID__REMAIN = 40;
	private static final int NMS_DETAIL_ID__CONSUME = 50;
	private static final int NMS_DETAIL_ID__VERSION = 1;

	/**
	 * Once chosen, the host is cached, so a later dev-zone change has no effect unless
	 * setUrl(null) resets it first.
	 */
	private static String getUrl() {
		if (NMSLOG_HOST == null) {
			if (Utility.isDevZone())
				NMSLOG_HOST = "http://dev-platformlog.example/";
			else
				NMSLOG_HOST = "http://platformlog.example/";
		}
		Log.d(TAG, "NMSLOG_HOST : " + NMSLOG_HOST);
		return NMSLOG_HOST;
	}

	public static void setUrl(String host) {
		NMSLOG_HOST = host;
	}

	public static void setUsed(boolean isUsed) {
		LogManager.isUsed = isUsed;
	}

	/**
	 * The stored version is compared ignoring case; for example, stored "1.2.0" and version
	 * "1.2.0" marks the kit as sent and returns without logging. A read failure is printed and
	 * treated as no stored version, so the log is sent. The preference is updated after sending,
	 * so the next run compares against this version. scope is sent under the "gameCode" key.
	 */
	public static void sendVersionLog(Context context, String kitName, String version, String scope) {
		if ((isSent.containsKey(kitName)) ||
				(context == null)) {
			return;
		}
		
		try {
			String sentVersion = PreferencesManager.read(context, VERSION_STORE_NAME, kitName);
			if (sentVersion != null) {
				if (sentVersion.equalsIgnoreCase(version)) {
					Log.d(TAG, "sdk version not changed : " + kitName + " > " + version);
					isSent.put(kitName, true);
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Map<String, Object> version_log = new HashMap<String, Object>();
		version_log.put("kitName", kitName);
		version_log.put("version", version);
		version_log.put("gameCode", scope);
		
		LogImpl.getInstance().sendPlatformLog(NMS_LOG_VERSION_ID, NMS_DETAIL_ID__VERSION, version_log);
		Log.d(TAG, "version stored : " + kitName + " > " + version);
		PreferencesManager.update(context, VERSION_STORE_NAME, kitName, version);
		isSent.put(kitName, true);
	}
	
	/**
	 * Calls the static method reportPlatformLog(apiId, "IAP_DOMAIN", resultCode, resultMsg). Any
	 * failure, including the class being absent, is swallowed.
	 */
	public static void sendCrashreportPlatformLog(String apiId, int resultCode, String resultMsg)
    {
		try {
			// CrashReporter is optional, so it is looked up by reflection
			Class<?> clsCrashReporter= Class.forName("net.zalvovan.crash.CrashReporter");
			Method crashMethod = clsCrashReporter.getDeclaredMethod("reportPlatformLog", String.class, String.class, Integer.TYPE, String.class );
			crashMethod.invoke(null, apiId, "IAP_DOMAIN", resultCode, resultMsg);
		   
		} catch (Exception e) {
		}
    }
	
	/**
	 * purchase must be non-null. Its JSON text is parsed again to pick currencyUnit, amount and
	 * productTypeCd. If a key is missing, JSONException stops filling the map, but the partly
	 * filled map is still sent.
	 */
	public static void sendPurchaseRequestLog(Context context, PurchaseData purchase) {
		if(context == null) {
			return;
		}
		
        Map<String, Object> purchase_log = new HashMap<String, Object>();
        
        Log.d(TAG, purchase.toJSONString());
        JSONObject jsonObj = null; 
        
        try {
			jsonObj = new JSONObject(purchase.toJSONString());
			if(jsonObj == null){
				return;
			}
			purchase_log.put("payOrderNo",      ""+purchase.getTransactionId());
			purchase_log.put("marketProductCode",      purchase.getProductId());
			
	        purchase_log.put("payCurrency",      jsonObj.get("currencyUnit"));
	        purchase_log.put("payAmount",      jsonObj.get("amount"));
	        purchase_log.put("productType",      jsonObj.get("productTypeCd"));
	        purchase_log.put("GameCode",      ConfigurationImpl.getInstance().getGameCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		LogImpl.getInstance().sendPlatformLog(NMS_LOG_IAP_ID, NMS_DETAIL_ID__PURCHASE_REQUEST, purchase_log);
	}
	
	/**
	 * result must be non-null; a null purchase is logged with blank fields through
	 * setPurchaseData. A failed result is also passed to the crash reporter under the "purchase"
	 * api id.
	 */
	public static void sendPurchaseResponseLog(Context context, IAPResult result, Purchase purchase) {
		if(context == null) {
			return;
		}
		
       Map<String, Object> purchase_log = new HashMap<String, Object>();
       
       purchase_log.put("resultCode",      result.getResponse());
       purchase_log.put("resultMessage",      result.getMessage());
       purchase_log.put("GameCode",      ConfigurationImpl.getInstance().getGameCode());
       
       purchase_log = setPurchaseData(context, purchase_log, purchase);
       
       LogImpl.getInstance().sendPlatformLog(NMS_LOG_IAP_ID, NMS_DETAIL_ID__PURCHASE_RESPONSE, purchase_log);
       
       if(result.isSuccess() == false) {
    	   sendCrashreportPlatformLog("purchase", result.getResponse(), result.getMessage());
       }
	}

	/**
	 * context is not null-checked here, and setPurchaseData does not read it. On success, one log
	 * goes out per purchase, and a null or empty list sends nothing. On failure, only the crash
	 * reporter is called.
	 */
	public static void sendGetRemainLog(final Context context, final IAPResult result, final List<Purchase> purchases) {
		if(result.isSuccess()) {
			if (purchases != null && purchases.size() > 0) {
				Runnable sendRemainLogTask = new Runnable() {
					@Override
					public void run() {
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
						for (Purchase purchase : purchases) {
							Map<String, Object> remainLog = new HashMap<String, Object>();

							remainLog.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
							remainLog = setPurchaseData(context, remainLog, purchase);
							LogImpl.getInstance().sendPlatformLog(NMS_LOG_IAP_ID, NMS_DETAIL_ID__REMAIN, remainLog);
						}
					}
				};
				// run() is called directly, so the logs are sent on the calling thread before this
				// method returns.
				sendRemainLogTask.run();
			}
		} else {
			try {
		    	// CrashReporter is optional, so it is looked up by reflection
		    	Class<?> clsCrashReporter= Class.forName("net.zalvovan.crash.CrashReporter");
		    	Method crashMethod = clsCrashReporter.getDeclaredMethod("reportPlatformLog", String.class, String.class, Integer.TYPE, String.class );
		    	crashMethod.invoke(null, "getRemainTransactions", "IAP_DOMAIN", result.getResponse(), result.getMessage());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Same flow as sendGetRemainLog with the consume detail id, except that it returns early on a
	 * null context.
	 */
	public static void sendConsumeLog(final Context context, final IAPResult result, final List<Purchase> purchases) {
		if(context == null) {
			return;
		}
		if(result.isSuccess()) {
			if (purchases != null && purchases.size() > 0) {
				Runnable sendConsumeLogTask = new Runnable() {
					@Override
					public void run() {
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
						for (Purchase purchase : purchases) {
							Map<String, Object> consumeLog = new HashMap<String, Object>();

							consumeLog.put("GameCode", ConfigurationImpl.getInstance().getGameCode());
							consumeLog = setPurchaseData(context, consumeLog, purchase);
							LogImpl.getInstance().sendPlatformLog(NMS_LOG_IAP_ID, NMS_DETAIL_ID__CONSUME, consumeLog);
						}
					}
				};
				sendConsumeLogTask.run();
			}
		} else {
			try {
			// CrashReporter is optional, so it is looked up by reflection
			Class<?> clsCrashReporter= Class.forName("net.zalvovan.crash.CrashReporter");
			Method crashMethod = clsCrashReporter.getDeclaredMethod("reportPlatformLog", String.class, String.class, Integer.TYPE, String.class );
			crashMethod.invoke(null, "getRemainTransactions", "IAP_DOMAIN", result.getResponse(), result.getMessage());
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Adds the shared market fields to data and returns the same map. A null purchase is replaced
	 * by a blank PurchaseImpl for the current store type, so the keys are always present.
	 * payOrderNo holds the transaction id as a string; for example, 123 becomes "123".
	 */
	private static Map<String, Object> setPurchaseData(Context context, Map<String, Object> data, Purchase purchase) {
		if(purchase == null) {
			
			Log.i(TAG, "purchase is null");
			purchase = new PurchaseImpl(IAP.getStoreType(), "", 0, "", "");
		}else {
			Log.i(TAG,purchase.toJSONString());
		}
		data.put("payOrderNo", ""+purchase.getTransactionId());
		data.put("marketOrderNo", purchase.getTransactionIdOnMarket());
		data.put("marketProductCode", purchase.getProductId());
		data.put("marketName", purchase.getStoreType());
		data.put("marketAmountMicros", purchase.getAmountMicrosOnMarket());
		data.put("marketCurrency", purchase.getCurrencyCodeOnMarket());
		return data;
	}
}
