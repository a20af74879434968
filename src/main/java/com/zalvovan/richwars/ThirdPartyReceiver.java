/*
 * Forwards each broadcast that has a non-null intent and action to Kochava's ReferralReceiver and
 * then to Tune's TuneTracker. A new instance of each is created per broadcast, and both receive
 * the same context and intent.
 */
package com.zalvovan.richwars;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.kochava.base.ReferralReceiver;
import com.tune.TuneTracker;

public class ThirdPartyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("============================= ThirdPartyReceiver", "Broadcast called!!!");
        if (intent != null && intent.getAction() != null) {
            ReferralReceiver referralCapture = new ReferralReceiver();
            referralCapture.onReceive(context, intent);
            Log.d("TUNE", "referred Call");
            TuneTracker tuneTracker = new TuneTracker();
            tuneTracker.onReceive(context, intent);
        }
    }
}
