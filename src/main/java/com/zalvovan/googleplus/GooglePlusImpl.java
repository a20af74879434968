/*
 * Signs the player in to a Google account channel and reports each outcome to the session layer
 * through callbacks. The public entry points signIn, autoSignIn and authenticate check for the
 * Play services SDK, an activity and the manifest metadata. They create the shared GoogleAuth in
 * mGoogleAuth on first use, then doSignIn or doAutoSignIn calls GoogleAuth.signIn with a request
 * code. After a successful sign-in, a server mapping is requested when none is cached locally, and
 * the stored channel id and token are later sent by setChannel to the auth URL. onActivityResult
 * must be forwarded so GoogleAuth can finish an interactive sign-in.
 */
package com.zalvovan.googleplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerStatsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zalvovan.Configuration;
import com.zalvovan.GooglePlus;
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
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implementation of GooglePlus plugin.
 */
public class GooglePlusImpl implements IChannel {
    /**
     * Version of GooglePlus plugin.
     */
    private static final String VERSION = "1.2.0.4003.18";
    
    /**
     * Class used to detect whether the Google Play services auth library is included.
     */
    private static final String SDK_CLASS_NAME = "com.google.android.gms.auth.api.Auth";
    
    /**
     * Google plus AUTHENTICATE CODE
     */
    public static final int AUTHENTICATE = 4270;

    /**
     * Google plus CONNECT_TO_CHANNEL CODE
     */
    public static final int CONNECT_TO_CHANNEL = AUTHENTICATE + 1;

    /**
     * Google plus SILENT_SIGN_IN CODE
     */
    public static final int SILENT_SIGN_IN = CONNECT_TO_CHANNEL + 1;

    /**
     * Tag shared by the platform Log calls and the library's own Log wrapper, so every message
     * from this plugin can be filtered by the class name.
     */
    private static final String TAG = GooglePlusImpl.class.getName();
    /**
     * Created lazily by createGoogleAuth on the first signIn or authenticate call and never reset
     * afterwards. Several methods treat null as "no sign-in has happened yet": signOut reports
     * Success at once, requestMyProfile returns an error, checkPlayerStats returns without
     * loading, and onActivityResult drops the result.
     */
    private GoogleAuth mGoogleAuth;
    /**
     * Starts as an empty Bundle. The code here only returns it through getConnectionHint and logs
     * it in doSignIn; nothing here writes to it.
     */
    private Bundle mConnectionHint = new Bundle();

    /**
     * Initialization-on-demand holder: the JVM does not initialize this nested class until
     * getInstance first reads it, and class initialization runs once and is thread-safe, so
     * exactly one instance is built without locking.
     */
    private static class GooglePlusImplHolder {
        static final GooglePlusImpl instance = new GooglePlusImpl();
    }

    /**
     * Private so that the holder is the only creator. The plugin version is therefore logged once
     * per process.
     */
    private GooglePlusImpl() {
        Log.i(TAG, "[Plug-in Version] GooglePlus : " + VERSION);
    }

    /**
     *  @see com.zalvovan.plugin.IChannel#getName()
     */
    @Override
    public String getName() {
        // This name is the key under which ChannelDataManager stores the channel id and token, and
        // it appears in error messages. Changing it would orphan ids and tokens that are already
        // stored.
        return "GooglePlus";
    }

    /**
     *  @see com.zalvovan.plugin.IChannel#getCode()
     */
    @Override
    public String getCode() {
        // Sent to the server as the channel code by setChannel, and passed to
        // GooglePlusLog.getMyProfile.
        return "5";
    }

    /**
     *  @see com.zalvovan.plugin.IChannel#getIdKey()
     */
    @Override
    public String getIdKey() {
        return "googleKey";
    }

    /**
     *  @see com.zalvovan.plugin.IChannel#provideOption()
     */
    @Override
    public boolean provideOption() {
        return true;
    }

    @Override
    public boolean provideCancelOption() {
        return true;
    }

