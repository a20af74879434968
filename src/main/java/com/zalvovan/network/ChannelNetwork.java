/*
 * Builds and sends three requests to a channel and profile API. Each static method appends a fixed
 * path to the caller's base URL and creates an HttpAsyncTask with an "Accept: application/json"
 * header. It then fills a string-to-string map with parameters and passes that map and the
 * caller's listener to execute. No state is kept between calls, so the methods can be called in
 * any order.
 */
package com.zalvovan.network;

import com.zalvovan.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChannelNetwork {
    private static final String TAG = ChannelNetwork.class.getName();
    private static final String CHANNEL_GET = "/channel/get";
    private static final String CHANNEL_SET = "/channel/set";
    private static final String PROFILES = "/profiles";

    /**
     * Sends a GET to baseAPIURL plus "/channel/get". All six arguments are put into the map even
     * when null, since HashMap accepts null values.
     */
    public static void requestPlayerInfoByChannelID(String baseAPIURL, String gameToken, String gameCode, String playerID,
                                                    String channnelCode, String channelUserKey, String deviceKey,
                                                    HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {
        Log.d(TAG, "Request PlayerInfoByChannelID");

        final String urlString = baseAPIURL + CHANNEL_GET;

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(urlString, "GET");
        httpAsyncTask.addHeader("Accept", "application/json");

        HashMap<String, String> request = new HashMap<String, String>();

        request.put("gameToken", gameToken);
        request.put("gameCode", gameCode);
        request.put("playerId", playerID);
        request.put("channelCode", channnelCode);
        request.put("channelUserKey", channelUserKey);
        request.put("deviceKey", deviceKey);

        httpAsyncTask.execute(request, httpAsyncTaskListener);
    }

    public static void setChannel(Map<String, String> additionalParams, String baseAPIURL, String channelCode,
                                  String gameToken, String gameCode, String playerID, String deviceKey, String targetPlayerId, String nmDeviceKey,
                                  HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {
        Log.d(TAG, "Request setChannel");

        // The path is joined to baseAPIURL as given, so a base ending in "/" yields a double
        // slash.
        final String urlString = baseAPIURL + CHANNEL_SET;

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(urlString, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");

        HashMap<String, String> request = new HashMap<String, String>();

        request.put("channelCode", channelCode);
        request.put("gameToken", gameToken);
        request.put("gameCode", gameCode);
        request.put("playerId", playerID);
        request.put("deviceKey", deviceKey);
        // target playerid
        request.put("targetPlayerId", targetPlayerId);
        request.put("nmDeviceKey", nmDeviceKey);

        // Extra parameters are copied after the fixed ones, so a key such as "gameCode" in
        // additionalParams replaces the fixed value. A null map adds nothing.
        if(additionalParams != null) {
            Set<String> additionalParamKeys = additionalParams.keySet();
            for(String key : additionalParamKeys) {
                String value = additionalParams.get(key);
                request.put(key, value);
            }
        }

        httpAsyncTask.execute(request, httpAsyncTaskListener);
    }

    public static void profiles(String baseAPIURL, String playerID, String channelCode, String gameCode,
                                List<String> channelIDList, String gameToken,
                                HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {
        Log.d(TAG, "Request profiles");

        final String urlString = baseAPIURL + PROFILES;

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(urlString, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");

        HashMap<String, String> request = new HashMap<String, String>();

        request.put("gameCode", gameCode);
        request.put("playerId", playerID);
        // Unlike the other methods, channelCode is optional here and is left out of the map when
        // null.
        if(channelCode != null) {
            request.put("channelCode", channelCode);
        }

        // Joins the IDs with commas, adding one before every entry except the first. For example,
        // ["a","b","c"] gives "a,b,c" and an empty list gives "". A null list throws a
        // NullPointerException in the loop.
        StringBuffer channelKeysStringBuffer = new StringBuffer();

        for(String channelKey : channelIDList) {
            if (channelKeysStringBuffer.length() > 0) {
                channelKeysStringBuffer.append(",");
            }

            channelKeysStringBuffer.append(channelKey);
        }

        request.put("channelKeys", channelKeysStringBuffer.toString());
        request.put("gameToken", gameToken);

        // The request is built only after the whole map, including gameToken, is filled.
        httpAsyncTask.execute(request, httpAsyncTaskListener);
    }

}
