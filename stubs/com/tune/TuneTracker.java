/* Stand-in for the Tune SDK's TuneTracker (outside code, not served by any registry): keeps the install
   referrer on the Tune instance. */
package com.tune;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TuneTracker extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Tune tune = Tune.getInstance();
        if (tune != null && intent.getStringExtra("referrer") != null) {
            tune.installReferrer = intent.getStringExtra("referrer");
        }
    }
}
