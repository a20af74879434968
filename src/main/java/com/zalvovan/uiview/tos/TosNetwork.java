/*
 * Sends a player's location-based-service agreement to a server endpoint formed by appending
 * /lbs/agreement to a base URL. requestLBSAgreement sends the player ID, game token and game code
 * as GET parameters, while postLBSAgreement puts the same three values into a JSON body.
 * registerLBSAgreement posts and handles the reply itself. An errorCode of 0 records the
 * server-side agreement through TosDataManager. Two specific failure codes schedule another
 * attempt a minute later on a new thread.
 */
package com.zalvovan.uiview.tos;

import android.app.Activity;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TosNetwork {

    private final static String TAG = TosNetwork.class.getName();

    /**
     * Suffix appended verbatim by both request methods to the base URL the caller passes in.
     */
    public final static String LBS_AGREEMENT = "/lbs/agreement";


    /**
     * 위치기반서비스 약관 동의
     *
     * @param agreemnetUrl url
     * @param playerId   playerId
     * @param gameCode   gameCode
     * @param gameToken  gameToken
     */
    public static void requestLBSAgreement(String agreemnetUrl
            , String playerId
            , String gameCode
            , String gameToken
            , HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {

        Log.d(TAG, "request LBS Agreement");

        // Plain concatenation with no separator added, so the base URL supplies everything before
        // /lbs/agreement.
        String url = agreemnetUrl + LBS_AGREEMENT;
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "GET");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.addHeader("Content-Type", "application/json");

        // The three values reach HttpAsyncTask as a map, unlike the POST variant, which builds a
        // JSON body from them.
        Map<String, String> params = new HashMap<>();
        params.put("playerId", playerId);
        params.put("gameToken", gameToken);
        params.put("gameCode", gameCode);

        // This method returns nothing; the outcome reaches the caller only through
        // httpAsyncTaskListener.
        httpAsyncTask.execute(params, httpAsyncTaskListener);
    }

    /**
     * 위치기반서비스 약관 동의
     *
     * @param agreementUrl url
     * @param playerId   playerId
     * @param gameCode   gameCode
     * @param gameToken  gameToken
     */
    public static void postLBSAgreement(String agreementUrl, String playerId
            , String gameCode
            , String gameToken
            , HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {

        Log.d(TAG, "post LBS Agreement");

        String url = agreementUrl + LBS_AGREEMENT;
        JSONObject jsonObject = new JSONObject();
        // A JSONException here is only printed; the request is still sent with whatever keys were
        // added before it.
        try {
            jsonObject.put("playerId", playerId);
            jsonObject.put("gameToken", gameToken);
            jsonObject.put("gameCode", gameCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.addHeader("Content-Type", "application/json");
        httpAsyncTask.execute(jsonObject, httpAsyncTaskListener);
    }

    /**
     * register LBS agreement
     *
     * @param agreementUrl url
     * @param playerId   playerId
     * @param gameCode   gameCode
     * @param gameToken  gameToken
     */
    public static void registerLBSAgreement(final String agreementUrl, final String playerId
            , final String gameCode
            , final String gameToken) {

        // The listener is created at this point, so its activity field captures the activity
        // current when the post is made, not when the reply arrives.
        postLBSAgreement(agreementUrl, playerId, gameCode, gameToken, new HttpAsyncTask.HttpAsyncTaskListener() {
            final Activity activity = ActivityManager.getInstance().getActivity();

            @Override
            public void onReceive(Result result, String response) {
                Log.v(TAG, "registerLBSAgreement response : " + response);

                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply without errorCode defaults to -1 and is treated as a server
                        // error, so only an explicit 0 counts as success.
                        int errorCode = jsonObject.optInt("errorCode", -1);
                        if (errorCode != 0) {
                            String errorMessage = jsonObject.optString("errorMessage");
                            String error = "ZalvovanS.Tag Server error(" + errorCode + ") : " + errorMessage;
                            Log.w(TAG, error);
                        } else {
                            // Stored under the session's player ID read at reply time, not under
                            // the playerId argument, in the default shared preferences.
                            TosDataManager.setServerLBSAgreement(activity, SessionImpl.getInstance().getPlayerID());
                        }
                    } catch (JSONException e) {
                        // An unparseable response body is only printed; nothing is stored and no
                        // retry is scheduled.
                        e.printStackTrace();
                    }
                } else {
                    // Only these two result codes lead to a retry; any other failed result ends
                    // here with no further action.
                    if (65540 == result.getCode() ||
                            65539 == result.getCode()
                            ) {

                        // The one-minute wait runs on a new thread so the callback is not held.
                        // Each retry posts again and, if it fails the same way, starts yet another
                        // thread.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(60000); //1분
                                } catch (InterruptedException e) {
                                    // Interruption only prints the trace; execution then falls
                                    // through and retries at once.
                                    e.printStackTrace();
                                }

                                Log.d(TAG, "retry registerLBSAgreement");
                                // The == check compares references, so the retry goes ahead only
                                // while the session still returns the very token object given to
                                // the first call; a different token ends the chain.
                                if (SessionImpl.getInstance().getGameToken() == gameToken)
                                    registerLBSAgreement(agreementUrl, playerId, gameCode, gameToken);
                                else
                                    Log.d(TAG, "retry registerLBSAgreement stopped");
                            }
                        });

                        thread.start(); // 스레드 시작
                    }
                }
            }
        });
    }
}
