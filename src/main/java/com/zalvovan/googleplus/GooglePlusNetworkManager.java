/*
 * Sends one POST to the auth server's mapping path, carrying the game code, player ID, game token
 * and two scope keys as parameters, and leaves the reply to the given listener.
 */
package com.zalvovan.googleplus;

import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

public class GooglePlusNetworkManager {
    private static final String TAG = GooglePlusNetworkManager.class.getName();
    private static final String GOOGLE_MAPPING = "/google/mapping";

    public static void googleMapping(String authUrl, String playerId, String gameCode, String gameToken, String plusKey, String gameKey, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request googleMapping");
        // The path is appended to authUrl without any separator check, e.g. "base" becomes
        // "base/google/mapping", so a trailing slash on authUrl gives a double slash.
        String url = authUrl + GOOGLE_MAPPING;
        HttpAsyncTask googleMapping = new HttpAsyncTask(url, "POST");
        googleMapping.addHeader("Accept", "application/json");

        Map<String, String> params = new HashMap<String, String>();
        params.put("gameCode", gameCode);
        params.put("playerId", playerId);
        params.put("gameToken", gameToken);
        params.put("plusScopeKey", plusKey);
        params.put("gameScopeKey", gameKey);
        googleMapping.execute(params, listener);
    }
}
