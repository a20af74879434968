/*
 * Holds the process-wide session state: the player ID, device key and tracking ID, the
 * server-issued game token, cipher keys, HMAC info and player JSON, location values, and the
 * constants map fetched at startup. initialize requests the constants asynchronously and moves
 * sessionStatus from NONE to INITIALIZING. Its callback sets the status to INITIALIZED on success
 * or back to NONE on failure, then replays any signIn calls that were queued while waiting.
 * doSignIn sends identity data to the "authUrl" constant and stores the returned credentials, and
 * the OTP methods require that stored game token. Registered SessionCallbacks are told of
 * creation, initialization, sign-in and updates, and most getters lazily load persisted values
 * through SessionDataManager.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalvovan.Cipher;
import com.zalvovan.CipherType;
import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.cache.LogExtensionCache;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.log.LogManager;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.AttributionNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.network.SessionNetwork;
import com.zalvovan.push.impl.PushImpl;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.util.ThreadPoolManager;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @class SessionImpl
 * @brief This class is internal class. it is to signIn Zalvovan services.
 * don't call directly.
 * (for signIn, issueOTP, requestOTPInfo, copyPlayerIDWithOTP)
 */
public class SessionImpl {
    private static final String TAG = SessionImpl.class.getName();

    /**
     * Filled by initialize or lazily by getPlayerID through checkPlayerID, and replaced by
     * resetSession and by a successful copyPlayerIDWithOTP.
     */
    private String playerID;
    private String clientIP;
    /**
     * Sent with sign-in and OTP requests; getDeviceKey loads it from storage or generates and
     * persists it on first use.
     */
    private String deviceKey;
    private String trackingID;
    private String joinedCountryCode;
    private String countryCode;
    private String city;
    private String region;
    private String world;

    /**
     * Set from the sign-in response, or to "" when the response lacks one; a null or empty value
     * is treated as not authenticated by the OTP methods and by setWorld.
     */
    private String gameToken;
    /**
     * JSON holding a "keyInfos" array that getCipherDataAtCipherKeyList searches; null until
     * sign-in succeeds and after any reset.
     */
    private JSONObject cipherKeyList;
    private JSONObject hmacInfoList;
    /**
     * Raw player object from the sign-in response; setPlayer also rebuilds
     * connectedChannelsByAuthServer from it, so the two are always written together.
     */
    private volatile JSONObject player;
    private volatile JSONObject connectedChannelsByAuthServer;

    /**
     * Cached JSON of channel code to connected channel user ID, "{}" after initialize until
     * reloadChannelUserIDJsonString rebuilds it.
     */
    private String channelUserIDJsonString;

    /**
     * signIn requests that arrived before the constants were ready, drained and run in order by
     * the constants callback in initialize.
     */
    private volatile Queue<Runnable> queue = new LinkedList<Runnable>();
    /**
     * Lifecycle gate read by checkSessionStatus: NONE before or after a failed constants fetch,
     * INITIALIZING while it runs, INITIALIZED once it succeeds.
     */
    private volatile SessionStatus sessionStatus = SessionStatus.NONE;
    /**
     * True from the moment checkSessionStatus accepts a signIn until a response path of doSignIn
     * or a rejection clears it, so a second direct call in that window is refused.
     */
    private volatile boolean isCalledSignIn = false;

    /**
     * Plain list iterated by onCreated, onInitialized, onSigned and onUpdated; add and remove are
     * not synchronized against those loops.
     */
    private List<SessionCallback> sessionCallbacks = new ArrayList<SessionCallback>();

    /**
     * Replaced as a whole map by the constants callbacks rather than modified in place, so readers
     * through getUrl see either the old or the new map.
     */
    private volatile Map<String, String> gmc2Constants = new HashMap<String, String>();

    /**
     * @fn static class SessionImplHolder
     * @return nothing
     * @brief SessionImplHolder is Singletone design pattern
     */
    private static class SessionImplHolder {
        /**
         * Built during the holder class's initialization, which the JVM runs once and lazily on
         * the first getInstance call.
         */
        static final SessionImpl instance = new SessionImpl();
    }

    /**
     * @fn private SessionImpl()
     * @return nothing
     * @brief for Singletone design pattern
     */
    private SessionImpl() {
    }

    /**
     * @fn public void initialize()
     * @return nothing
     * @brief for initialize sub modules(ChannelManager).
     * for daily kpi(sendInstall, sendAppLaunch).
     * create playerID.
     * for notify screen setting information(dev, real).
     */
    public void initialize() {
        // Loads the persisted player ID or creates and stores one, so the later logs and requests
        // in this method have an ID to send.
        this.playerID = this.checkPlayerID();

        ChannelManager.getInstance().initialize();

        initAdvertisingId();

        // Empty JSON object until onSigned or a channel update reloads the channel user IDs.
        this.channelUserIDJsonString = "{}";

        String market = Configuration.getMarket();
        // The configured market is copied into the log extension cache only when no value is
        // stored there yet, so an existing entry is never overwritten.
        if(!TextUtils.isEmpty(market)) {
            if(TextUtils.isEmpty(LogExtensionCache.getInstance().get("I_NMMarket"))) {
                LogExtensionCache.getInstance().put("I_NMMarket", market);
            }
        }

        final String gameCode = Configuration.getGameCode();
        final String zone = Configuration.getZone();

        final Context context = ActivityManager.getInstance().getApplicationContext();

        // Handles both the first constants response and later refreshes; only the first path
        // changes sessionStatus and drains the queue.
        SessionNetwork.GetConstantsV2Listener getConstantsV2Listener = new SessionNetwork.GetConstantsV2Listener() {
            @Override
            public void onGet(Result result, Map<String, String> constants) {
                Log.v(TAG, "onGetGMC2" + result);
                if(result.isSuccess()) {
                    gmc2Constants = constants;

                    Log.v(TAG, "get saved constants, check required urls");
                    // The constants must contain the required URLs; without them the session drops
                    // back to NONE and the queued sign-ins are run so each reports failure instead
                    // of waiting forever.
                    boolean isPass = SessionNetwork.checkConstants(gmc2Constants, "netmarbles");
                    if(isPass == false) {
                        Log.e(TAG, "Initialize fail. Required Url is not contained");
                        sessionStatus = SessionStatus.NONE;
                        // Replayed signIn(listener, true) calls see a status below INITIALIZED and
                        // so fail through checkSessionStatus's first branch.
                        while(queue.peek() != null) {
                            Log.d(TAG, "queue poll...");
                            Runnable runnable = queue.poll();
                            if(runnable != null) {
                                runnable.run();
                            }
                        }
                        // Returning here skips the startup logging and the second drain below,
                        // which would find the queue already empty.
                        return;
                    }

                    // The startup steps run in a fixed order: game-start log, install log,
                    // one-time launch attribution, zone toast and the localized level taken from
                    // the constants.
                    ZalvovanLog.gameStart();

                    sendInstall();

                    sendAppLaunch();

                    notifySettingInfo();

                    setLocalizedLevel();

                    Log.v(TAG, "initialize succeed");

                    // Set before onCreated and doInitialize so callbacks, and the queued sign-ins
                    // replayed below, already see an initialized session.
                    sessionStatus = SessionStatus.INITIALIZED;

                    onCreated();

                    doInitialize();
                }
                else {
                    // A failed fetch leaves the session at NONE, so a later signIn queues itself
                    // and calls initialize again.
                    sessionStatus = SessionStatus.NONE;
                    Log.e(TAG, "Fail to get zalvovanS constants");
                }

                // Runs after the status is final; for example, after a successful fetch each
                // queued signIn re-enters checkSessionStatus, finds INITIALIZED and proceeds to
                // doSignIn.
                while(queue.peek() != null) {
                    Log.d(TAG, "queue poll...");
                    Runnable runnable = queue.poll();
                    if(runnable != null) {
                        runnable.run();
                    }
                }
            }

            @Override
            public void onRefreshed(Result result, Map<String, String> constants) {
                Log.v(TAG, "get constants refreshed, check required urls");
                if(result.isSuccess()) {
                    boolean isPass = SessionNetwork.checkConstants(constants, "netmarbles");
                    if(isPass) {
                        gmc2Constants = constants;
                    }
                }
            }
        };

        // Set before the request starts so a signIn arriving meanwhile queues instead of starting
        // initialize again, and so a callback that runs before getConstants returns is not
        // overwritten.
        sessionStatus = SessionStatus.INITIALIZING;
        SessionNetwork.getConstants(context, gameCode, zone, getConstantsV2Listener, true);

        LogManager.getInstance().makeLogTimer();
    }

