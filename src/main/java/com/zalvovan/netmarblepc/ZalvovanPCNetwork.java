/*
 * Builds the two HTTP requests of the ZalvovanPC sign-in: a token check and a player lookup by
 * channel user. Each starts an HttpAsyncTask that accepts JSON and returns the raw response
 * through the listener, so callers parse it and handle failure.
 */
package com.zalvovan.netmarblepc;

import com.zalvovan.Log;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the two HTTP calls used by the ZalvovanPC flow. Each one appends a fixed path to a base
 * URL from the session, asks for JSON, and hands the response to the listener unparsed.
 */
public class ZalvovanPCNetwork {

    private static final String TAG = ZalvovanPCNetwork.class.getName();

    private static final String TOKEN_VERIFY = "/token/verify";
    private static final String CHANNEL_GET = "/channel/get";

    /**
     * POSTs the public token to the base URL plus "/token/verify"; the url argument must have no
     * trailing slash, or the path will contain a double slash.
     */
    public static void verify(String url, String publicToken, HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {
        Log.v(TAG, "token verify");

        StringBuilder verifyUrl = new StringBuilder(url);
        verifyUrl.append(TOKEN_VERIFY);

        Map<String, String> params = new HashMap<>();
        params.put("publicToken", publicToken);

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(verifyUrl.toString(), "POST");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.execute(params, httpAsyncTaskListener);
    }


    /**
     * Sends a GET to the auth URL plus "/channel/get", carrying the game and channel identifiers
     * as six named parameters; a null argument is still put into the map.
     */
    public static void requestPlayerInfoByChannelID(String authUrl, String gameToken, String gameCode,
                                                    String playerID, String channnelCode, String channelUserKey,
                                                    String deviceKey,
                                                    HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {
        Log.d(TAG, "Request PlayerInfoByChannelID");

        String url = authUrl + CHANNEL_GET;

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "GET");
        httpAsyncTask.addHeader("Accept", "application/json");

        HashMap<String, String> params = new HashMap<>();
        params.put("gameToken", gameToken);
        params.put("gameCode", gameCode);
        params.put("playerId", playerID);
        params.put("channelCode", channnelCode);
        params.put("channelUserKey", channelUserKey);
        params.put("deviceKey", deviceKey);

        httpAsyncTask.execute(params, httpAsyncTaskListener);
    }
}
