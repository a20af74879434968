/*
 * Keeps a persistent list of purchase records as a JSON array under the "transactions" key of one
 * preferences file. It offers add, remove, look-up and existence checks by transaction id. Every
 * operation reloads the whole list through loadTransactions, changes it in memory, and writes the
 * whole list back through saveTransactions. The class lock is taken around each preference read
 * and write.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.PreferencesManager;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
	public final static String SETTING_FILENAME = "Preference";
	/**
	 * Reassigned by every createPreference call; each method reads it right after assigning it.
	 */
	private static SharedPreferences preference;

	public static final String TRANSACTIONS = "transactions";

	private static void createPreference(Context context) {
		preference = PreferencesManager.create(context, SETTING_FILENAME);
	}

	/**
	 * Appends without checking for an entry with the same transaction id, so saving one purchase
	 * twice stores it twice. A missing or unparsable stored list starts a fresh one, which then
	 * replaces the stored text.
	 */
	public static void saveTransaction(Context context, Purchase purchase) {
		if (context == null)
			return;
		
		createPreference(context);
		List<Purchase> saveList = loadTransactions(context);
		if (saveList == null)
			saveList = new ArrayList<Purchase>();
		
		saveList.add(purchase);
		saveTransactions(context, saveList);
	}

	/**
	 * For each given purchase, removes only the first stored entry with the same transaction id.
	 * The break right after remove stops the for-each from going on over the changed list. Returns
	 * a copy of the last entry removed, or null if none matched. The list is written back even
	 * when nothing matched.
	 */
	public static Purchase removeTransactions(Context context, List<Purchase> purchases) {
		if (context == null)
			return null;
		
		Purchase resPurchase = null;
		createPreference(context);
		List<Purchase> saveList = loadTransactions(context);
		
		if ( (saveList == null) || (saveList.size() == 0))
			return null;

		for (Purchase purchase : purchases) {
			long tid = purchase.getTransactionId();
			for (Purchase p : saveList) {
				long saveTid = p.getTransactionId();
				if (saveTid == tid) {
					try {
						// If the JSON round trip throws, the entry is still removed and
						// resPurchase keeps its earlier value.
						resPurchase = new PurchaseImpl(PurchaseImpl.getJSONObject(p));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					saveList.remove(p);
					break;
				}
			}
		}
		saveTransactions(context, saveList);
		
		return resPurchase;
	}
	
	public static Purchase removeTransaction(Context context, Purchase purchase) {
		if (context == null)
			return null;
		
		Purchase resPurchase = null;
		createPreference(context);
		List<Purchase> saveList = loadTransactions(context);
		
		if ( (saveList == null) || (saveList.size() == 0))
			return null;

		// Matches on the origin transaction id when it is nonzero, otherwise on the purchase's own
		// id; for example, origin 0 and id 42 removes the stored entry with id 42.
		long tid = purchase.getOriginTransactionId();
		if (tid == 0)
			tid = purchase.getTransactionId();
		
		for (Purchase p : saveList) {
			long saveTid = p.getTransactionId();
			if (saveTid == tid) {
				try {
					resPurchase = new PurchaseImpl(PurchaseImpl.getJSONObject(p));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				saveList.remove(p);
				break;
			}
		}
		saveTransactions(context, saveList);
		
		return resPurchase;
	}

	/**
	 * Returns the first stored purchase with this id, as rebuilt from preferences, or null.
	 */
	public static Purchase findTransaction(Context context, long tid) {
		if (context == null)
			return null;
		
		createPreference(context);
		List<Purchase> saveList = loadTransactions(context);
		
		if ( (saveList == null) || (saveList.size() == 0))
			return null;

		for (Purchase purchase : saveList) {
			long saveTid = purchase.getTransactionId();
			if (saveTid == tid)
				return purchase;
		}

		return null;
	}
	
	/**
	 * Scans the whole list without stopping early; any match makes the result true.
	 */
	public static boolean haveTransaction(Context context, long tid) {
		boolean bHave = false;
		
		if (context == null)
			return bHave;
		
		createPreference(context);
		List<Purchase> saveList = loadTransactions(context);
		
		if ( (saveList == null) || (saveList.size() == 0))
			return bHave;

		for (Purchase purchase : saveList) {
			long saveTid = purchase.getTransactionId();
			if (saveTid == tid)
				bHave = true;
		}

		return bHave;
	}
	
	/**
	 * Entries whose JSON conversion throws are dropped silently, so the saved array can be shorter
	 * than the input; an empty list is saved as "[]".
	 */
	public static void saveTransactions(Context context, List<Purchase> purchases) {
		if ( (context == null) || (purchases == null) ) 
			return;

		JSONArray array = new JSONArray();
		for (Purchase purchase : purchases) {
			try {
				JSONObject object = PurchaseImpl.getJSONObject(purchase);
				array.put(object);
			} catch (JSONException e) {
			}
		}
		String saveList = array.toString();
		
		synchronized (DataManager.class) {
			createPreference(context);
			SharedPreferences.Editor editor = preference.edit();
			editor.putString(TRANSACTIONS, saveList);
			editor.commit();
		}
	}
	
	/**
	 * Returns null when nothing is stored or when the stored text fails to parse, since one bad
	 * element discards the whole list. Otherwise returns PurchaseImpl objects in stored order.
	 */
	public static List<Purchase> loadTransactions(Context context) {
		List<Purchase> purchases = null;
		
		String jsonStr;
		synchronized (DataManager.class) {
			createPreference(context);
			jsonStr = preference.getString(TRANSACTIONS, "");
		}
		
		if (jsonStr.length() == 0) 
			return purchases;
		
		try {
			purchases = new ArrayList<Purchase>();
			JSONArray array = new JSONArray(jsonStr);

			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				PurchaseImpl purchase = new PurchaseImpl(object);
				if (purchase != null)
					purchases.add(purchase);
			}

		} catch (JSONException e) {
			purchases = null;
		}
		return purchases;
	}
}