    /**
     * @brief Processing when calling SignIn API
     */
    public void signIn(final Session.SignInListener listener) {
        // A direct call from the app is never a replay from the queue, so the duplicate-call check
        // applies.
        signIn(listener, false);
    }
    public void signIn(final Session.SignInListener listener, boolean isRequestAtQueue) {
        Log.v(TAG, "API called : signIn 1");


        // doSignIn runs only when checkSessionStatus reports the session ready; otherwise the
        // request was queued or already answered with an error.
        if(true == checkSessionStatus(listener, isRequestAtQueue)) {
            doSignIn(listener);
        }
    }

    /**
     * Starts a new identity: new player ID and device key, cleared channels and credentials, and
     * cleared region and world, both in memory and in storage.
     */
    public void resetSession() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        boolean useFixedPlayerID = Configuration.getUseFixedPlayerID();
        // With fixed IDs the values are MD5 digests of the Android ID and game code, so on the
        // same device they come out the same as before.
        if(useFixedPlayerID) {
            String fixedPlayerID = this.getFixedPlayerID(context);
            SessionDataManager.setPlayerID(context, fixedPlayerID);
            Log.d(TAG, "generate fixedPlayerID : " + fixedPlayerID);
            this.setPlayerID(fixedPlayerID);
            String fixedDeviceKey = this.getFixedDeviceKey(context);
            SessionDataManager.setDeviceKey(context, fixedDeviceKey);
            Log.d(TAG, "generate fixedDeviceKey : " + fixedDeviceKey);
            this.setDeviceKey(fixedDeviceKey);
        }
        else {
            // A random UUID such as 8-4-4-4-12 hex groups becomes 32 uppercase hex characters once
            // the four hyphens are removed.
            String newplayerID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
            SessionDataManager.setPlayerID(context, newplayerID);
            Log.d(TAG, "generate new PlayerID : " + newplayerID);
            this.setPlayerID(newplayerID);
            String newDeviceKey = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
            SessionDataManager.setDeviceKey(context, newDeviceKey);
            this.setDeviceKey(newDeviceKey);
            Log.d(TAG, "generate new DeviceKey : " + newDeviceKey);
        }

        ChannelManager.getInstance().resetChannel();

        // Clearing the token means the OTP methods report not authenticated until the next
        // sign-in; setPlayer(null) also empties the connected channel map.
        this.setGameToken(null);
        this.setCipherKeyList(null);
        this.setHmacInfoList(null);
        this.setPlayer(null);

        // Region and world are nulled in storage as well as memory, so the lazy getters do not
        // reload the old values.
        SessionDataManager.setRegion(context, null);
        this.region = null;

        SessionDataManager.setWorld(context, null);
        this.world = null;

