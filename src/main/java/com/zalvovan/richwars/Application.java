/*
 * Initializes the Tune SDK at process start with advertiser and conversion keys read from string
 * resources, then registers Tune's activity lifecycle callbacks so every later activity is
 * reported.
 */
package com.zalvovan.richwars;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.tune.Tune;
import com.tune.application.TuneActivityLifecycleCallbacks;

public class Application extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d("TUNE", "init on application");
        Tune.init(this, getString(R.string.tune_advertiser_key), getString(R.string.tune_conversion_key));
        registerActivityLifecycleCallbacks(new TuneActivityLifecycleCallbacks());
    }
}
