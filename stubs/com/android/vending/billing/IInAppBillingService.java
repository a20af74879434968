/* Stand-in for Google Play's in-app billing service (IInAppBillingService of the Play Store app; outside code, not
   served by any registry), reached in-process instead of through a binder. Answers unpaid by default: every buy ends
   as cancelled by the user (RESPONSE_CODE 1) and it holds no purchases. Only a test's call to setPaid(true) lets buys
   complete; a completed buy is then owned until it is consumed. It has no signing key, so signatures are empty. */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class IInAppBillingService {
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final IInAppBillingService instance = new IInAppBillingService();

    private boolean paid = false;
    private int orders = 0;
    private final List<JSONObject> owned = new ArrayList<>();

    public static IInAppBillingService getInstance() {
        return instance;
    }

    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    /** The purchase screen's answer for sku; oldSkus are the subscriptions it replaces. */
    public synchronized Bundle buy(int apiVersion, String packageName, List<String> oldSkus, String sku, String type,
                                   String developerPayload) throws JSONException {
        Bundle bundle = new Bundle();
        if (!paid) {
            bundle.putInt(RESPONSE_CODE, RESULT_USER_CANCELED);
            return bundle;
        }
        JSONObject purchase = new JSONObject();
        purchase.put("orderId", "GPA." + System.currentTimeMillis() + "-" + (++orders));
        purchase.put("packageName", packageName);
        purchase.put("productId", sku);
        purchase.put("purchaseTime", System.currentTimeMillis());
        purchase.put("purchaseState", 0);
        purchase.put("developerPayload", developerPayload);
        purchase.put("purchaseToken", UUID.randomUUID().toString());
        if ("subs".equals(type)) purchase.put("autoRenewing", true);
        for (Iterator<JSONObject> it = owned.iterator(); oldSkus != null && it.hasNext(); ) {
            if (oldSkus.contains(it.next().optString("productId"))) it.remove();
        }
        owned.add(purchase);
        bundle.putInt(RESPONSE_CODE, RESULT_OK);
        bundle.putString(INAPP_PURCHASE_DATA, purchase.toString());
        bundle.putString(INAPP_DATA_SIGNATURE, "");
        return bundle;
    }

    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (JSONObject purchase : owned) {
            if ("subs".equals(type) == purchase.optBoolean("autoRenewing")) {
                data.add(purchase.toString());
                signatures.add("");
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt(RESPONSE_CODE, RESULT_OK);
        bundle.putStringArrayList(INAPP_PURCHASE_DATA_LIST, data);
        bundle.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
        return bundle;
    }

    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Iterator<JSONObject> it = owned.iterator(); it.hasNext(); ) {
            if (it.next().optString("purchaseToken").equals(purchaseToken)) {
                it.remove();
                return RESULT_OK;
            }
        }
        return RESULT_ITEM_NOT_OWNED;
    }
}
