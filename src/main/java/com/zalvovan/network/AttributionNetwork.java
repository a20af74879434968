package com.zalvovan.network;

import android.content.Context;

import com.zalvovan.Log;

import java.util.HashMap;
import java.util.Map;

public class AttributionNetwork {
    private static final String TAG = AttributionNetwork.class.getName();
    private static final String LAUNCH = "/launch";

    public static class AttributionData {
        public String deviceKey;
        public String gameCode;
        public String platformAdId;
        public String channelUserId;
    }

    public static void launch(Context context, String attributionUrl, AttributionData data, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request launch");

        HttpAsyncTask task = new HttpAsyncTask(attributionUrl + LAUNCH, "POST");
        task.addHeader("Accept", "application/json");

        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceKey", data.deviceKey);
        params.put("gameCode", data.gameCode);
        params.put("platformAdId", data.platformAdId);
        params.put("channelUserId", data.channelUserId);

        task.execute(params, listener);
    }
}
