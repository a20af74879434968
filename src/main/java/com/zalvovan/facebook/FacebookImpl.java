/*
 * Adapts the Facebook SDK to the host's channel plug-in interface: signIn either refreshes an
 * existing access token or starts a read-permission login whose result comes back through the
 * callback manager, which the host must feed via onActivityResult. After a successful interactive
 * login, a Graph request lists the user's business-scoped IDs, picks the entry whose app id
 * matches the token's application, stores that ID and the token, and hands the pending listener to
 * the channel manager for a player lookup. The pending listener is kept in an instance field and
 * cleared after it is answered, and each terminal step of a login unregisters the login callback.
 * Other methods bind the channel on the auth server, map channel IDs to player IDs, answer the
 * legacy social calls with a fixed failure, and forward deferred app-link campaign parameters to a
 * log.
 */
package com.zalvovan.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zalvovan.Configuration;
import com.zalvovan.Facebook;
import com.zalvovan.Log;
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
import com.zalvovan.storage.UtilsDataManager;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton reached only through getInstance; the private constructor and the holder class below
 * keep it to one instance, so the listener and callback fields are shared by every caller.
 */
public class FacebookImpl implements IChannel {

    private static final String VERSION = "1.2.0.4007.1";
    private static final String SDK_CLASS_NAME = "com.facebook.AccessToken";
    private static final String TAG = FacebookImpl.class.getName();
    /**
     * These four static fields are written by the deferred app-link callback and read by sendLog;
     * being static, a later fetch overwrites an earlier one.
     */
    private static String campaignName;
    private static String adSetName;
    private static String adName;
    private static String deepLink;
    /**
     * Listener of the interactive login in progress; signIn sets it just before login(), and each
     * callback path answers it once and then sets it to null so a stray second result cannot reach
     * it.
     */
    private Session.ConnectToChannelListener connectToChannelListener;
    /**
     * Stays null when the SDK class is missing; onActivityResult checks for the SDK before
     * touching it.
     */
    private CallbackManager callbackManager;

    /**
     * The callback manager is created only when the SDK class is present, matching the guard every
     * SDK-dependent method uses.
     */
    private FacebookImpl() {
        android.util.Log.i(TAG, "[Plug-in Version] Facebook : " + VERSION);
        if (Utils.containsClass(SDK_CLASS_NAME)) {
            callbackManager = CallbackManager.Factory.create();
        }
    }

