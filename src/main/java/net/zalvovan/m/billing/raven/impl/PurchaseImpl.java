package net.zalvovan.m.billing.raven.impl;

import net.zalvovan.m.billing.raven.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 스토어가 준 구매 정보(purchaseData, signature)와 SDK 거래번호를 담는다.
 */
public class PurchaseImpl implements Purchase {
	private String storeType = "";
	private String applicationId = "";
	private long transactionId = 0;
	private long originTransactionId = 0;
	private String purchaseData = "";
	private String signature = "";
	private String orderId = "";
	private String productId = "";
	private String purchaseToken = "";
	private long amountMicros = 0;
	private String currencyCode = "";
	private String expiryTimeMillis = "";
	private int paymentState = -1;

	public PurchaseImpl() {
	}

	public PurchaseImpl(String storeType, String applicationId, long transactionId, String purchaseData, String signature) {
		this.storeType = storeType;
		this.applicationId = applicationId;
		this.transactionId = transactionId;
		this.purchaseData = purchaseData;
		this.signature = signature;

		try {
			JSONObject data = new JSONObject(purchaseData);
			orderId = data.optString("orderId");
			productId = data.optString("productId");
			purchaseToken = data.optString("purchaseToken");
		} catch (Exception e) {
		}
	}

	public PurchaseImpl(JSONObject object) throws JSONException {
		this(object.getString("storeType"), object.optString("applicationId"), object.getLong("transactionId"),
				object.optString("purchaseData"), object.optString("signature"));
		originTransactionId = object.optLong("originTransactionId");
		amountMicros = object.optLong("amountMicros");
		currencyCode = object.optString("currencyCode");
	}

	public static JSONObject getJSONObject(Purchase purchase) throws JSONException {
		JSONObject object = new JSONObject();
		object.put("storeType", purchase.getStoreType());
		object.put("applicationId", purchase.getApplicationId());
		object.put("transactionId", purchase.getTransactionId());
		object.put("originTransactionId", purchase.getOriginTransactionId());
		object.put("purchaseData", purchase.toJSONString());
		object.put("signature", purchase.getSignature());
		object.put("amountMicros", purchase.getAmountMicrosOnMarket());
		object.put("currencyCode", purchase.getCurrencyCodeOnMarket());
		return object;
	}

	public String getStoreType() { return storeType; }
	public String getApplicationId() { return applicationId; }
	public long getTransactionId() { return transactionId; }
	public long getOriginTransactionId() { return originTransactionId; }
	public String getTransactionIdOnMarket() { return orderId; }
	public String getProductId() { return productId; }
	public long getAmountMicrosOnMarket() { return amountMicros; }
	public String getCurrencyCodeOnMarket() { return currencyCode; }
	public String getSignature() { return signature; }
	public String getPurchaseToken() { return purchaseToken; }

	public String toJSONString() {
		return purchaseData;
	}

	public void setTransactionId(long transactionId) {
		this.transactionId = transactionId;
	}

	public void setExpiryTimeMillis(String expiryTimeMillis) {
		this.expiryTimeMillis = expiryTimeMillis;
	}

	public void setPaymentState(int paymentState) {
		this.paymentState = paymentState;
	}

	public void setPrice(long amountMicros, String currencyCode) {
		this.amountMicros = amountMicros;
		this.currencyCode = currencyCode;
	}
}
