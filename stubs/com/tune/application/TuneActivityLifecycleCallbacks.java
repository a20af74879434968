/* Stand-in for the Tune SDK's TuneActivityLifecycleCallbacks (outside code, not served by any registry):
   measures a "session" event each time the app comes to the foreground. */
package com.tune.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tune.Tune;

public class TuneActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private int mStarted;

    @Override
    public void onActivityStarted(Activity activity) {
        if (mStarted++ == 0 && Tune.getInstance() != null) {
            Tune.getInstance().measureEvent("session");
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStarted--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
