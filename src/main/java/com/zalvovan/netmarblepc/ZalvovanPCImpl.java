/*
 * Connects a ZalvovanPC web account to the game session as a sign-in channel. authenticate shows a
 * login dialog. verifyPublicToken then checks the returned public token with the server and stores
 * the cn and both tokens. requestPlayerID looks up the game player bound to that cn, and only then
 * does the caller's AuthenticateListener hear the outcome. signIn, autoSignIn and setChannel later
 * reuse the stored values through ChannelDataManager, and signOut wipes them.
 */
package com.zalvovan.netmarblepc;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.ZalvovanPC;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in channel plugin for the ZalvovanPC account; one shared instance is created lazily
 * through the holder class, and the plugin keeps its cn, public token and persistent token in
 * ZalvovanPCDataManager.
 */
public class ZalvovanPCImpl implements IChannel {

    private static final String TAG = ZalvovanPCImpl.class.getName();

    /**
     * isNewVersion compares this against the stored value, so changing it makes the next signIn or
     * autoSignIn send a new-version log once.
     */
    private static final String VERSION = "1.0.1.4002";
    /**
     * A key, not an address: SessionImpl.getUrl resolves it to the base URL that
     * ZalvovanPCNetwork.verify appends its path to.
     */
    private static final String VERIFY_URL = "zalvovanPCVerifyUrl";

    /**
     * Replaced on every authenticate call and null before the first one, which is why each
     * lifecycle forward checks for null; only the latest dialog receives those forwards.
     */
    private ZalvovanPCDialog zalvovanPCDialog;

    /**
     * IChannel interface methods
     **/

    @Override
    public void print() {

    }

    @Override
    public String getName() {
        return "ZalvovanPC";
    }

    @Override
    public String getCode() {
        // Sent to the auth server as the channel code by both setChannel and requestPlayerID.
        return "15";
    }

    @Override
    public String getIdKey() {
        return "nmPCKey";
    }

    @Override
    public boolean provideOption() {
        return true;
    }

    @Override
    public boolean provideCancelOption() {
        return true;
    }

    @Override
    public boolean checkConfiguration() {
        return true;
    }

    @Override
    public void initialize() {
    }

