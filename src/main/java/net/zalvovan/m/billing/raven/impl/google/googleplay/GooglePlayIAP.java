package net.zalvovan.m.billing.raven.impl.google.googleplay;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.zalvovan.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.internal.DataManager;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnReplaceSubscriptionListener;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play 인앱 결제 (In-app Billing API v3). SDK 거래번호는 developerPayload 로 스토어 구매에 실어 보내고,
 * 남은 구매에서 다시 읽는다. 결과는 IAP 의 on* 콜백으로 전달한다.
 */
public class GooglePlayIAP implements IIAP {
	private static final String TAG = "GooglePlayIAP";
	private static final int API_VERSION = 3;
	private static final String INAPP = "inapp";
	private static final String SUBS = "subs";

	private final IInAppBillingService mService = IInAppBillingService.getInstance();
	private IAPResult mResult;

	@Override
	public String getStoreType() {
		return StoreType.GooglePlay.getType();
	}

	@Override
	public String getIapSdkVersion() {
		return IAP.getVersion();
	}

	@Override
	public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
		List<Purchase> purchases = new ArrayList<Purchase>();
		try {
			mResult = queryPurchases(context, purchases);
		} catch (Exception e) {
			mResult = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), e.toString());
		}
		IAP.onGetRemainTransactions(mResult, mResult.isSuccess() ? purchases : null);
	}

	@Override
	public void purchase(Activity activity, String purchaseData, long transactionId, OnPurchaseListener listener) {
		PurchaseImpl purchase = null;
		try {
			JSONObject data = new JSONObject(purchaseData);
			String type = "SSP".equalsIgnoreCase(data.optString("productTypeCd")) ? SUBS : INAPP;
			purchase = buy(activity, null, data.optString("productId"), type, transactionId, data.optString("applicationId"));
			if (purchase != null) {
				purchase.setPrice(data.optLong("amount") * 1000000L, data.optString("currencyUnit"));
				DataManager.saveTransaction(activity, purchase);
			}
		} catch (Exception e) {
			mResult = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), e.toString());
		}
		IAP.onPurchase(mResult, purchase);
	}

	/**
	 * 요청한 거래번호의 스토어 구매를 소모한다 (구독은 소모하지 않고 저장 목록에서만 뺀다).
	 * 모두 소모되면 소모된 구매를, 아니면 소모되지 못한 구매를 넘긴다.
	 */
	@Override
	public void consumeItems(Context context, List<Purchase> purchases, OnConsumeItemsListener listener) {
		ArrayList<Purchase> consumed = new ArrayList<Purchase>();
		ArrayList<Purchase> unconsumed = new ArrayList<Purchase>();
		int response = IInAppBillingService.RESULT_OK;
		try {
			List<Purchase> owned = new ArrayList<Purchase>();
			mResult = queryPurchases(context, owned);
			for (Purchase purchase : purchases) {
				PurchaseImpl found = null;
				for (Purchase p : owned) {
					if (p.getTransactionId() == purchase.getTransactionId()) found = (PurchaseImpl) p;
				}

				int code = IInAppBillingService.RESULT_ITEM_NOT_OWNED;
				if (found != null) {
					code = new JSONObject(found.toJSONString()).optBoolean("autoRenewing") ? IInAppBillingService.RESULT_OK
							: mService.consumePurchase(API_VERSION, context.getPackageName(), found.getPurchaseToken());
				}
				if (code == IInAppBillingService.RESULT_OK) {
					DataManager.removeTransaction(context, purchase);
					consumed.add(found);
				} else {
					Log.w(TAG, "consume failed : " + purchase.getTransactionId() + " (" + code + ")");
					unconsumed.add(found != null ? found : purchase);
					response = code;
				}
			}
			if (mResult.isSuccess() && !unconsumed.isEmpty()) mResult = new IAPResult(response, "Consume failed");
		} catch (Exception e) {
			mResult = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), e.toString());
		}
		IAP.onConsumeItems(mResult, mResult.isSuccess() ? consumed : unconsumed);
	}

	@Override
	public void replaceSubscription(Activity activity, String oldSku, String newSku, OnReplaceSubscriptionListener listener) {
		PurchaseImpl purchase = null;
		try {
			List<Purchase> owned = new ArrayList<Purchase>();
			mResult = queryPurchases(activity, owned);
			long transactionId = 0;
			for (Purchase p : owned) {
				if (p.getProductId().equals(oldSku)) transactionId = p.getTransactionId();
			}
			if (mResult.isSuccess()) {
				purchase = buy(activity, Collections.singletonList(oldSku), newSku, SUBS, transactionId, activity.getPackageName());
				if (purchase != null) DataManager.saveTransaction(activity, purchase);
			}
		} catch (Exception e) {
			mResult = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), e.toString());
		}
		IAP.onReplaceSubscription(mResult, purchase);
	}

	/**
	 * 스토어 구매 화면의 응답을 mResult 에 두고, 결제되었으면 구매 정보를 돌려준다. 사용자 취소는 PURCHASE_CANCELD.
	 */
	private PurchaseImpl buy(Activity activity, List<String> oldSkus, String sku, String type, long transactionId, String applicationId) throws JSONException {
		Bundle bought = mService.buy(API_VERSION, activity.getPackageName(), oldSkus, sku, type, String.valueOf(transactionId));
		int code = bought.getInt(IInAppBillingService.RESPONSE_CODE);
		if (code == IInAppBillingService.RESULT_OK) {
			mResult = new IAPResult(IAPResponse.RESPONSE_OK);
			return new PurchaseImpl(getStoreType(), applicationId, transactionId,
					bought.getString(IInAppBillingService.INAPP_PURCHASE_DATA), bought.getString(IInAppBillingService.INAPP_DATA_SIGNATURE));
		}
		mResult = code == IInAppBillingService.RESULT_USER_CANCELED ? new IAPResult(IAPResponse.PURCHASE_CANCELD)
				: new IAPResult(code, "Store response : " + code);
		return null;
	}

	/**
	 * 스토어가 가진 미소모 구매(inapp, subs)를 out 에 담는다. 저장된 구매가 있으면 그 정보(applicationId, 금액)를 쓴다.
	 */
	private IAPResult queryPurchases(Context context, List<Purchase> out) throws JSONException {
		for (String type : new String[] { INAPP, SUBS }) {
			Bundle owned = mService.getPurchases(API_VERSION, context.getPackageName(), type, null);
			int code = owned.getInt(IInAppBillingService.RESPONSE_CODE);
			if (code != IInAppBillingService.RESULT_OK) {
				return new IAPResult(code, "Store response : " + code);
			}

			List<String> data = owned.getStringArrayList(IInAppBillingService.INAPP_PURCHASE_DATA_LIST);
			List<String> signatures = owned.getStringArrayList(IInAppBillingService.INAPP_DATA_SIGNATURE_LIST);
			for (int i = 0; i < data.size(); i++) {
				long transactionId = 0;
				try {
					transactionId = Long.parseLong(new JSONObject(data.get(i)).optString("developerPayload"));
				} catch (NumberFormatException e) {
					Log.w(TAG, "no transactionId in developerPayload : " + data.get(i));
				}
				Purchase saved = DataManager.findTransaction(context, transactionId);
				PurchaseImpl purchase = new PurchaseImpl(getStoreType(), saved != null ? saved.getApplicationId() : context.getPackageName(),
						transactionId, data.get(i), signatures.get(i));
				if (saved != null) purchase.setPrice(saved.getAmountMicrosOnMarket(), saved.getCurrencyCodeOnMarket());
				out.add(purchase);
			}
		}
		return new IAPResult(IAPResponse.RESPONSE_OK);
	}
}