        // Callbacks hear of the new identity only if the session had reached INITIALIZED or
        // SIGNIN_COMPLETE.
        if(SessionStatus.INITIALIZED == this.sessionStatus
                || SessionStatus.SIGNIN_COMPLETE == this.sessionStatus) {
            this.onInitialized();
        }
    }

    /**
     * Issues a one-time code for moving this player to another device; every failure, local or
     * remote, is reported through listener.onIssue with an empty code and an empty history list.
     */
    public void issueOTP(final Session.IssueOTPListener listener) {
        final int otpLength = Session.OTP_LENGTH;
        // The length must lie in 8 to 16; for example an OTP_LENGTH of 6 stops here before any
        // other check.
        if(8 > otpLength || 16 < otpLength) {
            Result result = new Result(196610, -106100, "Session.OTP_LENGTH is invalid(8~16) : " + otpLength);
            listener.onIssue(result, new String(), new ArrayList<Session.OTPAuthenticationHistory>());
            return;
        }

        final int otpLifeCycleLength = Session.OTP_LIFE_CYCLE;
        // The life cycle must lie in 180 to 86400, which is 3 minutes to 24 hours if the unit is
        // seconds.
        if(180 > otpLifeCycleLength || 86400 < otpLifeCycleLength) {
            Result result = new Result(196610, -106101, "Session.OTP_LIFE_CYCLE is invalid(180 ~ 86400) : " + otpLifeCycleLength);
            listener.onIssue(result, new String(), new ArrayList<Session.OTPAuthenticationHistory>());
            return;
        }

        final int otpHistoryPeriod = Session.OTP_HISTORY_PERIOD;
        if(1 > otpHistoryPeriod) {
            Result result = new Result(196610, -106102, "Session.OTP_HISTORY_PERIOD is invalid. use 0 < : " + otpHistoryPeriod);
            listener.onIssue(result, new String(), new ArrayList<Session.OTPAuthenticationHistory>());
            return;
        }

        // A game token exists only after a successful sign-in, so issuing before sign-in fails
        // without a network call.
        if(TextUtils.isEmpty(this.gameToken)) {
            String errorDescription = "Not authenticated";
            Log.e(TAG, errorDescription);
            Result result = new Result(196609, -106001, errorDescription);
            listener.onIssue(
                    result,
                    new String(),
                    new ArrayList<Session.OTPAuthenticationHistory>()
            );
            return;
        }

        // Transport failures are passed on unchanged; otherwise the body is parsed and its
        // resultCode decides success, with a missing code read as -1 and so treated as a server
        // error.
        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                Log.d(TAG, "OTPIssue onReceived" + result + ", response : " + response);
                if(result.isSuccess() == false) {
                    listener.onIssue(
                            result,
                            new String(),
                            new ArrayList<Session.OTPAuthenticationHistory>()
                    );
                    return;
                }

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    int resultCoce = jsonObject.optInt("resultCode", -1);
                    String resultMessage = jsonObject.optString("resultMessage");

                    if(200 != resultCoce) {
                        String errorDescription = "Zalvovan auth server is fail errorCode : " + resultCoce + " ,errorMessage : " + resultMessage;
                        // A non-200 server code is wrapped in a new error Result that carries the
                        // server's code and message.
                        result = new Result(65538, resultCoce, errorDescription);
                        listener.onIssue(
                                result,
                                new String(),
                                new ArrayList<Session.OTPAuthenticationHistory>()
                        );
                    }
                    else {
                        // getJSONObject throws when "resultData" is missing, which sends control
                        // to the catch block below and produces a parse-error result.
                        JSONObject resultData = jsonObject.getJSONObject("resultData");
                        String otpCode = resultData.optString("otpCode");
                        JSONArray jsonArray = resultData.optJSONArray("otpAuthenticationHistories");
                        List<Session.OTPAuthenticationHistory> OTPAuthenticationHistoryList = new ArrayList<Session.OTPAuthenticationHistory>();
                        // optJSONArray returns null when the history key is missing, which gives an
                        // empty history list.
                        for(int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            JSONObject otpAuthenticationHistoryObject = jsonArray.getJSONObject(i);
                            String gameCode = otpAuthenticationHistoryObject.optString("gameCode");
                            String playerID = otpAuthenticationHistoryObject.optString("otpAuthPlayerId");
                            String creationDate = otpAuthenticationHistoryObject.optString("creationDate");
                            Session.OTPAuthenticationHistory authenticationHistory = new Session.OTPAuthenticationHistory(gameCode, playerID, creationDate);
                            OTPAuthenticationHistoryList.add(authenticationHistory);
                        }
                        // On success the transport Result is passed on as is, together with the
                        // code and the parsed history.
                        listener.onIssue(
                                result,
                                otpCode,
                                OTPAuthenticationHistoryList
                        );
                    }
                } catch (JSONException e) {
                    // Any malformed JSON in the body or history entries ends as a single
                    // parse-error Result rather than a partial history.
                    e.printStackTrace();
                    result = new Result(196613, -106004, e.getMessage());
                    listener.onIssue(
                            result,
                            new String(),
                            new ArrayList<Session.OTPAuthenticationHistory>()
                    );
                }
            }
        };

        Context context = ActivityManager.getInstance().getApplicationContext();
        // Null when the constants are not loaded or lack "authUrl"; the request is sent
        // regardless.
        String authUrl = this.getUrl("authUrl");
        SessionNetwork.OTPIssueInfos otpIssueInfos = new SessionNetwork.OTPIssueInfos();
        otpIssueInfos.playerId = this.playerID;
        otpIssueInfos.deviceKey = this.getDeviceKey();
        otpIssueInfos.gameCode = ConfigurationImpl.getInstance().getGameCode();
        otpIssueInfos.gameToken = this.gameToken;
        otpIssueInfos.otpLength = otpLength;
        otpIssueInfos.otpLifeCycle = otpLifeCycleLength;
        otpIssueInfos.period = otpHistoryPeriod;
        // nmDeviceKey is the Android ID, separate from the generated or fixed deviceKey sent
        // alongside it.
        otpIssueInfos.nmDeviceKey = Utils.getAndroidID(context);
        SessionNetwork.otpIssue(authUrl, otpIssueInfos, httpAsyncTaskListener);
    }

    /**
     * Looks up who issued an OTP without adopting that player; checks run in order: history
     * period, game token, empty OTP, length, then characters, each failing synchronously with
     * empty info objects.
     */
    public void requestOTPInfo(final String OTP, final Session.RequestOTPInfoListener listener) {
        final int otpHistoryPeriod = Session.OTP_HISTORY_PERIOD;
        if(1 > otpHistoryPeriod) {
            Result result = new Result(196610, -107103, "Session.OTP_HISTORY_PERIOD is invalid. use 0 < : " + otpHistoryPeriod);
            listener.onReceived(
                    result,
                    new Session.OTPInfo(),
                    new Session.RestrictOTPInput()
            );
            return;
        }

        if(TextUtils.isEmpty(this.gameToken)) {
            String errorDescription = "Not authenticated";
            Log.e(TAG, errorDescription);
            Result result = new Result(196609, -107001, errorDescription);
            listener.onReceived(
                    result,
                    new Session.OTPInfo(),
                    new Session.RestrictOTPInput()
            );
            return;
        }

        if(TextUtils.isEmpty(OTP)) {
            Result result = new Result(393217, -107100, "wrong OTP(null or empty)");
            listener.onReceived(
                    result,
                    new Session.OTPInfo(),
                    new Session.RestrictOTPInput()
            );
            return;
        }

        // The length check and the pattern both bound the OTP to 8 to 16 characters, so a failure
        // here yields the more specific length error.
        int length = OTP.length();
        if(8 > length || 16 < length) {
            Result result = new Result(393217, -107101, "wrong OTP(length)");
            listener.onReceived(
                    result,
                    new Session.OTPInfo(),
                    new Session.RestrictOTPInput()
            );
            return;
        }

        // Pattern.matches must match the whole string, so only letters and digits pass; for
        // example "ABCD-1234" has a valid length of 9 but fails here on the hyphen.
        String pattern = "^[a-zA-Z0-9]{8,16}";
        boolean isMathes = Pattern.matches(pattern, OTP);
        if(isMathes == false) {
            Result result = new Result(393217, -107102, "wrong OTP(not maches)");
            listener.onReceived(
                    result,
                    new Session.OTPInfo(),
                    new Session.RestrictOTPInput()
            );
            return;
        }

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                Log.d(TAG, "OTPIssue onReceived" + result + ", response : " + response);
                if(result.isSuccess() == false) {
                    listener.onReceived(
                            result,
                            new Session.OTPInfo(),
                            new Session.RestrictOTPInput()
                    );
                    return;
                }

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    int resultCoce = jsonObject.optInt("resultCode", -1);
                    String resultMessage = jsonObject.optString("resultMessage");
                    if(200 != resultCoce) {
                        String errorDescription = "Zalvovan auth server is fail errorCode : " + resultCoce + " ,errorMessage : " + resultMessage;
                        // Server code 2001 means input is restricted; the fail count (-1 when
                        // absent) and the retry time are passed back in RestrictOTPInput with an
                        // empty OTPInfo.
                        if(2001 == resultCoce) {
                            result = new Result(393219, -105101, errorDescription);

                            JSONObject resultData = jsonObject.getJSONObject("resultData");
                            int otpAuthenticationFailCount = resultData.optInt("otpAuthenticationFailCount", -1);
                            String retryDatetime = resultData.optString("retryDatetime");
                            Session.RestrictOTPInput restrictOTPInput = new Session.RestrictOTPInput(otpAuthenticationFailCount, retryDatetime);
                            listener.onReceived(
                                    result,
                                    new Session.OTPInfo(),
                                    restrictOTPInput
                            );
                            return;
                        }
                        else if(404 == resultCoce
                                || 1001 == resultCoce) {
                            result = new Result(393217, -105102, errorDescription);
                        }
                        else if(1002 == resultCoce) {
                            result = new Result(393218, -105100, errorDescription);
                        }
                        else {
                            result = new Result(0x10002, resultCoce, errorDescription);
                        }
                        listener.onReceived(
                                result,
                                new Session.OTPInfo(),
                                new Session.RestrictOTPInput()
                        );
                    }
                    else {
                        // On success the OTPInfo pairs the caller's OTP with the issuing player
                        // ID, its game region and the authentication history.
                        JSONObject resultData = jsonObject.getJSONObject("resultData");
                        String playerId = resultData.optString("playerId");
                        String gameRegion = resultData.optString("gameRegion");
                        JSONArray jsonArray = resultData.optJSONArray("otpAuthenticationHistories");
                        List<Session.OTPAuthenticationHistory> OTPAuthenticationHistoryList = new ArrayList<Session.OTPAuthenticationHistory>();
                        for(int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            JSONObject otpAuthenticationHistoryObject = jsonArray.getJSONObject(i);
                            String gameCode = otpAuthenticationHistoryObject.optString("gameCode");
                            String playerID = otpAuthenticationHistoryObject.optString("otpAuthPlayerId");
                            String creationDate = otpAuthenticationHistoryObject.optString("creationDate");
                            Session.OTPAuthenticationHistory authenticationHistory = new Session.OTPAuthenticationHistory(gameCode, playerID, creationDate);
                            OTPAuthenticationHistoryList.add(authenticationHistory);
                        }
                        Session.OTPInfo OTPCodeInfo = new Session.OTPInfo(
                                OTP,
                                playerId,
                                gameRegion,
                                OTPAuthenticationHistoryList
                        );
                        listener.onReceived(
                                result,
                                OTPCodeInfo,
                                new Session.RestrictOTPInput()
                        );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = new Result(196613, -107004, e.getMessage());
                    listener.onReceived(
                            result,
                            new Session.OTPInfo(),
                            new Session.RestrictOTPInput()
                    );
                }
            }
        };

        Context context = ActivityManager.getInstance().getApplicationContext();
        String authUrl = this.getUrl("authUrl");
        SessionNetwork.OTPRequestInfos otpRequestInfos = new SessionNetwork.OTPRequestInfos();
        otpRequestInfos.playerId = this.playerID;
        otpRequestInfos.deviceKey = this.getDeviceKey();
        otpRequestInfos.gameCode = Configuration.getGameCode();
        otpRequestInfos.gameToken = this.gameToken;
        otpRequestInfos.otpCode = OTP;
        otpRequestInfos.period = otpHistoryPeriod;
        otpRequestInfos.nmDeviceKey = Utils.getAndroidID(context);
        SessionNetwork.requestOTPInfo(authUrl, otpRequestInfos, httpAsyncTaskListener);
    }

    /**
     * Verifies an OTP and, on success, switches this device to the OTP's player ID; unlike
     * requestOTPInfo it does not check OTP_HISTORY_PERIOD.
     */
    public void copyPlayerIDWithOTP(final String OTP, final Session.CopyPlayerIDWithOTPListener listener) {
        if(TextUtils.isEmpty(this.gameToken)) {
            String errorDescription = "Not authenticated";
            Log.e(TAG, errorDescription);
            Result result = new Result(196609, -108001, errorDescription);
            listener.onCopy(
                    result,
                    new Session.RestrictOTPInput()
            );
            return;
        }

        if(TextUtils.isEmpty(OTP)) {
            Result result = new Result(393217, -108100, "wrong OTP(null or empty)");
            listener.onCopy(
                    result,
                    new Session.RestrictOTPInput()
            );
            return;
        }

        int length = OTP.length();
        if(8 > length || 16 < length) {
            Result result = new Result(393217, -108101, "wrong OTP(length)");
            listener.onCopy(
                    result,
                    new Session.RestrictOTPInput()
            );
            return;
        }

        // Same whole-string alphanumeric rule as requestOTPInfo, so both methods accept the same
        // OTP strings.
        String pattern = "^[a-zA-Z0-9]{8,16}";
        boolean isMathes = Pattern.matches(pattern, OTP);
        if(isMathes == false) {
            Result result = new Result(393217, -108102, "wrong OTP(not maches)");
            listener.onCopy(
                    result,
                    new Session.RestrictOTPInput()
            );
            return;
        }

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                Log.d(TAG, "OTPVerify onReceived" + result + ", response : " + response);
                if(result.isSuccess() == false) {
                    listener.onCopy(
                            result,
                            new Session.RestrictOTPInput()
                    );
                    return;
                }

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    int resultCoce = jsonObject.optInt("resultCode", -1);
                    String resultMessage = jsonObject.optString("resultMessage");
                    if(200 != resultCoce) {
                        String errorDescription = "Zalvovan auth server is fail errorCode : " + resultCoce + " ,errorMessage : " + resultMessage;
                        // Code 2001 returns the restriction details without touching the session;
                        // the other error codes are mapped the same way as in requestOTPInfo.
                        if(2001 == resultCoce) {
                            result = new Result(393219, 105101, errorDescription);
                            JSONObject resultData = jsonObject.getJSONObject("resultData");
                            int otpAuthenticationFailCount = resultData.optInt("otpAuthenticationFailCount", -1);
                            String retryDatetime = resultData.optString("retryDatetime");
                            Session.RestrictOTPInput restrictOTPInput = new Session.RestrictOTPInput(otpAuthenticationFailCount, retryDatetime);
                            listener.onCopy(
                                    result,
                                    restrictOTPInput
                            );
                            return;
                        }
                        else if(404 == resultCoce
                                || 1001 == resultCoce) {
                            result = new Result(393217, -105102, errorDescription);
                        }
                        else if(1002 == resultCoce) {
                            result = new Result(393218, -105100, errorDescription);
                        }
                        else {
                            result = new Result(0x10002, resultCoce, errorDescription);
                        }
                        listener.onCopy(
                                result,
                                new Session.RestrictOTPInput()
                        );
                    }
                    else {
                        JSONObject resultData = jsonObject.getJSONObject("resultData");
                        String playerId = resultData.optString("playerId");

                        // A success response without a player ID is turned into an error and
                        // leaves the current player, token and region unchanged.
                        if(TextUtils.isEmpty(playerId)) {
                            result = new Result(0x10002, -108103, "response OTPVerify. but playerID is null");
                            listener.onCopy(
                                    result,
                                    new Session.RestrictOTPInput()
                            );
                            return;
                        }

                        String gameRegion = resultData.optString("gameRegion");

                        Context context = ActivityManager.getInstance().getApplicationContext();
                        // Region is replaced only when the server supplies one; otherwise the
                        // stored region is kept.
                        if(TextUtils.isEmpty(gameRegion) == false) {
                            Log.d(TAG, "update region");
                            SessionDataManager.setRegion(context, gameRegion);
                            setRegion(gameRegion);
                        }

                        // The copied player ID is persisted and adopted while the device key stays
                        // the same, and the credentials are dropped so the next sign-in runs as
                        // the new player.
                        SessionDataManager.setPlayerID(context, playerId);
                        setPlayerID(playerId);
                        setGameToken(null);
                        setCipherKeyList(null);
                        setHmacInfoList(null);
                        setPlayer(null);

                        // The listener hears of success before the session callbacks are told the
                        // session was re-initialized.
                        listener.onCopy(
                                result,
                                new Session.RestrictOTPInput()
                        );
                        onInitialized();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = new Result(196613, 108004, e.getMessage());
                    listener.onCopy(
                            result,
                            new Session.RestrictOTPInput()
                    );
                }
            }
        };

        String authUrl = this.getUrl("authUrl");
        Context context = ActivityManager.getInstance().getApplicationContext();
        SessionNetwork.OTPVerifyInfos otpVerifyInfos = new SessionNetwork.OTPVerifyInfos();
        otpVerifyInfos.deviceKey = this.getDeviceKey();
        otpVerifyInfos.gameCode = Configuration.getGameCode();
        otpVerifyInfos.gameToken = this.gameToken;
        otpVerifyInfos.otpCode = OTP;
        otpVerifyInfos.playerId = this.playerID;
        otpVerifyInfos.nmDeviceKey = Utils.getAndroidID(context);
        SessionNetwork.otpVerify(authUrl, otpVerifyInfos, httpAsyncTaskListener);
    }

    /**
     * Exposes the pending sign-in queue to other classes in the same module.
     */
    public Queue<Runnable> getQueue() { return this.queue; }

    /**
     * Builds a fresh device-info map, adds the game token, then copies every non-empty entry from
     * the network extension cache, which replaces a device-info value under the same key.
     */
    public Map<String, String> getCommonCookies() {
        Map<String, String> values = this.getZalvovanSDeviceInfo();
        values.put("NMGameToken", this.getGameToken());

        Set<String> keySet = NetworkExtensionCache.getInstance().keySet();
        if(keySet != null) {
            for (String key : keySet) {
                String value = NetworkExtensionCache.getInstance().get(key);
                if (!TextUtils.isEmpty(value)) {
                    values.put(key, value);
                }
            }
        }

        return values;
    }

    /**
     * Cookie values for the promotion view; a null region or game token becomes an empty string,
     * and the player ID is written under three key spellings.
     */
    public Map<String, String> getCookieForPromotionView() {
        String gameCode = Configuration.getGameCode();
        String marketType = Configuration.getMarket();
        String timeZone = Utils.getTimeZone();

        Map<String, String> values = new HashMap<String, String>();

        values.put("gameCode", gameCode);
        values.put("channelingCode", "100");
        values.put("timeZone", timeZone);
        values.put("marketType", marketType);
        values.put("NS_Lang", Locale.getDefault().toString());

        String region = this.getRegion();
        if(TextUtils.isEmpty(region)) {
            values.put("NS_Region", new String());
        }
        else {
            values.put("NS_Region", region);
        }

        String playerID = this.getPlayerID();
        values.put("userId", playerID);
        values.put("playerID", playerID);
        values.put("playerId", playerID);

        String gameToken = this.getGameToken();

        if(TextUtils.isEmpty(gameToken)) {
            values.put("gameToken",new String());
        }
        else {
            values.put("gameToken", gameToken);
        }

        Log.v(TAG, "cookie keys : " + values.keySet());
        return values;
    }

    /**
     * Returns null when the context, Android ID or game code is missing; otherwise the MD5 digest
     * of the Android ID, "_fixedPlayerID_" and the game code, e.g. the digest of
     * "a1_fixedPlayerID_g1" for ID "a1" and game "g1".
     */
    private String getFixedPlayerID(Context context) {
        String fixedPlayerID = null;
        if(context == null) {
            Log.e(TAG, "context is null");
            return fixedPlayerID;
        }

        String androidID = Utils.getAndroidID(context);
        if(TextUtils.isEmpty(androidID)) {
            Log.e(TAG, "androidID is null or empty");
            return fixedPlayerID;
        }

        String gameCode = ConfigurationImpl.getInstance().getGameCode();
        if(TextUtils.isEmpty(gameCode)) {
            Log.e(TAG, "gameCode is null or empty");
            return fixedPlayerID;
        }

        String rawFixedPlayerID = androidID + "_fixedPlayerID_" + gameCode;
        fixedPlayerID = Utils.getMD5Digest(rawFixedPlayerID);
        return fixedPlayerID;
    }

    /**
     * Same inputs as getFixedPlayerID but with "_fixedDeviceKey_" in the middle, so the device key
     * digest differs from the player ID digest.
     */
    private String getFixedDeviceKey(Context context) {
        String fixedDeviceKey = null;
        if(context == null) {
            Log.e(TAG, "context is null");
            return fixedDeviceKey;
        }

        String androidID = Utils.getAndroidID(context);
        if(TextUtils.isEmpty(androidID)) {
            Log.e(TAG, "androidID is null or empty");
            return fixedDeviceKey;
        }

        String gameCode = ConfigurationImpl.getInstance().getGameCode();
        if(TextUtils.isEmpty(gameCode)) {
            Log.e(TAG, "gameCode is null or empty");
            return fixedDeviceKey;
        }

        String rawFixedDeviceKey = androidID + "_fixedDeviceKey_" + gameCode;
        fixedDeviceKey = Utils.getMD5Digest(rawFixedDeviceKey);
        return fixedDeviceKey;
    }

    /**
     * A stored player ID always wins; only when none is stored is a fixed or random ID created and
     * persisted, so later runs keep the same ID.
     */
    private String checkPlayerID() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        String tempPlayerID = SessionDataManager.getPlayerID(context);

        if(TextUtils.isEmpty(tempPlayerID)) {
            boolean useFixedPlayerID = Configuration.getUseFixedPlayerID();
            if(useFixedPlayerID) {
                tempPlayerID = this.getFixedPlayerID(context);
                SessionDataManager.setPlayerID(context, tempPlayerID);
                Log.d(TAG, "not saved. generate fixedPlayerID : " +  tempPlayerID);
            }
            else {
                tempPlayerID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
                SessionDataManager.setPlayerID(context, tempPlayerID);
                Log.d(TAG, "not saved. generate playerID : " +  tempPlayerID);
            }
        }

        return tempPlayerID;
    }

    private void initAdvertisingId() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        // Requested with no callback, so the result is not used here; it only starts the
        // advertising ID lookup early.
        Utils.getAdvertisingId(context, null);
    }

    /**
     * Sends the install log only when a stored ad key exists and is all digits; an empty key
     * returns quietly, a non-digit key logs a warning.
     */
    public synchronized void sendInstall() {
        Log.v(TAG, "sendInstall. start");

        Context context = ActivityManager.getInstance().getApplicationContext();
        String adKeyString = SessionDataManager.getAdKey(context);
        if(TextUtils.isEmpty(adKeyString)) {
            Log.v(TAG, "try to sendInstall. but adKey is null. return");
            return;
        }

        boolean isDigitsOnly = TextUtils.isDigitsOnly(adKeyString);
        if(false == isDigitsOnly) {
            Log.w(TAG, "try to sendInstall. but adKey is not digit. return");
        }
        else {
            // isDigitsOnly has already excluded signs and letters, so the key is parsed as a
            // non-negative int before it is sent with the game code and player ID.
            int adKey = Integer.valueOf(adKeyString);

            String gameCode = Configuration.getGameCode();
            ZalvovanLog.install(context, adKey, gameCode, this.playerID);
        }
    }

    /**
     * Launch attribution runs once per install: the stored flag blocks repeats and is set only
     * after a successful response, so a failed attempt is retried on the next initialize.
     */
    private synchronized void sendAppLaunch() {
        Log.v(TAG, "sendAppLaunch. start");

        final Context context = ActivityManager.getInstance().getApplicationContext();
        boolean isSendLaunch = SessionDataManager.getSendLaunch(context);

        if(true == isSendLaunch) {
            Log.v(TAG, "try to sendAppLaunch. but alreay sent");
            return;
        }

        final String gameCode = Configuration.getGameCode();

        // The attribution request waits until the advertising ID lookup completes.
        Utils.getAdvertisingId(context, new Utils.AdvertisingIdCallback() {
            @Override
            public void onReceived(String advertisingId) {
                AttributionNetwork.AttributionData attributionData = new AttributionNetwork.AttributionData();
                attributionData.deviceKey = Utils.getAndroidID(context);
                attributionData.gameCode = gameCode;
                attributionData.platformAdId = Utils.getAdvertisingId(context, null);
                attributionData.channelUserId = playerID;

                HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String response) {
                        Log.d(TAG, "launch onReceived result : " + result + ", response : " + response);
                        if(result.isSuccess() == false) {
                            return;
                        }

                        // The flag is stored before the launch log, so a successful response is
                        // never sent again even if later steps fail.
                        SessionDataManager.setSendLaunch(context, true);

                        ZalvovanLog.launch(context, gameCode, playerID);
                    }
                };
                String attributionUrl = getUrl("attributionUrl");
                AttributionNetwork.launch(context, attributionUrl, attributionData, httpAsyncTaskListener);
            }
        });
    }

    /**
     * Shows a short toast on the UI thread: always for the "dev" zone, only with logging enabled
     * for "real", and nothing for other zones or when no activity exists.
     */
    private void notifySettingInfo() {
        final Activity activity = ActivityManager.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "activity is null");
            return;
        }

        String zone = Configuration.getZone();
        if(TextUtils.isEmpty(zone)) {
            Log.e(TAG, "zone is null or empty");
            return;
        }
        else if(zone.equalsIgnoreCase("dev")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "Configuration{zone=dev}", Toast.LENGTH_SHORT).show();
                }
            });
        }else if(zone.equalsIgnoreCase("real")) {
            boolean useLog = Configuration.getUseLog();
            if (useLog) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "Configuration{UseLog=true}", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    private void setLocalizedLevel() {
        String gmc2LocalizedLevel = this.getUrl("localizedLevel");
        // Applies the "localizedLevel" constant only when the constants contain it, so the
        // existing configuration value stays otherwise.
        if (gmc2LocalizedLevel != null) {
            ConfigurationImpl.getInstance().setLocalizedLevel(gmc2LocalizedLevel);
        }
    }

    /**
     * On API level 10 and below the locale change and onInitialized run on a pool thread after a
     * one-second sleep; on newer levels they run at once on the caller's thread.
     */
    private void doInitialize() {
        if(Build.VERSION.SDK_INT <= 10) {
            ThreadPoolManager.getInstance().getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Log.v(TAG, "Android sdk version : " + Build.VERSION.SDK_INT);
                    ConfigurationImpl.getInstance().changeApplicationLocale();
                    onInitialized();
                }
            });

        } else {
            ConfigurationImpl.getInstance().changeApplicationLocale();
            onInitialized();
        }
    }

    /**
     * Decides whether a signIn may proceed: it rejects a queued replay if initialization failed,
     * rejects a direct call while another is pending, queues while not initialized, and otherwise
     * returns true.
     */
    private boolean checkSessionStatus(final Session.SignInListener listener, boolean isRequestAtQueue) {
        boolean isReady = false;

        // Only replays from the queue reach this branch; a status below INITIALIZED after the
        // drain means the constants fetch failed.
        if((true == isRequestAtQueue)
                && (this.sessionStatus.compare(SessionStatus.INITIALIZED) < 0)) {
            Result result = new Result(65538, -101101, "Fail to get Zalvovan constants");
            responseOnSignIn(listener, result);
            this.isCalledSignIn = false;
        }
        else if(false == isRequestAtQueue
                && true == this.isCalledSignIn) {
            Result result = new Result(0x30006, -101100, "Already API called : signIn");
            responseOnSignIn(listener, result);
            this.isCalledSignIn = false;
        }
        else {
            this.isCalledSignIn = true;

            // From NONE the request is queued and initialize is started; its callback later drains
            // the queue.
            if (SessionStatus.NONE == sessionStatus) {
                Log.d(TAG, "not initialized. waiting...");
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        signIn(listener, true);
                    }
                };
                this.queue.add(runnable);
                this.initialize();
            }
            else if(SessionStatus.INITIALIZING == sessionStatus) {
                Log.d(TAG, "session initialing.. waiting...");
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        signIn(listener, true);
                    }
                };
                this.queue.add(runnable);
            }
            else {
                isReady = true;
            }
        }

        return isReady;
    }

    /**
     * Sends the sign-in request and turns the response into stored credentials or an error Result;
     * every path that answers the listener also clears isCalledSignIn.
     */
    private void doSignIn(final Session.SignInListener listener) {
        Log.v(TAG, "API called : signIn 2");

        final Context context = ActivityManager.getInstance().getApplicationContext();

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                // A transport failure is reported as is, and the latency probe still runs.
                if(result.isSuccess() == false) {
                    responseOnSignIn(listener, result);
                    isCalledSignIn = false;
                    SessionImpl.this.checkGlobalLatency();
                    return;
                }

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = new Result(196613, -101004, e.getMessage());
                    responseOnSignIn(listener, result);
                    isCalledSignIn = false;
                    return;
                }

                int resultCode = jsonObject.optInt("resultCode", -1);
                String resultMessage = jsonObject.optString("resultMessage");

                if(200 != resultCode) {
                    // For 401 a non-zero player statusCode means a sanction: a dialog shows the
                    // server's reason and its button ends the process, and the listener is not
                    // called.
                    if(401 == resultCode) {
                        JSONObject playerJsonData = jsonObject.optJSONObject("player");
                        // optJSONObject returns null when "player" is absent, so a 401 without a
                        // player object is treated as statusCode 0.
                        int statusCode = playerJsonData == null ? 0 : playerJsonData.optInt("statusCode");
                        if(statusCode != 0) {
                            final Activity activity = ActivityManager.getInstance().getActivity();
                            final String sanctionReason = playerJsonData.optString("sanctionReason");
                            final String buttonText = activity.getString(Utils.getStringId(activity, "nm_uiview_ok"));
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder sanctionAlert = new AlertDialog.Builder(activity);
                                    sanctionAlert.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            android.os.Process.killProcess(android.os.Process.myPid());
                                        }
                                    });
                                    sanctionAlert.setMessage(sanctionReason);
                                    sanctionAlert.show();
                                }
                            });
                        } else {
                            // A 401 without a sanction status is reported as an error carrying the
                            // 401 code.
                            String errorDescription = "expected not 0. but statusCode 0";
                            Log.e(TAG, errorDescription);
                            result = new Result(0x10002, resultCode, errorDescription);
                            responseOnSignIn(listener, result);
                        }
                        isCalledSignIn = false;
                        return;
                    } else if(1006 == resultCode) {
                        // Code 1006 is reported with the server's message and that fixed code in
                        // both result fields.
                        result = new Result(-101104, -101104, resultMessage);
                        responseOnSignIn(listener, result);
                        isCalledSignIn = false;
                        return;
                    }

                    String errorDescription = "Zalvovan auth server is fail errorCode : " + resultCode + " ,errorMessage : " + resultMessage;
                    result = new Result(0x10002, resultCode, errorDescription);
                    responseOnSignIn(listener, result);
                    isCalledSignIn = false;
                    return;
                }

                JSONObject resultDataJsonObject = jsonObject.optJSONObject("resultData");
                // A 200 response without "resultData" is still a failure, since the credentials
                // come from it.
                if(resultDataJsonObject == null) {
                    result = new Result(0x10002, resultCode, "resultData is null : " + jsonObject.toString());
                    responseOnSignIn(listener, result);
                    isCalledSignIn = false;
                    return;
                }

                // The token, cipher keys and HMAC info come from "resultData"; the player object
                // is read from the top level of the response below.
                setGameToken(resultDataJsonObject.optString("gameToken", ""));
                Log.d(TAG, "gameToken received : " + !TextUtils.isEmpty(gameToken));
                JSONObject cipherKeyList = resultDataJsonObject.optJSONObject("cipherKeyList");
                setCipherKeyList(cipherKeyList);
                Log.d(TAG, "cipherKeyList received : " + (cipherKeyList != null));
                JSONObject hmacInfoList = resultDataJsonObject.optJSONObject("hmacInfoList");
                setHmacInfoList(hmacInfoList);
                Log.d(TAG, "hmacInfoList received : " + (hmacInfoList != null));

                JSONObject playerJsonData = jsonObject.optJSONObject("player");
                setPlayer(playerJsonData);
                Log.d(TAG, "player : " + player);

                Context context = ActivityManager.getInstance().getApplicationContext();
                // Region and joined country code are persisted as well as cached, so the lazy
                // getters return them after a restart.
                if(player != null) {
                    String region = player.optString("gameRegion");
                    Log.d(TAG, "set region : " + region);
                    SessionDataManager.setRegion(context, region);
                    setRegion(region);

                    String joinedCountryCode = player.optString("joinedCountryCode");
                    Log.d(TAG, "set joinedCountryCode : " + joinedCountryCode);
                    SessionDataManager.setJoinedCountryCode(context, joinedCountryCode);
                    setJoinedCountryCode(joinedCountryCode);
                }

                // onSigned rebuilds the channel user ID JSON and notifies callbacks before the
                // app's listener hears of success, and channel auto sign-in starts after that.
                onSigned();
                responseOnSignIn(listener, result);

                ChannelManager.getInstance().channelAutoSignIn();

                isCalledSignIn = false;

                // The sign-in log is sent on a pool thread so the response callback does not wait
                // for it.
                ThreadPoolExecutor threadPoolExecutor = ThreadPoolManager.getInstance().getThreadPool();
                threadPoolExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Context context = ActivityManager.getInstance().getApplicationContext();
                        ZalvovanLog.signIn(context);
                    }
                });

                SessionImpl.this.checkGlobalLatency();
            }
        };

        // The request is built once the advertising ID lookup finishes, so the ad ID is included
        // with the device and country data.
        Utils.getAdvertisingId(context, new Utils.AdvertisingIdCallback() {
            @Override
            public void onReceived(String advertisingId) {
                String authUrl = gmc2Constants.get("authUrl");
                SessionNetwork.SignInInfos signInInfos = new SessionNetwork.SignInInfos();
                signInInfos.gameCode = Configuration.getGameCode();
                signInInfos.deviceKey = getDeviceKey();
                signInInfos.playerId = playerID;
                signInInfos.nmDeviceKey = Utils.getAndroidID(context);
                signInInfos.countryCode = SessionDataManager.getCountryCode(context);
                signInInfos.adId = advertisingId;
                SessionNetwork.signIn(authUrl, signInInfos, httpAsyncTaskListener);
            }
        });
    }

    /**
     * Sends a fire-and-forget GET to "latencyUrl" for a sampled share of sign-ins, with
     * "latencyUrlChance" read as a percentage; a missing, non-digit or zero chance disables it.
     */
    private void checkGlobalLatency() {
        if(gmc2Constants == null) {
            return;
        }

        String latencyUrl = gmc2Constants.get("latencyUrl");
        String latencyUrlChance = gmc2Constants.get("latencyUrlChance");

        if(TextUtils.isEmpty(latencyUrl)
                || TextUtils.isEmpty(latencyUrlChance)
                || (false == TextUtils.isDigitsOnly(latencyUrlChance))
                || 0 == Integer.valueOf(latencyUrlChance)) {
            return;
        }

        Random random = new Random();
        // nextInt(100) + 1 gives 1 to 100; with a chance of "25" the values 1 to 25 trigger the
        // request, 25 of 100 outcomes.
        int randomNumber = random.nextInt(100) + 1;

        if(randomNumber <= Integer.valueOf(latencyUrlChance)) {
            HttpAsyncTask httpAsyncTask = new HttpAsyncTask(latencyUrl, "GET");
            httpAsyncTask.execute((HttpAsyncTask.HttpAsyncTaskListener) null);
        }
    }

    /**
     * Delivers the sign-in result on the UI thread when an activity exists, otherwise directly on
     * the current thread; a null listener only logs.
     */
    private void responseOnSignIn(final Session.SignInListener listener, final Result result) {
        if(listener == null) {
            Log.v(TAG, "responseOnSignIn. listener is null");
        }
        else {
            final Activity activity = ActivityManager.getInstance().getActivity();
            if(activity == null) {
                Log.w(TAG, "responseOnSignIn. activity is null");
                listener.onSignIn(result);
            }
            else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSignIn(result);
                    }
                });
            }
        }
    }

    /**
     * Lazily restores the player ID from storage or creates one if nothing has set it yet.
     */
    public String getPlayerID() {
        if(this.playerID == null) {
            this.playerID = this.checkPlayerID();
        }
        return this.playerID;
    }

    public void setPlayerID(String playerID) {
        this.playerID = playerID;
    }

    public JSONObject getPlayer() { return this.player; }

    /**
     * Keeps the derived channel map in step with the player object; a null player yields an empty
     * map.
     */
    void setPlayer(JSONObject player) {
        this.player = player;
        this.setConnectedChannelsByAuthServer(makeConnectedChannelsByAuthServer(player));
    }

    public void setConnectedChannelsByAuthServer(JSONObject connectedChannelsByAuthServer) {
        this.connectedChannelsByAuthServer = connectedChannelsByAuthServer;
    }

    /**
     * Copies each player entry whose key contains "Key" and whose value is non-empty, with "Key"
     * removed from the name; for example "googleKey":"abc" becomes "google":"abc".
     */
    private JSONObject makeConnectedChannelsByAuthServer(JSONObject player) {
        JSONObject jsonObject = new JSONObject();

        if(player != null) {
            Iterator<String> iterator = player.keys();
            while(iterator.hasNext()) {
                String key = iterator.next();

                if(TextUtils.isEmpty(key) == false) {
                    if(key.contains("Key")) {
                        String value = player.optString(key);
                        if(TextUtils.isEmpty(value) == false) {
                            try {
                                jsonObject.put(key.replace("Key", ""), value);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        return jsonObject;
    }

    /**
     * Cached after the first read; a null from storage is not cached, so the next call reads
     * storage again.
     */
    public String getClientIP() {
        if(this.clientIP != null) {
            return this.clientIP;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        this.clientIP = SessionDataManager.getClientIP(context);
        return this.clientIP;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    /**
     * Loads the stored device key, or creates a fixed or random one and persists it, so the same
     * key is sent with later requests.
     */
    public String getDeviceKey() {
        if(this.deviceKey != null) {
            return this.deviceKey;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        this.deviceKey = SessionDataManager.getDeviceKey(context);

        if(TextUtils.isEmpty(this.deviceKey)) {
            boolean useFixedPlayerID = ConfigurationImpl.getInstance().getUseFixedPlayerID();
            if(useFixedPlayerID) {
                this.deviceKey = this.getFixedDeviceKey(context);
                Log.d(TAG, "fixedDeviceKey generate : " + this.deviceKey);
            }
            else {
                this.deviceKey = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
                Log.d(TAG, "deviceKey generate: " + this.deviceKey);
            }

            SessionDataManager.setDeviceKey(context, this.deviceKey);
            Log.d(TAG, "fixedDeviceKey generate : " + this.deviceKey);
        }

        return this.deviceKey;
    }

    void setDeviceKey(String deviceKey) { this.deviceKey = deviceKey; }

    /**
     * Unlike the player ID, the tracking ID has no fixed option and is always a random
     * 32-character value created once and persisted.
     */
    public String getTrackingID() {
        if(this.trackingID != null) {
            return this.trackingID;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        this.trackingID = SessionDataManager.getTrackingID(context);

        if(TextUtils.isEmpty(this.trackingID)) {
            this.trackingID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
            SessionDataManager.setTrackingID(context, this.trackingID);
        }

        return this.trackingID;
    }

    public String getGameToken() { return this.gameToken; }

    void setGameToken(String gameToken) { this.gameToken = gameToken; }

    void setCipherKeyList(JSONObject cipherKeyList) { this.cipherKeyList = cipherKeyList; }

    void setHmacInfoList(JSONObject hmacInfoList) { this.hmacInfoList = hmacInfoList; }

    /**
     * The location getters below share one pattern: a non-null cached value is returned, otherwise
     * storage is read and cached, and a null from storage is read again next time.
     */
    public String getJoinedCountryCode() {
        if(this.joinedCountryCode != null) {
            return this.joinedCountryCode;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        this.joinedCountryCode = SessionDataManager.getJoinedCountryCode(context);

        return this.joinedCountryCode;
    }

    void setJoinedCountryCode(String joinedCountryCode) { this.joinedCountryCode = joinedCountryCode; }

    public String getCountryCode() {
        if(this.countryCode != null) {
            return this.countryCode;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        this.countryCode = SessionDataManager.getCountryCode(context);

        return this.countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCity() {
        if(this.city != null) {
            return this.city;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        this.city = SessionDataManager.getCity(context);

        return this.city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        if(this.region != null) {
            return this.region;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        this.region = SessionDataManager.getRegion(context);

        return this.region;
    }

    void setRegion(String region) {
        this.region = region;
    }

    public String getWorld() {
        if(this.world != null) {
            return this.world;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        this.world = SessionDataManager.getWorld(context);

        return this.world;
    }

    /**
     * Empty input clears the world and notifies update code 1 when signed in; input over 10
     * characters is ignored; other input is lowercased, persisted if different from the saved
     * world, and notified when a player ID and token exist.
     */
    public void setWorld(final String worldID) {
        Context context = ActivityManager.getInstance().getApplicationContext();

        if(TextUtils.isEmpty(worldID)) {
            Log.i(TAG, "worldID is null");
            SessionDataManager.setWorld(context, null);
            this.world = null;

            if(TextUtils.isEmpty(this.gameToken)) {
                Log.v(TAG, "gameToken is null or empty");
                return;
            }

            onUpdated(1);
            return;
        }
        else if(worldID.length() > 10) {
            Log.e(TAG, "worldID's length can not be over 10");
            return;
        }

        // Lowercasing first means "World01" and "world01" count as the same world, so only a real
        // change is persisted and notified.
        final String lowerCaseWorld = worldID.toLowerCase();
        String savedWorld = getWorld();
        if(false == lowerCaseWorld.equals(savedWorld)) {
            SessionDataManager.setWorld(context, lowerCaseWorld);
            this.world = lowerCaseWorld;

            if(TextUtils.isEmpty(this.playerID)) {
                Log.v(TAG, "playerID is null or empty");
                return;
            }
            else if(TextUtils.isEmpty(this.gameToken)) {
                Log.v(TAG, "gameToken is null or empty");
                return;
            }

            onUpdated(1);
        }

        // Reached when the world is unchanged or the change was notified; the log reads the world
        // field when the task runs.
        ThreadPoolExecutor threadPoolExecutor = ThreadPoolManager.getInstance().getThreadPool();
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ZalvovanLog.sendSetWorldLog(world);
            }
        });
    }

    /**
     * Clears the world in storage and memory without notifying callbacks or sending a log.
     */
    void resetWorld() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        SessionDataManager.setWorld(context, null);
        this.world = null;
    }

    /**
     * Reads the world from storage rather than the cache; if one is saved it sends a remove log
     * with that value, clears it, and notifies the callbacks and the push module with update code
     * 2.
     */
    public void removeWorld() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        final String savedWorld = SessionDataManager.getWorld(context);
        if(TextUtils.isEmpty(savedWorld)) {
            Log.v(TAG, "worldID is null");
            return;
        }

        ThreadPoolExecutor threadPoolExecutor = ThreadPoolManager.getInstance().getThreadPool();
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ZalvovanLog.sendRemoveWorldLog(savedWorld);
            }
        });

        SessionDataManager.setWorld(context, null);
        this.world = null;

        Map<String, Object> extras = new HashMap<String, Object>();
        extras.put("worldID", savedWorld);
        onUpdated(2);
        // The push module receives the removed world ID in extras; the plain callbacks get only
        // the action code.
        onUpdated(2, extras);
    }

    public SessionStatus getStatus() { return this.sessionStatus; }

    /**
     * Returns null when no constants are loaded or the key is absent, so callers must handle a
     * missing URL.
     */
    public String getUrl(String key) {
        if(gmc2Constants == null) {
            return null;
        }

        if(gmc2Constants.containsKey(key)) {
            return gmc2Constants.get(key);
        }

        return null;
    }

    /**
     * A null cipher type is logged and yields null instead of searching the key list.
     */
    public Cipher getCipherData(CipherType cipherType) {
        Cipher cipher = null;
        if(cipherType == null) {
            Log.e(TAG, "cipherType is null");
        }
        else {
            cipher = getCipherDataAtCipherKeyList(cipherType);
        }
        return cipher;
    }

    /**
     * Returns the first entry in "keyInfos" whose cipherType contains the requested type's value
     * as a substring; a missing list or "keyInfos" array yields null.
     */
    private Cipher getCipherDataAtCipherKeyList(CipherType cipherType) {
        Log.v(TAG, "getCipherDataAtCipherKeyList. cipherType : " + cipherType);
        if(this.cipherKeyList == null) {
            Log.v(TAG, "cipherKeyList is null");
            return null;
        }

        try {
            JSONArray jsonArray = this.cipherKeyList.getJSONArray("keyInfos");
            Log.v(TAG, "getCipherDataAtCipherKeyList. keyInfos count : " + jsonArray.length());
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String type = jsonObject.optString("cipherType", null);
                String secretKey = jsonObject.optString("secretKey", null);
                String aesInitVec = jsonObject.optString("aesInitVec", null);
                if(type.contains(cipherType.getValue())) {
                    return new Cipher(cipherType, secretKey, aesInitVec);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getChannelUserIDJsonString() { return this.channelUserIDJsonString; }

    /**
     * Rebuilds the channel code to user ID map for every known channel, caches it for
     * getChannelUserIDJsonString and returns the same text.
     */
    public String reloadChannelUserIDJsonString() {
        JSONObject jsonObject = new JSONObject();
        ChannelManager channelManager = ChannelManager.getInstance();
        Set<String> channelNames = channelManager.getChannelKeys();
        for (String channelName : channelNames) {
            makeChannelUserIDJsonObject(jsonObject, channelName);
        }

        Log.v(TAG, "getChanneluserIDJsonString : " + jsonObject);
        this.channelUserIDJsonString = jsonObject.toString();
        return jsonObject.toString();
    }

    /**
     * A channel with no stored connected ID is written with an empty string, so every channel code
     * appears in the JSON.
     */
    private void makeChannelUserIDJsonObject(JSONObject jsonObject, String channelName) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        String channelID = ChannelDataManager.getConnectedChannelID(context, channelName);

        try {
            ChannelManager channelManager = ChannelManager.getInstance();
            if(TextUtils.isEmpty(channelID)) {
                jsonObject.put(channelManager.getChannel(channelName).getCode(), new String());
            }
            else {
                jsonObject.put(channelManager.getChannel(channelName).getCode(), channelID);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new map on each call, so callers such as getCommonCookies can add entries without
     * touching shared state; unlike the promotion cookies, a missing region stays null here.
     */
    public Map<String, String> getZalvovanSDeviceInfo() {
        Map<String, String> values = new HashMap<String, String>();

        String locale = Locale.getDefault().toString();
        String region = this.getRegion();

        values.put("NS_Lang", locale);
        values.put("NS_Region", region);
        values.put("NMLanguage", locale);
        values.put("NMDeviceLanguage", ConfigurationImpl.getInstance().getDefaultLanguage());
        values.put("NMRegion", region);
        values.put("NMOSVersion", Build.VERSION.RELEASE);
        values.put("NMPlatform", "Android");
        values.put("NMSDKVersion", Configuration.getSDKVersion());
        // The getters used here may load from storage or, for the player ID, create and persist
        // one.
        values.put("NMPlayerID", getPlayerID());
        values.put("NMCountryCode", getCountryCode());
        values.put("NMJoinedCountryCode", getJoinedCountryCode());
        values.put("NMTimeZone", Utils.getTimeZoneOnLog());
        values.put("NMMarketType", Configuration.getMarket());
        values.put("NMGameCode", Configuration.getGameCode());
        values.put("NMChannelUserID", getChannelUserIDJsonString());
        values.put("NMDeviceModel", Utils.getDeviceModelName());
        values.put("NMWorld", getWorld());
        values.put("NMLocalizedLevel", Configuration.getLocalizedLevel());
        values.put("NMCity", getCity());
        values.put("NMModel", Build.MODEL);
        values.put("NMManufacturer", Build.MANUFACTURER);
        Context context = ActivityManager.getInstance().getApplicationContext();
        values.put("NMDeviceKey", Utils.getAndroidID(context));
        values.put("NMScreenSize", Utils.getScreenSize(context));
        values.put("NMNetworkStatus", Utils.getNetwork(context));

        return values;
    }

    void addSessionCallback(SessionCallback callback) {
        this.sessionCallbacks.add(callback);
    }

    void removeSessionCallback(SessionCallback callback) {
        this.sessionCallbacks.remove(callback);
    }

    /**
     * Returns true once per change of SDK version and stores the current version, so the next call
     * returns false until the version changes again.
     */
    boolean isNewVersion(Context context) {
        boolean isNew = false;

        String oldCoreVersion = SessionDataManager.getCoreVersion(context);
        String currentCoreVersion = Configuration.getSDKVersion();
        if(!oldCoreVersion.equals(currentCoreVersion)) {
            SessionDataManager.setCoreVersion(context, currentCoreVersion);
            isNew = true;
        }

        return isNew;
    }

    /**
     * Sends the new-version log at most once per version change, then tells every registered
     * callback that the session was created.
     */
    void onCreated() {
        Log.d(TAG, "Session onCreated");
        if(isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            String kitName = "Core";
            String version = Configuration.getSDKVersion();
            String gameCode = Configuration.getGameCode();
            ZalvovanLog.sendNewVersion(kitName, version, gameCode);
        }

        for(SessionCallback callback : this.sessionCallbacks) {
            callback.onCreatedSession();
        }
    }

    void onInitialized() {
        Log.d(TAG, "Session onInitialized");
        for(SessionCallback callback : this.sessionCallbacks) {
            callback.onInitializedSession();
        }
    }

    /**
     * Channel user IDs are reloaded before the callbacks run, so they see the current connected
     * channels.
     */
    void onSigned() {
        Log.d(TAG, "Session onSigned");
        this.reloadChannelUserIDJsonString();
        for(SessionCallback callback : this.sessionCallbacks) {
            callback.onSignedSession();
        }
    }

    void onUpdated(int actionCode) {
        Log.d(TAG, "Session onUpdated: " + actionCode);

        // channel connect / disconnect / change
        switch (actionCode) {
            // Codes 3 to 5 change the connected channels, so the cached channel user ID JSON is
            // rebuilt before the callbacks are notified.
            case 3:
            case 4:
            case 5:
                this.reloadChannelUserIDJsonString();
                break;
            default:
                break;
        }

        for(SessionCallback callback : this.sessionCallbacks) {
            callback.onUpdatedSession(actionCode);
        }
    }

    /**
     * Forwards only to the push module; registered SessionCallbacks are not called by this
     * overload.
     */
    void onUpdated(int actionCode, Map<String, Object> extras) {
        PushImpl.getInstance().onUpdateSession(actionCode, extras);
    }

    /**
     * Returns "{}" when no player has been set, so callers always receive valid JSON text.
     */
    public String getConnectedChannelsByAuthServer() {
        if(this.connectedChannelsByAuthServer == null) {
            return new JSONObject().toString();
        }
        return this.connectedChannelsByAuthServer.toString();
    }

    /**
     * Returns the single shared instance created by SessionImplHolder.
     */
    public static SessionImpl getInstance() { return SessionImplHolder.instance; }
}
