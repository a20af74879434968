/*
 * Fetches the Google Play Services advertising ID on the handler's looper whenever any message
 * arrives, and reports it through AdvertisingIdCallback. The looper should belong to a background
 * thread, because getAdvertisingIdInfo blocks and cannot run on the main thread.
 */
package com.zalvovan.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdHandler extends Handler
{
    public interface AdvertisingIdCallback {
        public void onReceived(String advId, boolean isLimitAdTrackingEnabled);
    }
    
    Context context;
    
    AdvertisingIdCallback advertisingIdCallback;
    
    public AdvertisingIdHandler(Looper looper, Context context, AdvertisingIdCallback cb)
    {
        super(looper);
        
        this.context = context;
        advertisingIdCallback = cb;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        // If any of the three lookup failures occurs, adInfo stays null and the callback receives
        // an empty ID with limit-ad-tracking false.
        AdvertisingIdClient.Info adInfo = null;
        
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        }
        
        // Without a callback the lookup still runs, but its result is dropped.
        if (null != advertisingIdCallback) {
            String advertisingId = new String();
            boolean isLimitAdTrackingEnabled = false;
            
            if (null != adInfo) {
                advertisingId = adInfo.getId();
                isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
            }
            
            advertisingIdCallback.onReceived(advertisingId, isLimitAdTrackingEnabled);
        }
    }
}
