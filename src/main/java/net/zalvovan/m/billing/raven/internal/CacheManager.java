/*
 * Caches a SKU list for each store type in shared preferences. saveSkuList wraps the given JSON
 * array text in an object under the "list" key and stores it under "skulist". loadSkuList and
 * isSkuList read it back through loadSkuArray. The preference read or write runs inside the class
 * lock, and JSON parsing runs outside it.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.helper.PreferencesManager;
import net.zalvovan.m.billing.raven.refer.IAPSku;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheManager {
	public final static String TAG = "CacheManager";
	
	public static final String SKULIST = "skulist";
	public static final String LIST = "list";
	
	private static SharedPreferences createPreference(Context context, String storeType) {
		return PreferencesManager.create(context, storeType);
	}
	
	/**
	 * Returns null when nothing is stored for this store type, or when the stored text has no
	 * parsable "list" array, so callers treat a corrupt cache like a missing one.
	 */
	private static JSONArray loadSkuArray(Context context, String storeType) {
		JSONArray array = null;
		String jsonStr;
		synchronized (CacheManager.class) {
			SharedPreferences pre = createPreference(context, storeType);
			jsonStr = pre.getString(SKULIST, "");
		}
		
		if (jsonStr.length() != 0) {
			try {
				JSONObject object = new JSONObject(jsonStr);
				array = object.getJSONArray(LIST);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return array;
	}
	
	/**
	 * Null arguments are ignored. skulist must parse as a JSON array, otherwise nothing is written
	 * and any earlier cache stays; for example "[]" is stored as {"list":[]}.
	 */
	public static void saveSkuList(Context context, String storeType, String skulist) {
		if ((context == null) || (skulist == null))
			return;
		
		JSONObject object = new JSONObject();
		try {
			object.put(LIST, new JSONArray(skulist));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		
		String saveList = object.toString();
		synchronized (CacheManager.class) {
			SharedPreferences pre = createPreference(context, storeType);
            SharedPreferences.Editor editor = pre.edit();
            editor.putString(SKULIST, saveList);
            // commit writes synchronously, so the value is persisted before the lock is released.
            editor.commit();
		}
	}
	
	/**
	 * Gives an empty list when no cache exists and null when reading any element throws
	 * JSONException, so callers must handle both results.
	 */
	public static List<IAPSku> loadSkuList(Context context, String storeType) {
		List<IAPSku> list = null;
		
		try {
			list = new ArrayList<IAPSku>();
			JSONArray array = loadSkuArray(context, storeType);
			
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject skuObj = array.getJSONObject(i);
					IAPSku sku = new IAPSku(skuObj);
					list.add(sku);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}
		
		return list;
	}

	/**
	 * True whenever a parsable list is stored, even an empty one; no IAPSku objects are built.
	 */
	public static boolean isSkuList(Context context, String storeType) {
		JSONArray array = loadSkuArray(context, storeType);
		if (array != null) {
			return true;
		} else {
			return false;
		}
	}
}