    /**
     *  @see com.zalvovan.plugin.IChannel#checkConfiguration()
     */
    @Override
    public boolean checkConfiguration() {
        // Stays false unless both the SDK class and a non-zero manifest version entry are found.
        boolean result = false;

        // The SDK is detected by looking up a class name instead of referencing it directly. This
        // lets an app that leaves out the Play services auth library still load this plugin and
        // get a logged warning.
        if (!Utils.containsClass(SDK_CLASS_NAME)) {
            com.zalvovan.Log.w(TAG, "google-play-services-library not included");
        } else {
            // A value of 0 is treated below as the meta-data entry being absent, and the error log
            // then prints the snippet the manifest needs.
            int googlePlayServicesId = Utils.getMetaDataInteger(ActivityManager.getInstance().getApplicationContext(),
                    "com.google.android.gms.version");
            com.zalvovan.Log.v(TAG, "com.google.android.gms.version : " + googlePlayServicesId);

            if (0 == googlePlayServicesId) {
                StringBuffer errorMsg = new StringBuffer();
                errorMsg.append("com.google.android.gms.version not found\n");
                errorMsg.append("please check your AndroidManifest.xml\n");
                errorMsg.append("<meta-data\n");
                errorMsg.append("android:name=\"com.google.android.gms.version\"\n");
                errorMsg.append("android:value=\"@integer/google_play_services_version\"/>\n");
                com.zalvovan.Log.e(TAG, errorMsg.toString());
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     *  @see com.zalvovan.plugin.IChannel#print()
     */
    @Override
    public void print() {
        // Only logs. Without the SDK class, nothing is looked up.
        if (Utils.containsClass(SDK_CLASS_NAME)) {
            Context context = ActivityManager.getInstance().getApplicationContext();

            // A resource id of 0 is treated as "resource not defined", so getInteger is never
            // called with an invalid id.
            int resId = Utils.getResourceId(context, "integer", "google_play_services_version");
            if (0 != resId) {
                int version = context.getResources().getInteger(resId);
                Log.i(TAG, "GooglePlayService SDK version " + version);
            }
        }
    }

    /**
     *  @see com.zalvovan.plugin.IChannel#initialize()
     */
    @Override
    public void initialize() {
        // do nothing
    }

    /**
     *  @see com.zalvovan.plugin.IChannel#signIn(ConnectToChannelListener)
     */
    @Override
    public void signIn(final Session.ConnectToChannelListener connectToChannelListener) {
        // The activity may be null. In that case the version log below is skipped, and
        // signIn(activity, ...) reports an "Activity is null" result through the callback.
        final Activity activity = ActivityManager.getInstance().getActivity();

        // isNewVersion has a side effect: it stores VERSION. The version log is therefore sent
        // once after each version change, by whichever of signIn, autoSignIn or authenticate runs
        // first. The && short-circuit means a null activity does not use up that one-time flag.
        if (activity != null && isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            // Log
            String kitName = "GooglePlus";
            String gameCode = ConfigurationImpl.getInstance().getGameCode();
            GooglePlusLog.sendNewVersion(kitName, VERSION, gameCode);
        }

        final SignInCallback signInCallback = new SignInCallback() {
            @Override
            public void onSignIn(Result result, String channelUserId, String channelAccessToken) {
                // On success the id and token are stored under getName() before player info is
                // requested. setChannel later reads these same entries, so this order must be
                // kept. The listener is handed to requestPlayerInfoByChannelID instead of being
                // called here.
                if (result.isSuccess()) {
                    ChannelDataManager.setConnectedChannelID(activity, getName(), channelUserId);
                    ChannelDataManager.setChannelToken(activity, getName(), channelAccessToken);

                    ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(),
                            channelUserId, connectToChannelListener);

                    // Runs alongside the player-info request and only produces logs, so its
                    // outcome never reaches the listener.
                    checkPlayerStats();
                } else {
                    // On failure nothing is stored, and the listener gets the failure result with
                    // an empty list.
                    connectToChannelListener.onConnect(result, new ArrayList<>());
                }
            }
        };

        // false selects doSignIn, the interactive flow with the CONNECT_TO_CHANNEL request code.
        signIn(activity, false, signInCallback);
    }

    /**
     *  @see com.zalvovan.plugin.IChannel#autoSignIn(Session.ChannelSignInListener)
     */
    @Override
    public void autoSignIn(final Session.ChannelSignInListener channelSignInListener) {
        com.zalvovan.Log.v(TAG, "googlePlusAutoSignIn");

        final Activity activity = ActivityManager.getInstance().getActivity();

        if (activity != null && isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            // Log
            String kitName = "GooglePlus";
            String gameCode = ConfigurationImpl.getInstance().getGameCode();
            GooglePlusLog.sendNewVersion(kitName, VERSION, gameCode);
        }

        final SignInCallback signInCallback = new SignInCallback() {
            @Override
            public void onSignIn(Result result, String channelUserId, String channelAccessToken) {
                // Unlike signIn, only the channel id is stored here, not the token.
                if (true == result.isSuccess()) {
                    com.zalvovan.Log.d(TAG, "GooglePlus, autoSignIn is succeed.");

                    // Reads the current activity when the callback runs, not the one captured when
                    // autoSignIn started.
                    Activity activity = ActivityManager.getInstance().getActivity();
                    ChannelDataManager.setConnectedChannelID(activity, getName(), channelUserId);

                    checkPlayerStats();
                } else {
                    com.zalvovan.Log.d(TAG, "GooglePlus, auto signIn is failed.");
                }

                // Called for both success and failure, so the listener always hears back once the
                // callback fires.
                channelSignInListener.onChannelSignIn(result, getName());
            }
        };

        // true selects doAutoSignIn, which uses SILENT_SIGN_IN and also requires the returned id
        // to match the stored one.
        signIn(activity, true, signInCallback);
    }

    /**
     *  @see com.zalvovan.plugin.IChannel#signOut(Session.DisconnectFromChannelListener)
     */
    @Override
    public void signOut(final Session.DisconnectFromChannelListener disconnectFromChannelListener) {
        // Without the SDK, the stored id and token are left untouched and only an error result is
        // reported. The listener is null-checked here.
        boolean isExistGoogleSDK = Utils.containsClass(SDK_CLASS_NAME);
        if (!isExistGoogleSDK) {
            String errMsg = "GooglePlus SDK not found";
            com.zalvovan.Log.e(TAG, errMsg);

            if (null != disconnectFromChannelListener) {
                Result result = new Result(196611, errMsg);
                disconnectFromChannelListener.onDisconnect(result);
            }
        } else {
            // The stored id and token are cleared before the Google sign-out, even if mGoogleAuth
            // is null.
            Context context = ActivityManager.getInstance().getApplicationContext();
            ChannelDataManager.setConnectedChannelID(context, getName(), null);
            ChannelDataManager.setChannelToken(context, getName(), null);

            // When mGoogleAuth is null, onDisconnect is called at once with Success.
            if (mGoogleAuth == null) {
                if (disconnectFromChannelListener != null) {
                    disconnectFromChannelListener.onDisconnect(new Result(0, "Success"));
                }
                return;
            }

            // Otherwise the listener fires through GoogleAuth's onComplete.
            signOut(new SignOutListener() {
                @Override
                public void onSignOut(Result result) {
                    if (disconnectFromChannelListener != null) {
                        disconnectFromChannelListener.onDisconnect(result);
                    }
                }
            });
        }
    }

    /**
     * @see com.zalvovan.plugin.IChannel#setChannel(String, String, String,
     *      com.zalvovan.Session.ConnectToChannelListener)
     */
    @Override
    public void setChannel(
            String playerID
            , String targetPlayerID
            , String gameToken
            , final Session.ConnectToChannelListener connectToChannelListener
    ) {
        // Reads the token and id that the interactive signIn success path stored. After signOut
        // these entries were set to null.
        Context context = ActivityManager.getInstance().getApplicationContext();
        String channelToken = ChannelDataManager.getChannelToken(context, getName());
        String channelID = ChannelDataManager.getConnectedChannelID(context, getName());

        // The keys are field names the auth server expects, so they must be kept exactly as
        // written. The client id, secret and app id come from manifest metadata, and each is ""
        // when absent.
        Map<String, String> serverAdditionalParam = new HashMap<>();
        serverAdditionalParam.put("googleAuthCode", channelToken);         // channel access token
        serverAdditionalParam.put("googleUserId", channelID);              // channel id
        serverAdditionalParam.put("googleClientId", getClientID(context));
        serverAdditionalParam.put("googleClientSercret", getClientSecret(context));
        serverAdditionalParam.put("googleAppId", getAppID(context));

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result httpAsyncTaskResult, String responseData) {
                // Assigned in exactly one of the three branches below before onConnect is called.
                Result result = null;
                if (httpAsyncTaskResult.isSuccess()) {
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // getInt and getString throw JSONException when a key is missing. A body
                        // such as {"resultCode":200,"resultMessage":"ok"} with no errorCode is
                        // therefore reported as a parse error, not a success.
                        int resultCode = root.getInt("resultCode");
                        String resultMessage = root.getString("resultMessage");
                        int errorCode = root.getInt("errorCode");

                        // Only a body resultCode of 200 counts as success. Any other value, for
                        // example 401, gives code 65538 with the error code, result code and
                        // message in the text.
                        if (200 == resultCode) {
                            result = new Result(0, "Success");
                        } else {
                            result = new Result(65538,
                                    "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = new Result(196613, e.getMessage());
                    }
                } else {
                    // A transport-level failure from HttpAsyncTask is passed to the listener
                    // unchanged.
                    result = httpAsyncTaskResult;
                }

                // This path never returns player data, so the listener always gets an empty list
                // here.
                connectToChannelListener.onConnect(result, new ArrayList<>());
            }
        };

        SessionImpl sessionImpl = SessionImpl.getInstance();
        // "authUrl" selects the same auth endpoint that requestGoogleMapping uses.
        String sSetTargetUrl = sessionImpl.getUrl("authUrl");
        String sGameCode = Configuration.getGameCode();
        String sZalvovanDeviceKey = sessionImpl.getDeviceKey();
        String sMobileDeviceKey = Utils.getAndroidID(context);

        // The string parameters are positional, so swapping any two of them would send wrong
        // values without a compile error.
        ChannelNetwork.setChannel(serverAdditionalParam,
                sSetTargetUrl,
                getCode(),
                gameToken,
                sGameCode,
                playerID,
                sZalvovanDeviceKey,// deviceKey
                targetPlayerID,
                sMobileDeviceKey,   // mobileDeviceKey
                httpAsyncTaskListener);
    }

    /**
     *  @see com.zalvovan.plugin.IChannel#onResume
     */
    @Override
    public void onResume() {
        // do nothing
    }

    /**
     *  @see com.zalvovan.plugin.IChannel#onPause
     */
    @Override
    public void onPause() {
        // do nothing
    }

    /**
     *  @see com.zalvovan.plugin.IChannel#onStop
     */
    @Override
    public void onStop() {
        // do nothing
    }

    /**
     *  @see com.zalvovan.plugin.IChannel#onDestroy
     */
    @Override
    public void onDestroy() {
        // do nothing
    }

    /**
     *  @see com.zalvovan.plugin.IChannel#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        // do nothing
    }

    /**
     *  @see com.zalvovan.plugin.IChannel#onRequestPermissionsResult(int, String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // do nothing
    }

    /**
     *  @see com.zalvovan.plugin.IChannel#onActivityResult(int, int, Intent)
     */
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // The request code is not filtered here; GoogleAuth decides whether the result belongs to
        // it. Results that arrive before mGoogleAuth exists are ignored.
        com.zalvovan.Log.v(TAG, "onActivityResult. resultCode : " + resultCode);

        if (mGoogleAuth != null) {
            mGoogleAuth.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * getGooglePlusClient
     */
    @Nullable
    public GoogleApiClient getGooglePlusClient() {
        GoogleApiClient googleApiClient = null;
        if (mGoogleAuth == null) {
            // do nothing
        }

        return googleApiClient;
    }

    /**
     * Returns the field itself, so changes a caller makes to the Bundle are seen by everyone else.
     */
    public Bundle getConnectionHint() {
        return mConnectionHint;
    }

    /**
     * In every failure path of this class, channelUserId and channelAccessToken are passed as
     * null. Only success results carry ids.
     */
    public interface SignInCallback {
        void onSignIn(Result result, String channelUserId, String channelAccessToken);
    }

    /**
     * The private signOut only ever calls this with a Success result.
     */
    public interface SignOutListener {
        void onSignOut(Result result);
    }

    public interface GoogleMappingCallback {
        /**
         * This method is called when an asynchronous call is complete.
         * The caller could check the result with @see Result.isSuccess()
         * @param result The Result object.
         */
        void onReceived(Result result);
    }

    /********* GooglePlus methods ********/

    private void createGoogleAuth(Activity activity) {
        // GooglePlus.ADD_PLUS_SCOPE is passed at creation and is also checked in doSignIn and
        // doAutoSignIn to decide whether a server mapping is needed. The instance and the activity
        // it was given are reused for all later calls.
        mGoogleAuth = new GoogleAuth(activity, GooglePlus.ADD_PLUS_SCOPE);
    }

    /**
     * Signs in with the AUTHENTICATE request code and reports only success or failure. It stores
     * no ids and requests no mapping, and unlike signIn it does not check the manifest metadata.
     */
    public void authenticate(Activity activity, final GooglePlus.AuthenticateListener authenticateListener) {
        if (activity != null && isNewVersion(activity.getApplicationContext())) {
            // Log
            String kitName = "GooglePlus";
            String gameCode = ConfigurationImpl.getInstance().getGameCode();
            GooglePlusLog.sendNewVersion(kitName, VERSION, gameCode);
        }

        // A missing game token is checked before the SDK, so a game that is not yet authenticated
        // sees this error even when the SDK is also missing.
        if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            Result result = new Result(196609, "not authenticated: playerId");
            authenticateListener.onAuthenticated(result);
            return;
        }

        boolean isExistGoogleSDK = Utils.containsClass(SDK_CLASS_NAME);
        if (!isExistGoogleSDK) {
            Result result = new Result(196611, "GooglePlayService is not included.");
            authenticateListener.onAuthenticated(result);
            return;
        }

        if (mGoogleAuth == null) {
            createGoogleAuth(activity);
        }

        // The ids and auth code passed to onConnected are ignored; authentication only reports
        // success.
        mGoogleAuth.signIn(AUTHENTICATE, new GoogleAuth.GoogleAuthListener() {
            @Override
            public void onConnected(int requestCode, String playerId, String authCode, String channelUserId) {
                Result result = new Result(0, "Success");
                authenticateListener.onAuthenticated(result);
            }

            @Override
            public void onConnectionFailed(int requestCode, int statusCode, String message) {
                Result result = null;
                // Status translation: 131073 and 12501 both become 131073, and 65537 is kept. Any
                // other status, for example 8, becomes a result in the "GOOGLEPLUS_DOMAIN" domain
                // with that raw status code, so callers can tell SDK codes from the plugin's own
                // codes. The same mapping appears in doSignIn and doAutoSignIn.
                if (statusCode == 131073) {
                    result = new Result(131073, message);
                } else if(statusCode == 12501) {
                    // sign-in cancelled by the user
                    result = new Result(131073, message);
                } else if(statusCode == 65537) {
                    result = new Result(65537, message);
                } else {
                    result = new Result("GOOGLEPLUS_DOMAIN", statusCode, message);
                }

                authenticateListener.onAuthenticated(result);
            }
        });
    }

    /**
     * Makes three checks in order: Play services availability, then the existence of mGoogleAuth,
     * then a cached signed-in account. Only when all three pass does it request the current player
     * asynchronously. Each failure calls the callback once with a null profile.
     */
    public void requestMyProfile(final Context context, final GooglePlus.RequestMyProfileListener getUserCallback) {
        com.zalvovan.Log.v(TAG, "requestMyProfile");

        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        // Any value other than SUCCESS shows the platform's error notification and is returned as
        // the result code.
        int code = api.isGooglePlayServicesAvailable(context);
        if(code != ConnectionResult.SUCCESS) {
            com.zalvovan.Log.e(TAG, "isGooglePlayServicesAvailable : " + code);
            api.showErrorNotification(context, code);

            // The message lists several status names with their numbers and ends with the code
            // actually returned.
            StringBuffer errorMsg = new StringBuffer();
            errorMsg.append("SERVICE_MISSING 1");
            errorMsg.append("\nSERVICE_VERSION_UPDATE_REQUIRED 2");
            errorMsg.append("\nSERVICE_DISABLED 3");
            errorMsg.append("\nSERVICE_INVALID 9");
            errorMsg.append("\nGooglePlayServices is not available : ").append(code);

            Result result = new Result("GOOGLEPLUS_DOMAIN", code, errorMsg.toString());
            getUserCallback.onReceived(result, null);
        } else {
            // A non-null mGoogleAuth is used here as a sign that a sign-in has been attempted, and
            // the account lookup below confirms that one completed.
            if (mGoogleAuth == null) {
                com.zalvovan.Log.d(TAG, "google is not logined");

                Result result = new Result(196609, "google is not logined");

                getUserCallback.onReceived(result, null);
                return;
            }

            // getLastSignedInAccount returns null when no account is cached for this app. That
            // case falls through to the "not connected" error.
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
            if (googleSignInAccount != null) {
                PlayersClient playersClient = Games.getPlayersClient(context, googleSignInAccount);
                playersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(@NonNull Task<Player> task) {
                        if (task.isSuccessful()) {
                            Player player = task.getResult();

                            Result result = new Result(0, "Success");
                            // The profile is built from the Play Games player, and then the game's
                            // own player id from the session is attached to it.
                            GooglePlus.GooglePlusProfile user = new GooglePlus.GooglePlusProfile(player);
                            user.setPlayerID(SessionImpl.getInstance().getPlayerID());

                            // Log
                            GooglePlusLog.getMyProfile(getCode());

                            getUserCallback.onReceived(result, user);
                        } else {
                            // On task failure, the exception's message becomes the result text,
                            // and the exception is also logged.
                            com.zalvovan.Log.e(TAG, task.getException().toString());
                            Result result = new Result(196609, task.getException().getMessage());
                            getUserCallback.onReceived(result, null);
                        }
                    }
                });
            } else {
                com.zalvovan.Log.e(TAG, "googleSignInAccount is not connected");

                Result result = new Result(196609, "googleSignInAccount is not connected");

                getUserCallback.onReceived(result, null);
            }
        }
    }

    /**
     * Kept for API compatibility. It calls the listener immediately with an error result and two
     * empty lists.
     */
    @Deprecated
    public void requestFriends(final Context context, final GooglePlus.RequestFriendsListener requestFriendsListener) {
        com.zalvovan.Log.v(TAG, "requestFriends");

        Result result = new Result(196611, "This api is deprecated.");
        requestFriendsListener.onReceived(result, new ArrayList<>(), new ArrayList<>());
    }

    /**
     * Compares the stored version with VERSION and writes VERSION when they differ. It returns
     * true once after each change: the first call after an update returns true, and later calls
     * return false until VERSION changes again.
     */
    boolean isNewVersion(Context context) {
        boolean isNewVersion = false;
        String oldVersion = GooglePlusDataManager.getVersion(context);
        String currentVersion = VERSION;

        if (!oldVersion.equals(currentVersion)) {
            GooglePlusDataManager.setVersion(context, currentVersion);
            isNewVersion = true;
        }

        return isNewVersion;
    }

    /********* metadata ********/

    public String getClientID(Context context) {
        // The default is "", so a null context or a missing meta-data entry both give an empty
        // string. signIn treats empty as missing, while setChannel sends "" to the server.
        String googleClientId = "";

        if (context == null) {
            com.zalvovan.Log.e(TAG, "context is null");
        } else {
            String tmp = Utils.getMetaDataString(context, GOOGLE_CLIENT_ID);
            if (tmp != null) {
                googleClientId = tmp;
            }
        }

        return googleClientId;
    }

    public String getClientSecret(Context context) {
        String googleClientSecret = "";

        if (context == null) {
            com.zalvovan.Log.e(TAG, "context is null");
        } else {
            String tmp = Utils.getMetaDataString(context, GOOGLE_CLIENT_SECRET);
            if (tmp != null) {
                googleClientSecret = tmp;
            }
        }

        return googleClientSecret;
    }

    public String getAppID(Context context) {
        String googleAppId = "";

        if (context == null) {
            com.zalvovan.Log.e(TAG, "context is null");
        } else {
            String tmp = Utils.getMetaDataString(context, "com.google.android.gms.games.APP_ID");
            if (tmp != null) {
                googleAppId = tmp;
            }
        }

        return googleAppId;
    }

    /**
     * Meta-data key names read from the manifest. They must match the names printed in signIn's
     * error message.
     */
    public static final String GOOGLE_CLIENT_ID = "google.client.id";
    public static final String GOOGLE_CLIENT_SECRET = "google.client.secret";

    /**
     * Registers the Google user id and the channel id with the auth server for the current game
     * player. googleChannelID is the Google user id; playServicesChannelID is the value cached
     * locally on success, so that later sign-ins can skip this request.
     */
    public void requestGoogleMapping(
            final Context context
            , String googleChannelID
            , final String playServicesChannelID
            , final GoogleMappingCallback mappingCallback
    ) {
        SessionImpl sessionImpl = SessionImpl.getInstance();
        String setTargetUrl = sessionImpl.getUrl("authUrl");
        String gamePlayerID = sessionImpl.getPlayerID();
        String gameCode = Configuration.getGameCode();
        String gameToken = sessionImpl.getGameToken();

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result httpAsyncTaskResult, String responseData) {
                if (httpAsyncTaskResult.isSuccess()) {
                    try {
                        JSONObject root = new JSONObject(responseData);
                        // optInt with a default of -1 turns a missing resultCode into the error
                        // branch instead of an exception. resultMessage still uses getString, so a
                        // body without it is reported as a parse error.
                        int resultCode = root.optInt("resultCode", -1);
                        String resultMessage = root.getString("resultMessage");

                        if (200 != resultCode) {
                            Result result = new Result(65538,
                                    "auth server error. resultCode : " + resultCode + ", resultMessage : " + resultMessage);
                            mappingCallback.onReceived(result);
                        } else {
                            // throws JSONException when resultData is missing
                            root.getJSONObject("resultData");

                            // The mapping and the auto-sign flag are saved only after resultData
                            // is confirmed. loadMapping in the sign-in flows then skips the server
                            // call for this channel id next time.
                            GoogleMappingDataManager.saveMapping(context, playServicesChannelID);
                            GoogleMappingDataManager.saveAutoSignCheck(context);

                            Result result = new Result(0, "Success");
                            mappingCallback.onReceived(result);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Result result = new Result(196613, e.getMessage());
                        mappingCallback.onReceived(result);
                    }
                } else {
                    // A transport failure is passed through unchanged, and nothing is cached.
                    mappingCallback.onReceived(httpAsyncTaskResult);
                }
            }
        };

        GooglePlusNetworkManager.googleMapping(setTargetUrl, gamePlayerID, gameCode,
                gameToken, googleChannelID, playServicesChannelID, httpAsyncTaskListener);
    }


    private void doSignIn(
            final Activity activity
            , final SignInCallback signInCallback
    ) {
        // Precondition: mGoogleAuth is non-null, which signIn guarantees before it calls this
        // method.
        mGoogleAuth.signIn(CONNECT_TO_CHANNEL, new GoogleAuth.GoogleAuthListener() {
            @Override
            public void onConnected(int requestCode, final String playServicesChannelID, final String googleAccessToken, String googleUserId) {
                com.zalvovan.Log.d(TAG, "set connectionHint : " + String.valueOf(mConnectionHint));

                // A mapping is needed only when Google returned a user id and the scope flag is
                // on. Otherwise success is reported at once with the channel id and token.
                if (!TextUtils.isEmpty(googleUserId) && GooglePlus.ADD_PLUS_SCOPE) {
                    // The cached mapping path still sets the auto-sign flag if it is missing, so
                    // mappings saved without that flag are brought up to date.
                    boolean isMapped = GoogleMappingDataManager.loadMapping(activity.getApplicationContext(), playServicesChannelID);
                    if (isMapped) {
                        com.zalvovan.Log.d(TAG, playServicesChannelID + " is already mapped");
                        boolean isAutoSignCheck = GoogleMappingDataManager.loadAutoSignCheck(activity.getApplicationContext());
                        if (!isAutoSignCheck) {
                            GoogleMappingDataManager.saveAutoSignCheck(activity.getApplicationContext());
                        }

                        Result result = new Result(0, "Success");
                        signInCallback.onSignIn(result, playServicesChannelID, googleAccessToken);
                    } else {
                        requestGoogleMapping(activity, googleUserId, playServicesChannelID, new GoogleMappingCallback() {
                            @Override
                            public void onReceived(Result result) {
                                if (result.isSuccess()) {
                                    com.zalvovan.Log.d(TAG, "requestGoogleMapping success");
                                    signInCallback.onSignIn(result, playServicesChannelID, googleAccessToken);
                                } else {
                                    // When mapping fails, the Google session is signed out, but
                                    // the callback does not wait for that to finish. The failure
                                    // is reported right away with null ids.
                                    signOut(new SignOutListener() {
                                        @Override
                                        public void onSignOut(Result result) {
                                            // do nothing
                                        }
                                    });
                                    signInCallback.onSignIn(result, null, null);
                                }
                            }
                        });
                    }
                } else {
                    Result result = new Result(0, "Success");
                    signInCallback.onSignIn(result, playServicesChannelID, googleAccessToken);
                }
            }

            @Override
            public void onConnectionFailed(int requestCode, int statusCode, String message) {
                Result result = null;
                if (statusCode == 131073) {
                    result = new Result(131073, message);
                } else if(statusCode == 12501) {
                    // sign-in cancelled by the user
                    result = new Result(131073, message);
                } else if(statusCode == 65537) {
                    result = new Result(65537, message);
                } else {
                    result = new Result("GOOGLEPLUS_DOMAIN", statusCode, message);
                }

                // A failure here uses the same status translation as authenticate, and the
                // callback gets null ids.
                signInCallback.onSignIn(result, null, null);
            }
        });
    }

    private void doAutoSignIn(
            final Activity activity
            , final SignInCallback signInCallback
    ) {
        // Precondition: mGoogleAuth is non-null, which signIn guarantees before it calls this
        // method.
        mGoogleAuth.signIn(SILENT_SIGN_IN, new GoogleAuth.GoogleAuthListener() {
            @Override
            public void onConnected(int requestCode, final String playServicesChannelID, final String googleAccessToken, String googleUserId) {
                // This is the id stored by an earlier successful sign-in. A silent sign-in is
                // accepted only when Google returns this same id.
                String channelUserID = ChannelDataManager.getConnectedChannelID(activity, getName());
                // When there is no stored id (never signed in, or cleared by signOut) or Google
                // returned none, the Google session is signed out and the call fails with 65537.
                if (TextUtils.isEmpty(channelUserID) || TextUtils.isEmpty(playServicesChannelID)) {
                    signOut(new SignOutListener() {
                        @Override
                        public void onSignOut(Result result) {
                            // do nothing
                        }
                    });

                    String errMsg = getName() + " channel user id is null";
                    Result result = new Result(65537, errMsg);
                    signInCallback.onSignIn(result, null, null);
                    return;
                }

                // Example: stored id "A" and returned "A" continues to the mapping check; returned
                // "B" falls to the mismatch branch below.
                if (channelUserID.equals(playServicesChannelID)) {
                    if (!TextUtils.isEmpty(googleUserId) && GooglePlus.ADD_PLUS_SCOPE) {
                        // Same cached-mapping and server-mapping logic as doSignIn, applied only
                        // after the ids match.
                        boolean isMapped = GoogleMappingDataManager.loadMapping(activity.getApplicationContext(), playServicesChannelID);
                        if (isMapped) {
                            com.zalvovan.Log.d(TAG, playServicesChannelID + " is already mapped");
                            boolean isAutoSignCheck = GoogleMappingDataManager.loadAutoSignCheck(activity.getApplicationContext());
                            if (!isAutoSignCheck) {
                                GoogleMappingDataManager.saveAutoSignCheck(activity.getApplicationContext());
                            }

                            Result result = new Result(0, "Success");
                            signInCallback.onSignIn(result, playServicesChannelID, googleAccessToken);
                        } else {
                            requestGoogleMapping(activity, googleUserId, playServicesChannelID, new GoogleMappingCallback() {
                                @Override
                                public void onReceived(Result result) {
                                    if (result.isSuccess()) {
                                        com.zalvovan.Log.d(TAG, "requestGoogleMapping success");
                                        signInCallback.onSignIn(result, playServicesChannelID, googleAccessToken);
                                    } else {
                                        // A failed mapping signs out without waiting, and the
                                        // failure is reported with null ids.
                                        signOut(new SignOutListener() {
                                            @Override
                                            public void onSignOut(Result result) {
                                                // do nothing
                                            }
                                        });
                                        signInCallback.onSignIn(result, null, null);
                                    }
                                }
                            });
                        }
                    } else {
                        Result result = new Result(0, "Success");
                        signInCallback.onSignIn(result, playServicesChannelID, googleAccessToken);
                    }
                } else {
                    // A different Google account was signed in silently, so it is signed out and
                    // the caller gets 65537 "not matched" instead of being connected as another
                    // user.
                    signOut(new SignOutListener() {
                        @Override
                        public void onSignOut(Result result) {
                            // do nothing
                        }
                    });

                    String errMsg = getName() + " channel user id is not matched";
                    Result result = new Result(65537, errMsg);
                    signInCallback.onSignIn(result, null, null);
                }
            }

            @Override
            public void onConnectionFailed(int requestCode, int statusCode, String message) {
                Result result = null;
                if (statusCode == 131073) {
                    result = new Result(131073, message);
                } else if(statusCode == 12501) {
                    // sign-in cancelled by the user
                    result = new Result(131073, message);
                } else if(statusCode == 65537) {
                    result = new Result(65537, message);
                } else {
                    result = new Result("GOOGLEPLUS_DOMAIN", statusCode, message);
                }

                // Uses the same status translation as doSignIn, and the callback gets null ids.
                signInCallback.onSignIn(result, null, null);
            }
        });
    }

    /**
     * Runs the shared pre-checks in order (SDK, then activity, then manifest metadata) and stops
     * at the first failure with a callback. It then creates mGoogleAuth if needed and sends the
     * call to the silent or the interactive flow.
     */
    private void signIn(
            final Activity activity
            , final boolean isAutoSignIn
            , final SignInCallback signInCallback
    ) {
        boolean isExistGoogleSDK = Utils.containsClass(SDK_CLASS_NAME);
        if (!isExistGoogleSDK) {
            Result result = new Result(196611, "GooglePlus SDK is not included.");
            signInCallback.onSignIn(result, null, null);
            return;
        }

        if (activity == null) {
            Result result = new Result(196610, "Activity is null");
            signInCallback.onSignIn(result, null, null);
            return;
        }

        // The activity serves as the Context for the metadata lookup, which is why the activity
        // null check has to come first.
        final String clientId = getClientID(activity);
        final String clientSecret = getClientSecret(activity);
        final String appId = getAppID(activity);

        final boolean emptyClientId = TextUtils.isEmpty(clientId);
        final boolean emptyClientSecret = TextUtils.isEmpty(clientSecret);
        final boolean emptyAppId = TextUtils.isEmpty(appId);
        // All missing values are collected into one message. For example, a manifest without the
        // secret and the app id produces both of those blocks, so every missing entry can be fixed
        // in one pass.
        if (emptyClientId || emptyClientSecret || emptyAppId) {
            StringBuilder errorMsg = new StringBuilder();
            errorMsg.append("please check your AndroidManifest.xml\n");

            if (emptyClientId) {
                errorMsg.append("clientID not found\n\n");
                errorMsg.append("<meta-data\n");
                errorMsg.append("    android:name=\"google.client.id\"\n");
                errorMsg.append("    android:value=\"@string/GOOGLE_CLIENT_ID\" />\n");
            }

            if (emptyClientSecret) {
                errorMsg.append("clientSecret not found\n\n");
                errorMsg.append("<meta-data\n");
                errorMsg.append("    android:name=\"google.client.secret\"\n");
                errorMsg.append("    android:value=\"@string/GOOGLE_CLIENT_SECRET\" />\n");
            }

            if (emptyAppId) {
                errorMsg.append("appID not found\n\n");
                errorMsg.append("<meta-data\n");
                errorMsg.append("    android:name=\"com.google.android.gms.games.APP_ID\"\n");
                errorMsg.append("    android:value=\"@string/gms_app_id\" />\n");
            }

            com.zalvovan.Log.e(TAG, errorMsg.toString());
            // This uses code 65538 with the combined message, and the callback gets null ids.
            Result result = new Result("NETMARBLES_DOMAIN",
                    65538,
                    errorMsg.toString());

            signInCallback.onSignIn(result, null, null);
            return;
        }

        // Created only once and then reused by every later sign-in, authenticate and sign-out.
        if (mGoogleAuth == null) {
            createGoogleAuth(activity);
        }

        if (isAutoSignIn) {
            doAutoSignIn(activity, signInCallback);
        } else {
            doSignIn(activity, signInCallback);
        }
    }

    /**
     * Does nothing, and never calls the listener, when mGoogleAuth is null. The public signOut
     * handles that case itself before it calls this method.
     */
    private void signOut(final SignOutListener signOutListener) {
        if (mGoogleAuth != null) {
            mGoogleAuth.signOut(new GoogleAuth.SignOutListener() {
                @Override
                public void onComplete() {
                    if (null != signOutListener) {
                        Result result = new Result(0, "Success");
                        signOutListener.onSignOut(result);
                    }
                }
            });
        }
    }

    /**
     * Runs in the background after a successful sign-in. It only writes debug logs and forwards
     * the stats to GooglePlusLog; no result goes back to any caller.
     */
    private void checkPlayerStats() {
        if (mGoogleAuth == null) {
            com.zalvovan.Log.d(TAG, "getGoogleAPIClient is null");
            return;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        if (context != null) {
            // Without a cached signed-in account, no stats are requested and nothing is logged.
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(ActivityManager.getInstance().getApplicationContext());
            if (googleSignInAccount != null) {
                PlayerStatsClient playerStatsClient = Games.getPlayerStatsClient(context, googleSignInAccount);
                // false is the forceReload argument, so the Games library may answer from cached
                // data instead of fetching again.
                playerStatsClient.loadPlayerStats(false)
                        .addOnCompleteListener(new OnCompleteListener<AnnotatedData<PlayerStats>>() {
                            @Override
                            public void onComplete(@NonNull Task<AnnotatedData<PlayerStats>> task) {
                                if (task.isSuccessful()) {
                                    AnnotatedData<PlayerStats> annotatedStats = task.getResult();
                                    PlayerStats stats = annotatedStats.get();

                                    if (stats != null) {
                                        int daysSinceLastPlayed = stats.getDaysSinceLastPlayed();
                                        com.zalvovan.Log.d(TAG, "Player stats loaded " + daysSinceLastPlayed);

                                        // These thresholds only produce debug log lines and do not
                                        // change any state.
                                        if (stats.getDaysSinceLastPlayed() > 7) {
                                            com.zalvovan.Log.d(TAG, "It's been longer than a week");
                                        }

                                        if (stats.getNumberOfSessions() > 1000) {
                                            com.zalvovan.Log.d(TAG, "Veteran player");
                                        }

                                        if (stats.getChurnProbability() == 1) {
                                            com.zalvovan.Log.d(TAG, "Player is at high risk of churn");
                                        }

                                        // Log
                                        GooglePlusLog.playerStats(stats);
                                    } else {
                                        com.zalvovan.Log.d(TAG, "stats is null");
                                    }
                                } else {
                                    com.zalvovan.Log.d(TAG, "Failed to fetch Stats Data status: " + task.getException());
                                }
                            }
                        });
            }
        }
    }

    /**
     * Reading the holder's field here triggers the single lazy construction of the instance.
     */
    public static GooglePlusImpl getInstance() {
        return GooglePlusImplHolder.instance;
    }
}