    /**
     * Null without the SDK; signIn returns before it would register this value, so the null is
     * never handed to LoginManager.
     */
    private FacebookCallback<LoginResult> facebookCallback = !Utils.containsClass(SDK_CLASS_NAME) ? null : new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            com.zalvovan.Log.v(TAG, "onSuccess : " + loginResult);
            // The login result is only logged; requestIDsForBusiness reads the current access
            // token itself and answers the pending listener.
            requestIDsForBusiness();
        }

        @Override
        public void onError(FacebookException error) {
            com.zalvovan.Log.w(TAG, "onError : " + error);

            if (connectToChannelListener != null) {
                // The error carries a domain string and the SDK's message, unlike the cancel path
                // below, which reports a code and a fixed text only.
                Result result = new Result("FACEBOOK_DOMAIN", 65538, error.getMessage());
                connectToChannelListener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
                connectToChannelListener = null;
            }
            // Unregistering here and on every other end of a login means a later signIn registers
            // a fresh callback instead of stacking one.
            removeFacebookCallback();
        }

        @Override
        public void onCancel() {
            com.zalvovan.Log.v(TAG, "onCancel");
            if (connectToChannelListener != null) {
                Result result = new Result(131073, "onCancel");
                connectToChannelListener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
                connectToChannelListener = null;
            }
            removeFacebookCallback();
        }
    };

    /**
     * Detaches the login callback from the shared callback manager; it is called once the pending
     * login has been answered or has failed.
     */
    private void removeFacebookCallback() {
        LoginManager.getInstance().unregisterCallback(callbackManager);
    }

    @Override
    public String getName() {
        return "Facebook";
    }

    @Override
    public String getCode() {
        // Sent as the channel code in the setChannel and profiles requests to the auth server.
        return "1";
    }

    @Override
    public String getIdKey() {
        // Names the field read from each player entry in the requestProfiles response to get that
        // player's channel ID.
        return "facebookKey";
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

    @Override
    public void print() {
        if (!Utils.containsClass(SDK_CLASS_NAME)) {
            Log.i(TAG, "Not found Facebook SDK");
        } else {
            android.util.Log.i(TAG, "Facebook SDK version " + FacebookSdk.getSdkVersion());
        }
    }

    /**
     * Builds the read-permission list and starts the SDK login UI on the current activity; the
     * outcome arrives later through onActivityResult, the callback manager and facebookCallback,
     * so the callback must already be registered.
     */
    private void login() {
        Activity activity = ActivityManager.getInstance().getActivity();
        List<String> permissionList = Facebook.facebookPermissions;
        // A configured list is changed in place, so "public_profile" is appended to the shared
        // static list only once; with no list the default is "email" plus "public_profile".
        if (permissionList != null) {
            if (!permissionList.contains("public_profile")) {
                permissionList.add("public_profile");
            } else {
                com.zalvovan.Log.v(TAG, "public_profile already included");
            }
        } else {
            com.zalvovan.Log.v(TAG, "facebookPermissions is null");
            permissionList = new ArrayList<>();
            permissionList.add("email");
            permissionList.add("public_profile");
        }
        LoginManager.getInstance().logInWithReadPermissions(activity, permissionList);
    }


    @Override
    public void signIn(final Session.ConnectToChannelListener connectToChannelListener) {
        if (ActivityManager.getInstance().getActivity() != null) {
            // isNewVersion also saves the current version, so the version log is sent once after
            // each change and skipped on later sign-ins.
            if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
                String gameCode = ConfigurationImpl.getInstance().getGameCode();
                FacebookLog.sendNewVersion(getName(), VERSION, gameCode);
            }
        }


        boolean isExistFacebookSDK = Utils.containsClass(SDK_CLASS_NAME);
        if (!isExistFacebookSDK) {
            String errorMsg = "Facebook SDK not found";
            com.zalvovan.Log.e(TAG, errorMsg);
            Result result = new Result(196611, errorMsg);
            connectToChannelListener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
            return;
        }

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            // The callback is registered and the listener stored before login() so the login
            // result has somewhere to go.
            LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
            this.connectToChannelListener = connectToChannelListener;

            login();
        } else {
            // With a token already present, no UI is shown: on a successful refresh the user ID
            // and token are saved and the player lookup gets the caller's listener directly.
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                @Override
                public void OnTokenRefreshed(AccessToken accessToken) {
                    String facebookChannelID = accessToken.getUserId();
                    String facebookChannelToken = accessToken.getToken();
                    com.zalvovan.Log.v(TAG, "facebookChannelID : " + facebookChannelID);

                    Context context = ActivityManager.getInstance().getApplicationContext();
                    ChannelDataManager.setConnectedChannelID(context, getName(), facebookChannelID);
                    ChannelDataManager.setChannelToken(context, getName(), facebookChannelToken);
                    ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), facebookChannelID, connectToChannelListener);
                }

                @Override
                public void OnTokenRefreshFailed(FacebookException exception) {
                    // If the refresh fails, the code falls back to the same interactive login as
                    // the no-token case, with the same registration order.
                    LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
                    FacebookImpl.this.connectToChannelListener = connectToChannelListener;

                    login();
                }
            });
        }
    }

    @Override
    public void autoSignIn(final Session.ChannelSignInListener channelSignInListener) {
        boolean isExistFacebookSDK = Utils.containsClass(SDK_CLASS_NAME);

        if (!isExistFacebookSDK) {
            String errorMsg = "Facebook SDK not found";
            com.zalvovan.Log.e(TAG, errorMsg);
            // The listener is optional here; every report checks it for null.
            if (channelSignInListener != null) {
                Result result = new Result(196611, errorMsg);
                channelSignInListener.onChannelSignIn(result, getName());
            }
            return;
        }

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            if (channelSignInListener != null) {
                Result result = new Result(196609, "AccessToken is null");
                channelSignInListener.onChannelSignIn(result, getName());
            }

            return;
        }
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(AccessToken accessToken) {
                String facebookChannelID = accessToken.getUserId();
                String facebookChannelToken = accessToken.getToken();
                com.zalvovan.Log.v(TAG, "facebookChannelID : " + facebookChannelID);

                Context context = ActivityManager.getInstance().getApplicationContext();
                ChannelDataManager.setConnectedChannelID(context, getName(), facebookChannelID);
                ChannelDataManager.setChannelToken(context, getName(), facebookChannelToken);
                if (channelSignInListener != null) {
                    Result result = new Result(0, "Success");
                    channelSignInListener.onChannelSignIn(result, getName());
                }
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException exception) {
                com.zalvovan.Log.w(TAG, "OnTokenRefreshFailed : " + exception);

                if (channelSignInListener != null) {
                    // An absent exception gives an empty message instead of a NullPointerException
                    // on getMessage.
                    Result result = new Result("FACEBOOK_DOMAIN", 65537, exception == null ? "" : exception.getMessage());
                    channelSignInListener.onChannelSignIn(result, getName());
                }
            }
        });
    }

    @Override
    public void signOut(Session.DisconnectFromChannelListener listener) {
        boolean isExistFacebookSDK = Utils.containsClass(SDK_CLASS_NAME);

        if (!isExistFacebookSDK) {
            if (listener != null) {
                Result result = new Result(196611, "Facebook SDK not found");
                listener.onDisconnect(result);
            }
        } else {
            Context context = ActivityManager.getInstance().getApplicationContext();
            ChannelDataManager.setConnectedChannelID(context, getName(), null);
            ChannelDataManager.setChannelToken(context, getName(), null);
            LoginManager.getInstance().logOut();
            if (listener != null) {
                Result result = new Result(0, "Success");
                listener.onDisconnect(result);
            }
        }
    }

    @Override
    public void setChannel(String playerID, String targetPlayerID, String gameToken, final Session.ConnectToChannelListener connectToChannelListener) {
        Context context = ActivityManager.getInstance().getApplicationContext();

        // Reads the token saved by signIn or requestIDsForBusiness; after signOut it is null and
        // that null is what gets sent.
        String channelAccessToken = ChannelDataManager.getChannelToken(context, getName());

        Map<String, String> hmacParams = new HashMap<>();
        hmacParams.put("channelAccessToken", channelAccessToken);

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String data) {
                Result setChannelResult;
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int resultCode = jsonObject.getInt("resultCode");
                        String resultMessage = jsonObject.getString("resultMessage");
                        int errorCode = jsonObject.getInt("errorCode");

                        if (200 == resultCode) {
                            setChannelResult = new Result(0, "Success");
                        } else {
                            setChannelResult = new Result(65538, "Examplesoft Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setChannelResult = new Result(196613, e.getMessage());
                    }
                } else {
                    // A transport-level failure is passed to the listener unchanged.
                    setChannelResult = result;
                }

                connectToChannelListener.onConnect(setChannelResult, new ArrayList<Session.ChannelConnectOption>());
            }
        };

        String authUrl = SessionImpl.getInstance().getUrl("authUrl");
        String gameCode = Configuration.getGameCode();
        String zalvovanDeviceKey = SessionImpl.getInstance().getDeviceKey();
        String nmDeviceKey = Utils.getAndroidID(context);
        ChannelNetwork.setChannel(hmacParams, authUrl, getCode(), gameToken, gameCode, playerID, zalvovanDeviceKey, targetPlayerID, nmDeviceKey, httpAsyncTaskListener);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Utils.containsClass(SDK_CLASS_NAME)) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Compares the stored plug-in version with VERSION and saves VERSION when they differ, so it
     * returns true only on the first call after a change.
     */
    boolean isNewVersion(Context context) {
        String savedVersion = FacebookDataManager.getVersion(context);
        String curVersion = VERSION;

        boolean isChangedVersion = false;
        if (!savedVersion.equals(curVersion)) {
            isChangedVersion = true;
            FacebookDataManager.setVersion(context, curVersion);
        }

        return isChangedVersion;
    }

    /**
     * Resolves the business-scoped user ID after an interactive login and answers the pending
     * listener from the Graph callback; the batch holds only one request and is used to apply the
     * configured timeout.
     */
    private void requestIDsForBusiness() {
        GraphRequestBatch batch = new GraphRequestBatch();
        int httpTimeOutSec = Configuration.getHttpTimeOutSec();
        // Graph batch timeouts are in milliseconds while the config value is in seconds, so 30
        // becomes 30000.
        batch.setTimeout(httpTimeOutSec * 1000); // setTimeout에서 millisec을 사용하므로 httpTimeOutSec을 1000으로 곱한다.
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Without a current token there is nothing to query, so the pending login ends here with a
        // failure.
        if (accessToken == null) {
            if (connectToChannelListener != null) {
                Result result = new Result(196609, "AccessToken is null");
                connectToChannelListener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
                connectToChannelListener = null;
            }
            removeFacebookCallback();
            return;
        }

        // A GET on /me/ids_for_business with no parameters; its callback runs after executeAsync
        // below.
        GraphRequest request = new GraphRequest(accessToken, "/me/ids_for_business", null, HttpMethod.GET,
            new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse graphResponse) {
                    JSONArray dataJsonArray;

                    Log.d(TAG, "/me/ids_for_business callback " + graphResponse);
                    // A missing response or a response with no JSON body ends the login as a
                    // failure.
                    if ((graphResponse == null) || (graphResponse.getJSONObject() == null)) {
                        if (connectToChannelListener != null) {
                            Result result = new Result(65538, "Facebook /me/ids_for_business's result is null");
                            connectToChannelListener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
                            connectToChannelListener = null;
                        }
                        removeFacebookCallback();
                        return;
                    }

                    JSONObject jsonObject = graphResponse.getJSONObject();
                    // The token's application id chooses which business entry belongs to this app.
                    String currentAppId = accessToken.getApplicationId();

                    try {
                        if (jsonObject.has("data")) {
                            dataJsonArray = jsonObject.getJSONArray("data");
                        } else {
                            if (connectToChannelListener != null) {
                                Result result = new Result(65538, "Facebook error \"data\" is empty");
                                connectToChannelListener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
                                connectToChannelListener = null;
                            }
                            removeFacebookCallback();
                            return;
                        }

                        boolean isGetMyId = false;
                        // Each entry must hold an "app" object with an "id" and its own "id"; a
                        // missing field throws and ends in the catch below. The first match wins:
                        // for data [{id:"111",app:{id:"A"}},{id:"222",app:{id:"B"}}] and
                        // application id "B", "222" is stored.
                        for (int i = 0; i < dataJsonArray.length(); i++) {
                            JSONObject infoJsonObject = dataJsonArray.getJSONObject(i);

                            JSONObject appJObject = infoJsonObject.getJSONObject("app");

                            String appId = appJObject.getString("id");
                            if (currentAppId.equals(appId)) {

                                isGetMyId = true;

                                String gameScopeId = infoJsonObject.getString("id"); // App-Scoped User ID
                                String gameScopeIdToken = accessToken.getToken();

                                Context context = ActivityManager.getInstance().getApplicationContext();
                                ChannelDataManager.setConnectedChannelID(context, getName(), gameScopeId);
                                ChannelDataManager.setChannelToken(context, getName(), gameScopeIdToken);
                                StringBuilder logBuilder = new StringBuilder()
                                    .append(getName())
                                    .append("\nchannelID : ")
                                    .append(gameScopeId);
                                com.zalvovan.Log.d(TAG, logBuilder.toString());

                                if (connectToChannelListener != null) {
                                    ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), gameScopeId, connectToChannelListener);
                                    connectToChannelListener = null;
                                }
                                removeFacebookCallback();
                                return;
                            }
                        }

                        // No entry matched, which includes an empty array: a setup hint is logged
                        // and the token's plain user ID is stored and used for the lookup instead.
                        if (!isGetMyId) {

                            Log.e(TAG, "//////////////////////////////////////////////////////////////////////////////");
                            Log.e(TAG, "//                                  ERROR                                   //");
                            Log.e(TAG, "// Your application is not set 'Business API'.                              //");
                            Log.e(TAG, "// Go to the Facebook developer center, check 'App-Scoped User ID Sharing'. //");
                            Log.e(TAG, "//////////////////////////////////////////////////////////////////////////////");

                            String userId = accessToken.getUserId();
                            String token = accessToken.getToken();
                            Context context = ActivityManager.getInstance().getApplicationContext();
                            ChannelDataManager.setConnectedChannelID(context, getName(), userId);
                            ChannelDataManager.setChannelToken(context, getName(), token);
                            if (connectToChannelListener != null) {
                                ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), userId, connectToChannelListener);
                                connectToChannelListener = null;
                            }
                            removeFacebookCallback();
                        }
                    } catch (JSONException e) {
                        // A malformed entry fails the whole login, even if a later entry would
                        // have matched.
                        e.printStackTrace();
                        if (connectToChannelListener != null) {
                            Result result = new Result(196613, "Fail to JSONException");
                            connectToChannelListener.onConnect(result, new ArrayList<Session.ChannelConnectOption>());
                            connectToChannelListener = null;
                        }
                        removeFacebookCallback();
                    }
                }
            });
        batch.add(request);
        batch.executeAsync();
    }

    /**
     * Legacy social calls such as this one do no work: each reports the same fixed failure with an
     * empty payload, and only when a listener is given.
     */
    public void requestMyProfile(Facebook.RequestMyProfileListener requestMyProfileListener) {
        if (requestMyProfileListener != null) {
            Result result = new Result(196611, "deprecated at 1.1.0");
            requestMyProfileListener.onReceived(result, new Facebook.FacebookProfile());
        }
    }

    /**
     * Same fixed failure as above, with an empty friend list.
     */
    public void requestFBFriends(Facebook.RequestFriendsListener requestFriendsListener) {
        if (requestFriendsListener != null) {
            Result result = new Result(196611, "deprecated at 1.1.0");
            requestFriendsListener.onReceived(result, new ArrayList<>());
        }
    }

    /**
     * Same fixed failure, with an empty list of invited IDs.
     */
    public void inviteFriends(String inviteMessage, String title, Facebook.InviteFriendsListener inviteFriendsListener) {
        if (inviteFriendsListener != null) {
            Result result = new Result(196611, "deprecated at 1.1.0");
            inviteFriendsListener.onInvite(result, new ArrayList<String>());
        }
    }

    /**
     * Same fixed failure, with an empty list of inviters.
     */
    public void requestInviters(Facebook.RequestInvitersListener requestInvitersListener) {
        if (requestInvitersListener != null) {
            Result result = new Result(196611, "deprecated at 1.1.0");
            requestInvitersListener.onReceived(result, new ArrayList<>());
        }
    }

    /**
     * Same fixed failure; the given inviter IDs are not used.
     */
    public void deleteInviters(List<String> inviterPlayerIDList, Facebook.DeleteInvitersListener deleteInvitersListener) {
        if (deleteInvitersListener != null) {
            Result result = new Result(196611, "deprecated at 1.1.0");
            deleteInvitersListener.onDelete(result);
        }
    }

    /**
     * Same fixed failure; none of the post fields are used.
     */
    public void postStatusUpdate(String name, String picture, String link, String caption, String description, Map<String, String> extras, Facebook.PostStatusUpdateListener postStatusUpdateListener) {
        if (postStatusUpdateListener != null) {
            Result result = new Result(196611, "deprecated at 1.1.0");
            postStatusUpdateListener.onPost(result);
        }
    }

    /**
     * Overload answered with the same fixed failure.
     */
    public void postStatusUpdate(String feedMessage, String name, String picture, String link, String caption, String description, Facebook.PostStatusUpdateListener postFeedListener) {
        if (postFeedListener != null) {
            Result result = new Result(196611, "deprecated at 1.1.0");
            postFeedListener.onPost(result);
        }
    }

    /**
     * Same fixed failure; the bitmap is not read.
     */
    public void postPhoto(String postPhotoMessage, Bitmap image, Facebook.PostPhotoListener postPhotoListener) {
        if (postPhotoListener != null) {
            Result result = new Result(196611, "deprecated at 1.1.0");
            postPhotoListener.onPost(result);
        }
    }

    /**
     * Asks the auth server which players own the given channel IDs and returns a map from channel
     * ID to player ID. The game token is checked before the list, so a request with neither
     * reports the token error.
     */
    public void requestProfiles(List<String> channelIDList, final Facebook.RequestProfilesListener listener) {
        SessionImpl sessionImpl = SessionImpl.getInstance();
        String gameToken = sessionImpl.getGameToken();
        if (TextUtils.isEmpty(gameToken)) {
            if (listener != null) {
                Result result = new Result(196609, "gameToken is null or empty");
                listener.onReceived(result, new HashMap<String, String>());
            }
        } else if (channelIDList == null || channelIDList.size() <= 0) {
            if (listener != null) {
                Result result = new Result(196610, "channelIDList is null or empty");
                listener.onReceived(result, new HashMap<String, String>());
            }
        } else {
            String authUrl = sessionImpl.getUrl("authUrl");
            // An empty configured auth URL falls back to a fixed default instead of failing.
            if (TextUtils.isEmpty(authUrl)) {
                Log.w(TAG, "authUrl is null or empty. set https://mobileauth.example");
                authUrl = "https://mobileauth.example";
            }

            String playerID = sessionImpl.getPlayerID();
            String channelCode = getCode();
            String gamecode = Configuration.getGameCode();

            HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
                @Override
                public void onReceive(Result result, String playersJsonStr) {
                    if (result.isSuccess()) {
                        JSONArray playersJsonArray;
                        try {
                            JSONObject playersJsonObject = new JSONObject(playersJsonStr);
                            int resultCode = playersJsonObject.getInt("resultCode");
                            if (200 != resultCode) {
                                if (listener != null) {
                                    Result nmResult = new Result(65538, "Result code : " + resultCode);
                                    listener.onReceived(nmResult, new HashMap<String, String>());
                                }
                                return;
                            }

                            JSONObject resultData = playersJsonObject.getJSONObject("resultData");
                            playersJsonArray = resultData.getJSONArray("players");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                Result nmResult = new Result(196613, "No players data");
                                listener.onReceived(nmResult, new HashMap<String, String>());
                            }
                            return;
                        }

                        Map<String, String> profilesMap = new HashMap<>();

                        // Non-object entries and entries lacking either ID are skipped. Channel
                        // IDs are the keys, so two players reporting the same channel ID leave the
                        // later one:
                        // [{playerId:"p1",facebookKey:"c"},{playerId:"p2",facebookKey:"c"}] yields
                        // {c=p2}.
                        for (int i = 0; i < playersJsonArray.length(); i++) {
                            JSONObject playerDescObject = playersJsonArray.optJSONObject(i);
                            if (null != playerDescObject) {
                                // optString with a null fallback lets isEmpty below treat a
                                // missing field and "" the same way; this local playerID shadows
                                // the session's playerID.
                                String playerID = playerDescObject.optString("playerId", null);
                                String channelID = playerDescObject.optString(getIdKey(), null);

                                if (!TextUtils.isEmpty(playerID) && !TextUtils.isEmpty(channelID)) {
                                    profilesMap.put(channelID, playerID);
                                }
                            }
                        }

                        Result nmResult = new Result(0, "Success");
                        if (listener != null) {
                            listener.onReceived(nmResult, profilesMap);
                        }
                    } else {
                        if (listener != null) {
                            listener.onReceived(result, new HashMap<String, String>());
                        }
                    }
                }
            };
            ChannelNetwork.profiles(authUrl, playerID, channelCode, gamecode, channelIDList, gameToken, httpAsyncTaskListener);
        }
    }

    /**
     * Fetches deferred app-link data and, when it carries a target URI, stores the link and its
     * campaign parameters in the static fields and sends them through sendLog; without an
     * application context it only logs an error.
     */
    public void fetchDeferredAppLinkData() {
        final Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            com.zalvovan.Log.e(TAG, "context is null");
            return;
        }

        AppLinkData.fetchDeferredAppLinkData(context,
            new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    // Process app link data
                    if (appLinkData != null) {
                        Uri targetUri = appLinkData.getTargetUri();
                        if (targetUri != null) {
                            deepLink = targetUri.toString();

                            UnsupportedOperationException unsupportedOperationException = null;
                            // Android's Uri.getQueryParameter throws UnsupportedOperationException
                            // on a non-hierarchical URI; the three fields are assigned in order,
                            // so a throw on the first leaves all three with their earlier values,
                            // while deepLink is already updated and the log is still sent.
                            try {
                                campaignName = targetUri.getQueryParameter("campaignName");
                                adSetName = targetUri.getQueryParameter("adSetName");
                                adName = targetUri.getQueryParameter("adName");
                            } catch (UnsupportedOperationException exception) {
                                unsupportedOperationException = exception;
                            }
                            if (unsupportedOperationException != null) {
                                unsupportedOperationException.printStackTrace();
                            }

                            sendLog(context);
                        }
                    }
                }
            }
        );
    }

    /**
     * Builds the deep-link log from the static fields; missing query parameters go in as null
     * values.
     */
    private static void sendLog(Context context) {
        Map<String, Object> logMap = new HashMap<>();

        logMap.put("Campaign_Name", campaignName);
        logMap.put("ADSet_Name", adSetName);
        logMap.put("AD_Name", adName);
        logMap.put("match_type", "DeepLink");
        logMap.put("app_version", Utils.getAppVersion(context));
        logMap.put("app_name", context.getPackageName());
        logMap.put("DeepLink", deepLink);
        logMap.put("src_sdk", "Facebook");

        // The stored limit-ad-tracking flag is sent as 1 when limited and 0 otherwise.
        final boolean isAdTrackingLimited = UtilsDataManager.getIsLimitAdTrackingEnabled(context);
        if (isAdTrackingLimited) {
            logMap.put("google_ad_tracking", 0x1);
        } else {
            logMap.put("google_ad_tracking", 0x0);
        }

        FacebookLog.sendFacebookDeepLinkLog(logMap);
    }


    /**
     * The instance is created when getInstance first touches this holder, and class initialization
     * creates it only once.
     */
    private static class FacebookImplHolder {
        static final FacebookImpl instance = new FacebookImpl();
    }

    public static FacebookImpl getInstance() {
        return FacebookImplHolder.instance;
    }
}