    /**
     * Starts the interactive flow; the listener hears exactly one outcome per path: cancel, a
     * failed dialog sign-in, a failed verify, or the result of requestPlayerID.
     */
    public void authenticate(final ZalvovanPC.AuthenticateListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();

        // Android dialogs must be built and shown on the UI thread, so all dialog work is posted
        // there and this method returns before the dialog appears.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int themeId = android.R.style.Theme_Translucent_NoTitleBar;

                String authPageUri = SessionImpl.getInstance().getUrl("zalvovanPCUrl");
                String webLoginUri = SessionImpl.getInstance().getUrl("pcMemberUrl");
                String webSignUpUri = SessionImpl.getInstance().getUrl("pcCommonAuthUrl");

                // Both the dotted and bare domain forms are cleared so the dialog's web pages open
                // without cookies left from an earlier session.
                CookieHelper.clearCookiesForDomain(activity, ".zalvovan.net");
                CookieHelper.clearCookiesForDomain(activity, "zalvovan.net");

                zalvovanPCDialog = new ZalvovanPCDialog(activity, themeId, authPageUri, webLoginUri, webSignUpUri);
                zalvovanPCDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                    }
                });
                // Cancelling only reports failure; no stored cn or token is touched, so an earlier
                // sign-in stays in place.
                zalvovanPCDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (null != listener) {
                            Result result = new Result(131073, "user cancelled");
                            listener.onAuthenticated(result, null, null);
                        }
                    }
                });
                // A failed dialog result goes straight to the listener with null keys, while a
                // success continues to server-side verification of the public token.
                zalvovanPCDialog.setSignInListener(new ZalvovanPCDialog.SignInListener() {
                    @Override
                    public void onSignIn(Result result, String publicToken, String persistentToken) {
                        if (!result.isSuccess()) {
                            if (null != listener) {
                                listener.onAuthenticated(result, null, null);
                            }
                        } else {
                            ZalvovanPCImpl.this.verifyPublicToken(publicToken, persistentToken, listener);
                        }
                    }
                });
                zalvovanPCDialog.show();
            }
        });
    }

    /**
     * Non-interactive sign-in from stored state: it needs a cn and public token saved by an
     * earlier verifyPublicToken, and makes no login attempt of its own.
     */
    @Override
    public void signIn(Session.ConnectToChannelListener connectToChannelListener) {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (null != activity) {
            // isNewVersion also saves VERSION, so the log is sent only on the first call after the
            // plugin version changes.
            if (this.isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
                ZalvovanPCLog.sendNewVersion(ZalvovanPCImpl.this.getName(), VERSION, ConfigurationImpl.getInstance().getGameCode());
            }
        }

        String publicToken = this.getPublicToken();
        String cn = this.getCn();

        Result result;

        // Either value missing counts as not authenticated, and the listener gets an empty player
        // list instead of a network call.
        if (TextUtils.isEmpty(cn) || TextUtils.isEmpty(publicToken)) {
            if (null != connectToChannelListener) {
                result = new Result(196609, "not authenticated: " + this.getName());
                connectToChannelListener.onConnect(result, new ArrayList<>());
            }
        } else {
            // These copies into the shared channel store are what setChannel and autoSignIn read
            // later, so they must be written before the player lookup.
            ChannelDataManager.setChannelToken(activity, getName(), publicToken);
            ChannelDataManager.setConnectedChannelID(activity, getName(), cn);
            ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), cn, connectToChannelListener);
        }
    }

    /**
     * Makes no network call and reports success whenever a connected channel ID was stored by an
     * earlier signIn; an empty stored ID gives the failure result.
     */
    @Override
    public void autoSignIn(Session.ChannelSignInListener channelSignInListener) {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (null != activity) {
            if (this.isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
                ZalvovanPCLog.sendNewVersion(ZalvovanPCImpl.this.getName(), VERSION, ConfigurationImpl.getInstance().getGameCode());
            }
        }

        if (null != channelSignInListener) {
            String channelID = ChannelDataManager.getConnectedChannelID(activity, getName());
            Result result;
            if (TextUtils.isEmpty(channelID)) {
                result = new Result(196609, getName() + " channelId is null");
            }else {
                result = new Result(0, "Success");
            }
            channelSignInListener.onChannelSignIn(result, getName());
        }
    }

    @Override
    public void signOut(Session.DisconnectFromChannelListener listener) {
        Context context = ActivityManager.getInstance().getApplicationContext();

        // Clears the shared channel store, the cn and tokens held in ZalvovanPCDataManager and
        // the listed web cookies, and the listener is always told the
        // sign-out succeeded.
        ChannelDataManager.setConnectedChannelID(context, getName(), null);
        this.removeCn();
        this.removePublicToken();
        this.removePersistentToken();
        ChannelDataManager.setChannelToken(context, getName(), null);
        CookieHelper.clearZalvovanCookie(context, "NM_persistentSignToken");
        CookieHelper.clearZalvovanCookie(context, "NM_PublicToken");
        CookieHelper.clearZalvovanCookie(context, "NM_SecureToken");
        CookieHelper.clearZalvovanCookie(context, "CPUInfo");
        CookieHelper.clearZalvovanCookie(context, "UniqueNick");
        CookieHelper.clearZalvovanCookie(context, "UniID");
        CookieHelper.clearZalvovanCookie(context, "pt");
        CookieHelper.clearZalvovanCookie(context, "SecureToken");
        CookieHelper.clearZalvovanCookie(context, "PublicToken");
        CookieHelper.clearZalvovanCookie(context, "zalvovan");

        if(null != listener) {
            Result result = new Result(0, "Success");
            listener.onDisconnect(result);
        }
    }

    /**
     * Binds the channel to a player on the auth server, sending the public token that signIn
     * copied into ChannelDataManager as the extra parameter nmPCPublicToken.
     */
    @Override
    public void setChannel(String playerID, String targetPlayerID, String gameToken, final Session.ConnectToChannelListener connectToChannelListener) {

        final Context context = ActivityManager.getInstance().getApplicationContext();

        String channelToken = ChannelDataManager.getChannelToken(context, getName());

        Map<String, String> additionParam = new HashMap<>();
        additionParam.put("nmPCPublicToken", channelToken);

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String resultData) {
                Result channelResult = null;

                // The transport can succeed while the server refuses, so the JSON body decides the
                // outcome; a missing resultCode, resultMessage or errorCode key throws and becomes
                // the JSON error result.
                if (result.isSuccess()) {
                    try {
                        JSONObject resultDataObj = new JSONObject(resultData);
                        int resultCode = resultDataObj.getInt("resultCode");
                        String resultMsg = resultDataObj.getString("resultMessage");
                        int errorCode = resultDataObj.getInt("errorCode");

                        // Only resultCode 200 counts as success; any other value, for example 401
                        // with errorCode 5, is folded into one message carrying all three server
                        // fields.
                        if (200 == resultCode) {
                            //Success normally
                            channelResult = new Result(0, "Success");
                        } else {
                            channelResult = new Result(65538, "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMsg);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        channelResult = new Result(196613, e.getMessage());
                    }
                } else {
                    // A failed transport result is passed through unchanged, keeping its original
                    // code and message.
                    channelResult = result;
                }

                connectToChannelListener.onConnect(channelResult, new ArrayList<>());
            }
        };

        // The session's device key goes out as signKey, while the Android ID is sent separately as
        // deviceKey.
        String networkUrl = SessionImpl.getInstance().getUrl("authUrl");
        String gameCode = Configuration.getGameCode();
        String signKey = SessionImpl.getInstance().getDeviceKey();
        String deviceKey = Utils.getAndroidID(context);
        ChannelNetwork.setChannel(additionParam, networkUrl, getCode(), gameToken, gameCode, playerID, signKey, targetPlayerID, deviceKey, httpAsyncTaskListener);
    }

    /**
     * Lets the open login dialog react to the activity resuming; nothing happens before the first
     * authenticate.
     */
    @Override
    public void onResume() {
        if (null != zalvovanPCDialog) {
            zalvovanPCDialog.onResume();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Dismisses the last dialog but keeps the reference, so later lifecycle forwards still reach
     * that dialog object.
     */
    @Override
    public void onDestroy() {
        if (null != zalvovanPCDialog) {
            zalvovanPCDialog.dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        if (null != zalvovanPCDialog) {
            zalvovanPCDialog.onConfigurationChanged();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Return Version Check Result
     */
    boolean isNewVersion(Context context) {
        // Returns true at most once per version change. For example, a stored "1.0.1.4001" differs
        // from VERSION, so "1.0.1.4002" is saved and true returned, and the next call finds them
        // equal and returns false.
        String oldVersion = ZalvovanPCDataManager.getVersion(context);
        boolean result = false;
        if (!oldVersion.equals(VERSION)) {
            ZalvovanPCDataManager.setVersion(context, VERSION);
            result = true;
        }
        return result;
    }


    /**
     * Second step of authenticate: the verify server must confirm the public token before anything
     * is stored; the persistent token is only saved, never sent.
     */
    void verifyPublicToken(final String publicToken, final String persistentToken, final ZalvovanPC.AuthenticateListener listener) {
        String url = SessionImpl.getInstance().getUrl(ZalvovanPCImpl.VERIFY_URL);
        ZalvovanPCNetwork.verify(url,
                publicToken,
                new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String response) {
                        if (!result.isSuccess()) {
                            if (null != listener) {
                                listener.onAuthenticated(result, null, null);
                            }
                        } else {
                            try {
                                JSONObject json = new JSONObject(response);
                                String resultString = json.getString("result");
                                // The result field is compared case-insensitively; any other
                                // value, such as "FAIL", becomes the failure message itself.
                                if (resultString.equalsIgnoreCase("SUCCESS")) {
                                    String cn = json.getString("cn");
                                    // The cn and tokens are saved before the player lookup, so
                                    // they stay stored even if requestPlayerID later fails, and a
                                    // later signIn can use them.
                                    ZalvovanPCImpl.this.saveCn(cn);
                                    ZalvovanPCImpl.this.savePublicToken(publicToken);
                                    ZalvovanPCImpl.this.savePersistentToken(persistentToken);

                                    ZalvovanPCImpl.this.requestPlayerID(cn, publicToken, listener);
                                } else {
                                    result = new Result(65538, resultString);
                                    if (null != listener) {
                                        listener.onAuthenticated(result, null, null);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                result = new Result(196613, e.getMessage());
                                if (null != listener) {
                                    listener.onAuthenticated(result, null, null);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Final step of authenticate: asks the auth server which game player is bound to this cn,
     * sending the cn as the channel user key along with the session's game token, player ID and
     * device key.
     */
    void requestPlayerID(String cn, final String publicToken, final ZalvovanPC.AuthenticateListener listener) {
        String authUrl = SessionImpl.getInstance().getUrl("authUrl");
        String gameToken = SessionImpl.getInstance().getGameToken();
        String gameCode = ConfigurationImpl.getInstance().getGameCode();
        String playerID = SessionImpl.getInstance().getPlayerID();
        String channnelCode = this.getCode();
        String channelUserKey = cn;
        String deviceKey = SessionImpl.getInstance().getDeviceKey();
        ZalvovanPCNetwork.requestPlayerInfoByChannelID(authUrl, gameToken, gameCode, playerID, channnelCode, channelUserKey, deviceKey, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (!result.isSuccess()) {
                    if(null != listener) {
                        listener.onAuthenticated(result, null, null);
                    }
                } else {
                    try {
                        JSONObject resultJSON = new JSONObject(response);
                        int resultCode = resultJSON.getInt("resultCode");
                        String resultMessage = resultJSON.getString("resultMessage");
                        int errorCode = resultJSON.getInt("errorCode");
                        String channelPlayerKey;

                        // A server-side refusal reports one message built from the errorCode,
                        // resultCode and resultMessage, with a null player key and no token.
                        if (200 != resultCode) {
                            channelPlayerKey = null;
                            if (null != listener) {
                                Result networkResult = new Result(65538, "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage);
                                listener.onAuthenticated(networkResult, channelPlayerKey, null);
                            }
                        } else {
                            channelPlayerKey = null;
                            JSONArray resultData = resultJSON.getJSONArray("resultData");
                            // Every entry is scanned and each one of type "channel" overwrites the
                            // key, so the last such entry wins; if none matches, the key stays
                            // null and success is still reported.
                            for (int i = 0; i < resultData.length(); i++) {
                                JSONObject jsonObject = resultData.getJSONObject(i);
                                String type = jsonObject.getString("type");
                                if (type.equalsIgnoreCase("channel")) {
                                    JSONObject player = jsonObject.getJSONObject("player");
                                    channelPlayerKey = player.getString("playerId");
                                }
                            }

                            if (null != listener) {
                                // The original transport result is reused as the success result,
                                // and the public token is handed back so the caller can use it
                                // with the player key.
                                listener.onAuthenticated(result, channelPlayerKey, publicToken);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (null != listener) {
                            Result networkResult = new Result(196613, e.getMessage());
                            listener.onAuthenticated(networkResult, null, null);
                        }
                    }
                }
            }
        });
    }


    /**
     * Like every save, get and remove helper below, this only logs a warning when there is no
     * application context; nothing is stored, and getters return null.
     */
    void saveCn(String cn) {
        Context context = ActivityManager.getInstance().getApplicationContext();

        if (null == context) {
            Log.w(TAG, "saveCn: application context is null");
            return;
        }

        ZalvovanPCDataManager.setCn(context, cn);
    }

    void savePublicToken(String publicToken) {
        Context context = ActivityManager.getInstance().getApplicationContext();

        if (null == context) {
            Log.w(TAG, "savePublicToken: application context is null");
            return;
        }

        ZalvovanPCDataManager.setPublicToken(context, publicToken);
    }

    void savePersistentToken(String persistentToken) {
        Context context = ActivityManager.getInstance().getApplicationContext();

        if (null == context) {
            Log.w(TAG, "savePersistentToken: application context is null");
            return;
        }

        ZalvovanPCDataManager.setPersistentToken(context, persistentToken);
    }

    /**
     * signIn treats a null or empty cn here as not authenticated.
     */
    String getCn() {
        Context context = ActivityManager.getInstance().getApplicationContext();

        if (null == context) {
            Log.w(TAG, "getCn: application context is null");
            return null;
        }

        return ZalvovanPCDataManager.getCn(context);
    }

    String getPublicToken() {
        Context context = ActivityManager.getInstance().getApplicationContext();

        if (null == context) {
            Log.w(TAG, "getPublicToken: application context is null");
            return null;
        }

        return ZalvovanPCDataManager.getPublicToken(context);
    }

    String getPersistentToken() {
        Context context = ActivityManager.getInstance().getApplicationContext();

        if (null == context) {
            Log.w(TAG, "getPersistentToken: application context is null");
            return null;
        }

        return ZalvovanPCDataManager.getPersistentToken(context);
    }

    /**
     * Removal writes null rather than deleting an entry, so a later getCn returns whatever
     * ZalvovanPCDataManager yields for a null value.
     */
    void removeCn() {
        Context context = ActivityManager.getInstance().getApplicationContext();

        if (null == context) {
            Log.w(TAG, "removeCn: application context is null");
            return;
        }

        ZalvovanPCDataManager.setCn(context, null);
    }

    void removePublicToken() {
        Context context = ActivityManager.getInstance().getApplicationContext();

        if (null == context) {
            Log.w(TAG, "removePublicToken: application context is null");
            return;
        }

        ZalvovanPCDataManager.setPublicToken(context, null);
    }


    void removePersistentToken() {
        Context context = ActivityManager.getInstance().getApplicationContext();

        if (null == context) {
            Log.w(TAG, "removePersistentToken: application context is null");
            return;
        }

        ZalvovanPCDataManager.setPersistentToken(context, null);
    }

    /**
     * Inner class - Initialization holder (Singleton)
     */
    private static class ZalvovanPCImplHolder {
        /**
         * The JVM initializes this holder only on the first getInstance call and does so once
         * under class-initialization locking, giving a lazy single instance without explicit
         * synchronization.
         */
        static final ZalvovanPCImpl instance = new ZalvovanPCImpl();
    }

    /**
     * Private so getInstance is the only way in; the version log therefore appears once per
     * process.
     */
    private ZalvovanPCImpl() {
        android.util.Log.i(TAG, "[Plug-in Version] " + this.getName() + " : " + VERSION);
    }

    public static ZalvovanPCImpl getInstance() {
        return ZalvovanPCImpl.ZalvovanPCImplHolder.instance;
    }
}
