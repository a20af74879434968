/* Stand-in for the Kochava SDK's ReferralReceiver (outside code, not served by any registry): keeps the install
   referrer in Tracker.installReferrer. */
package com.kochava.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferralReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getStringExtra("referrer") != null) {
            Tracker.installReferrer = intent.getStringExtra("referrer");
        }
    }
}
