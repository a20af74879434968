package com.zalvovan.uiview.notice;

import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

public class NoticeNetwork {
    private static final String TAG = NoticeNetwork.class.getName();

    /**
     * GET "<webviewUrl>/notice/count" for the game and market; the reply JSON carries totalCount
     * and rtnCode.
     */
    public static void getNoticeCount(String webviewUrl, String gameCode, String market, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "getNoticeCount");

        Map<String, String> params = new HashMap<String, String>();
        params.put("gameCode", gameCode);
        params.put("market", market);

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(webviewUrl + "/notice/count", "GET");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.execute(params, listener);
    }
}
