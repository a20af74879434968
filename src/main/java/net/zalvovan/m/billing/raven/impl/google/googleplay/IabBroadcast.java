package net.zalvovan.m.billing.raven.impl.google.googleplay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zalvovan.Log;

import net.zalvovan.m.billing.raven.listener.OnIabBroadcastListener;

/**
 * 스토어 밖(프로모션 코드 등)에서 생긴 구매 알림 com.android.vending.billing.PURCHASES_UPDATED 를 받는다.
 */
public class IabBroadcast {
	private static final String TAG = "IabBroadcast";
	public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

	private BroadcastReceiver mReceiver = null;

	public boolean registerGooglePromoListener(Context context, final OnIabBroadcastListener listener) {
		if (context == null || listener == null) return false;

		unregisterGooglePromoListener(context);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d(TAG, "received : " + intent.getAction());
				listener.receivedBroadcast();
			}
		};
		context.registerReceiver(mReceiver, new IntentFilter(ACTION));
		return true;
	}

	public boolean unregisterGooglePromoListener(Context context) {
		if (context == null || mReceiver == null) return false;

		try {
			context.unregisterReceiver(mReceiver);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		} finally {
			mReceiver = null;
		}
	}
}
