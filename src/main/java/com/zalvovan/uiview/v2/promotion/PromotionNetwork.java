package com.zalvovan.uiview.v2.promotion;

import android.content.Context;

import com.zalvovan.Log;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

public class PromotionNetwork {
    private static final String TAG = PromotionNetwork.class.getName();

    /**
     * GET "<marblePopUrl>/webViews" for the player; the reply is
     * {"webView":{"webViews":[{seq, fileUrl, webViewTypeCd, webViewLoc, segmentInfo}]}}.
     */
    public static void requestPromotionViewInfo(Context context, String marblePopUrl, String playerId, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "requestPromotionViewInfo");

        ConfigurationImpl configuration = ConfigurationImpl.getInstance();
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameCode", configuration.getGameCode());
        params.put("playerId", playerId);
        params.put("market", configuration.getMarket());
        params.put("languageCode", configuration.getLanguage());

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(marblePopUrl + "/webViews", "GET");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.addHeader("gameToken", SessionImpl.getInstance().getGameToken());
        httpAsyncTask.execute(params, listener);
    }
}
