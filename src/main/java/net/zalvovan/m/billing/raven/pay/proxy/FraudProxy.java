/*
 * Opens a pay view in fraud mode ("FR") for a transaction and relays its outcome to an
 * OnFraudListener. Before anything is launched, validation may fill in a missing store type from
 * IAP and then checks the required fields. Bad input is answered at once with
 * PARAMETER_INVALIDATE, and no view is opened. The view's front URL comes from the session when it
 * is set, and otherwise is chosen by the configured zone.
 */
package net.zalvovan.m.billing.raven.pay.proxy;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;

import net.zalvovan.m.billing.raven.listener.OnFraudListener;
import net.zalvovan.m.billing.raven.pay.PayEnvironment;
import net.zalvovan.m.billing.raven.pay.PayView;
import net.zalvovan.m.billing.raven.pay.callback.OnPayCallback;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.TransactionData;

public class FraudProxy {
	private final static String TAG = "FraudProxy";

	/**
	 * Every result is logged through Log.d and Log.APICallback before it reaches the listener;
	 * with a null listener, valid data still opens the view, but nothing is reported.
	 */
	public void launchFraudView(final Activity activity, final TransactionData transactionData,
			final OnFraudListener listener) {

		if (!checkTransactionData(transactionData)) {

			if (listener != null) {
				final IAPResult response = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
				final String resultStr = response.toString();
				Log.d(TAG, "antiFraud_callback " + resultStr);
				Log.APICallback("int antiFraud(TransactionData transactionData, OnFraudListener listener)", resultStr);
				
				listener.onFraud(response);
			}

		} else {

			// This is the caller's own object, not a copy, so setting the mode flag changes the
			// TransactionData the caller holds.
			final TransactionData updatedTransactionData = transactionData;
			updatedTransactionData.setModeFlag("FR");
			PayView.startSelfPay(activity, getEnvironmentConfig(activity), updatedTransactionData,
					'5', new OnPayCallback() {
						@Override
						public void onPay(final IAPResult result, final int response, final String responseData) {
							// Only the IAPResult is forwarded; the response code and responseData
							// from the pay view are dropped.
							if (listener != null) {
								final String resultStr = result.toString();
								Log.d(TAG, "antiFraud_callback " + resultStr);
								Log.APICallback("int antiFraud(TransactionData transactionData, OnFraudListener listener)",
										resultStr);
								
								listener.onFraud(result);
							}
						}
					});
		}
	}

	/**
	 * Changes the input as a side effect: an empty store type is filled from IAP.getStoreType().
	 * The method returns false early when neither has a value. It then requires gameCode,
	 * platformId, platformCode and storeType to be non-empty; a null transactionData skips the
	 * fill-in and fails the final check.
	 */
	private boolean checkTransactionData(final TransactionData transactionData) {
		boolean result = false;
		
		if(transactionData != null && TextUtils.isEmpty(transactionData.getStoreType())) {
			if (TextUtils.isEmpty(IAP.getStoreType())) {
				return result;
			} else {
				transactionData.setStoreType(IAP.getStoreType());
			}
		}
		
		result = ((transactionData != null) && 
				!TextUtils.isEmpty(transactionData.getGameCode()) &&
				!TextUtils.isEmpty(transactionData.getPlatformId()) &&
				!TextUtils.isEmpty(transactionData.getPlatformCode()) && 
				!TextUtils.isEmpty(transactionData.getStoreType()));

		return result;
	}

	/**
	 * A non-empty "fraudFrontUrl" session value wins; otherwise a zone of "dev", in any case,
	 * selects the dev address and any other zone the production one.
	 */
	private PayEnvironment getEnvironmentConfig(final Context activity) {

		String frontUrl = SessionImpl.getInstance().getUrl("fraudFrontUrl");

		if (TextUtils.isEmpty(frontUrl)) {

                final String zone = Configuration.getZone();

                if (zone.toLowerCase().equalsIgnoreCase("dev")) {
                    frontUrl = "https://cpdev-nmfraud.zalvovan.com/refund/main";
                } else {
                    frontUrl = "https://nmfraud.zalvovan.com/refund/main";
                }

		}

		final PayEnvironment environment = new PayEnvironment.Builder().setFrontUrl(frontUrl).build(activity);
		return environment;
	}

	/**
	 * Returns a fresh instance on every call; the class holds no state.
	 */
	public static FraudProxy newInstance() {

		return new FraudProxy();
	}
}
