package net.zalvovan.m.billing.raven;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnReplaceSubscriptionListener;

/**
 * 스토어별 인앱 구현. 결과는 IAP.onPurchase / onGetRemainTransactions / onConsumeItems /
 * onReplaceSubscription 으로 한 번씩 전달한다.
 */
public interface IIAP {
	String getStoreType();

	String getIapSdkVersion();

	void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener);

	void purchase(Activity activity, String purchaseData, long transactionId, OnPurchaseListener listener);

	void consumeItems(Context context, List<Purchase> purchases, OnConsumeItemsListener listener);

	void replaceSubscription(Activity activity, String oldSku, String newSku, OnReplaceSubscriptionListener listener);
}
