/*
 * Parses a server response JSON into an overall result code, one Result per entry of its "results"
 * array, and Purchase objects built from those entries. The constructor runs the whole parse once,
 * and the getters hand out the internal lists. isPurchase decides which entries also become
 * purchases. Result codes set here are -9000 for an empty response, -9999 when the top-level JSON
 * fails to parse, and -999 when reading the results array fails.
 */
package net.zalvovan.m.billing.raven.refer;

import android.text.TextUtils;

import com.zalvovan.Log;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeData {

	public static final String TAG = "ConsumeData";

	/**
	 * One entry of the "results" array; a field whose key is missing keeps the default set in
	 * getResultData: id 0, result -1, empty expiry, paymentState -1.
	 */
	public class Result {
		
		public long transactionId;
		public int result;
		public String expiryDatetime = "";
		public int paymentState = -1;

		public Result(final long transactionId, final int result, final String expiryDatetime,
				final int paymentState) {
			
			this.transactionId = transactionId;
			this.result = result;
			this.expiryDatetime = expiryDatetime;
			this.paymentState = paymentState;
		}
	}

	private boolean isPurchase = true;
	/**
	 * Stays -1 until parseResponse runs, then holds resCode or one of the error codes.
	 */
	private int result = -1;
	private List<Purchase> mPurchases;
	private List<Result> mResults;

	public ConsumeData(final boolean isPurchase, final String serverResponse) {

		// Only logged here; parseResponse turns the empty response into -9000.
		if (TextUtils.isEmpty(serverResponse)) {
			Log.d(TAG, "serverResponse : " + serverResponse);
		}

		mPurchases = new ArrayList<Purchase>();
		mResults = new ArrayList<Result>();

		this.isPurchase = isPurchase;

		parseResponse(serverResponse);
	}

	public int getResult() {

		return result;
	}

	public boolean isPurchase() {

		return isPurchase;
	}

	/**
	 * Returns the internal list itself, so changes made by the caller show up in this object.
	 */
	public List<Purchase> getConsumeData() {

		return mPurchases;
	}

	public List<Result> getResults() {

		return mResults;
	}

	/**
	 * Replaces the contents in place, so lists returned earlier by getConsumeData see the new
	 * purchases.
	 */
	public void setConsumeData(final List<Purchase> consumeData) {

		mPurchases.clear();
		mPurchases.addAll(consumeData);
	}

	private void parseResponse(final String serverResponse) {

		if (TextUtils.isEmpty(serverResponse)) {

			result = -9000;

		} else {

			try {

				result = getResultCode(serverResponse);

				// With resCode 0, every entry goes into mResults. An entry also becomes a purchase
				// only when its code is 0, 2, 8 or 800–810, or for any code when isPurchase is
				// false. For example, an entry with result 5 and isPurchase true lands in mResults
				// only.
				if (result == 0) {

					final List<Result> resultData = getResultData(serverResponse);

					if (resultData.size() > 0) {

						for (Result data : resultData) {

							if (data.result == 0 || data.result == 2 || data.result == 8
									|| (data.result >= 800 && data.result <= 810) || !isPurchase) {

								final PurchaseImpl purchase = new PurchaseImpl();
								purchase.setTransactionId(data.transactionId);
								purchase.setExpiryTimeMillis(data.expiryDatetime);
								purchase.setPaymentState(data.paymentState);

								mPurchases.add(purchase);
							}

							mResults.add(data);
						}
					}

				} else if (result != 0 && !isPurchase) {

					final List<Result> resultData = getResultData(serverResponse);

					if (resultData.size() > 0) {

						for (Result data : resultData) {

							final PurchaseImpl purchase = new PurchaseImpl();
							purchase.setTransactionId(data.transactionId);
							purchase.setExpiryTimeMillis(data.expiryDatetime);
							purchase.setPaymentState(data.paymentState);

							mPurchases.add(purchase);
							mResults.add(data);
						}
					}
				}

			} catch (JSONException e) {

				e.printStackTrace();
				result = -9999;
			}
		}
	}

	/**
	 * Reads each result object. originTransactionId wins over transactionId, and ids are read as
	 * strings and parsed to long. A JSONException sets result to -999, even after resCode 0, and
	 * returns the entries read so far.
	 */
	private List<Result> getResultData(String data) {

		final List<Result> resultData = new ArrayList<Result>();

		try {

			final JSONArray resultArray = new JSONObject(data).getJSONArray("results");

			long transactionId;
			int rtcd;
			String expiryDatetime;
			int paymentState;

			for (int i = 0; i < resultArray.length(); i++) {

				final JSONObject json = resultArray.getJSONObject(i);
				
				transactionId = 0;
				rtcd = -1;
				expiryDatetime = "";
				paymentState = -1;
				
				if(json.has("originTransactionId")) {
					transactionId = Long.parseLong(json.optString("originTransactionId", "0"));
						
				} else if (json.has("transactionId")) {
					transactionId = Long.parseLong(json.optString("transactionId", "0"));
				}
				
				if (json.has("result")) {
					rtcd = json.optInt("result", -1);
				}

				if (json.has("expiryTimeMillis")) {
					expiryDatetime = json.optString("expiryTimeMillis", "0");
				}

				if (json.has("paymentState")) {
					paymentState = json.optInt("paymentState", -1);
				}

				final Result item = new Result(transactionId, rtcd, expiryDatetime,
						paymentState);
				resultData.add(item);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			result = -999;
		}

		return resultData;
	}

	/**
	 * Returns -1 when resCode is absent; malformed JSON throws, and parseResponse maps that to
	 * -9999.
	 */
	private int getResultCode(final String serverResponse) throws JSONException {

		int resultCode = -1;

		if (serverResponse != null || serverResponse.length() > 0) {

			final JSONObject resJson = new JSONObject(serverResponse);

			if (resJson.has("resCode")) {
				resultCode = resJson.optInt("resCode", -1);
			}
		}

		return resultCode;
	}

	/**
	 * Rebuilds from a wrapper object. A missing isPurchased reads as false, and a missing
	 * serverResponse reads as an empty string, which gives result -9000.
	 */
	public static ConsumeData getObject(final String json) throws JSONException {

		final JSONObject j = new JSONObject(json);
		final boolean isPurchased = j.optBoolean("isPurchased");
		final String serverResp = j.optString("serverResponse");

		final ConsumeData retValue = new ConsumeData(isPurchased, serverResp);

		return retValue;
	}

}
