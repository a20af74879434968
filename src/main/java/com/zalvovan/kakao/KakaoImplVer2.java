/*
 * Connects a game session to Kakao through the Kakao v2 SDK as one IChannel plug-in, reached
 * through the lazily created singleton returned by getInstance. Interactive sign-in opens a Kakao
 * session via KakaoTalk, signs the user up if needed and fetches the profile. The resulting user
 * key and access token are saved in ChannelDataManager, where setChannel and signOut later read or
 * clear them. Friend lookup chains three asynchronous requests: registered Kakao friends, a server
 * call that maps them to game player IDs, and then invitable friends. Kakao and server outcomes
 * are converted to Result objects and passed to the caller's listener.
 */
package com.zalvovan.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.KakaoAdapter;
import com.kakao.auth.KakaoSDK;
import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.GameAPI;
import com.kakao.game.InvitableFriendContext;
import com.kakao.game.RegisteredFriendContext;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.SystemInfo;
import com.zalvovan.Configuration;
import com.zalvovan.Kakao;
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
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The singleton's mutable fields (kakaoGameID, the two friend lists, meResponseCallback) are
 * written from asynchronous callbacks, so overlapping sign-in or friend requests all write the
 * same fields.
 */
public class KakaoImplVer2 implements IChannel{

    private static final String TAG = KakaoImplVer2.class.getName();
    /**
     * Plug-in version string; isNewVersion compares it with the value last stored by
     * KakaoDataManager, and both sign-in paths pass it to KakaoLog.sendNewVersion when it differs.
     */
    private static final String VERSION = "1.1.0.4000";

    public static final String PREF_KEY = "channel.kakao";

    /**
     * Metadata key whose value checkConfiguration reads with Utils.getMetaDataString and requires
     * to be non-empty.
     */
    private static final String KAKAO_APP_KEY = "com.kakao.sdk.AppKey";

    /**
     * Class name probed with Utils.containsClass to detect at runtime whether the Kakao SDK is on
     * the classpath; initialize, signIn, autoSignIn, signOut, print and checkConfiguration stop
     * early when it is absent.
     */
    private static final String SDK_CLASS_NAME = "com.kakao.auth.Session";

    /**
     * The private signIn builds a new one on every call and uses it twice: after the session opens
     * and again after a sign-up succeeds. A later signIn call replaces it.
     */
    private MeResponseCallback meResponseCallback;

    /**
     * Friends who are game players (with a player ID set) and friends who are not; requestFriends
     * replaces both at its registered-friends stage, appends invitable friends to buddyList, and
     * passes these same list objects to the listener.
     */
    private List<Kakao.KakaoProfile> appBuddyList = new ArrayList<Kakao.KakaoProfile>();
    private List<Kakao.KakaoProfile> buddyList = new ArrayList<Kakao.KakaoProfile>();

    /**
     * Set from UserProfile.getId() by requestMyProfile and by both sign-in paths; getChannelInfos
     * sends it as kakao_game_user_id, so it is null there until one of those has succeeded.
     */
    private String kakaoGameID; // kakao user_id

    public String getName() {
        return "Kakao";
    }

    public String getCode() {
        // Channel code sent to the server by setChannel and the profiles request, and passed to
        // the KakaoLog reports for profile, friends, message and story requests.
        return "2";
    }

    /**
     * JSON field name that holds the Kakao user key in each player entry of the profiles response
     * parsed by requestPlayerIDFromKakaoID.
     */
    public String getIdKey(){ return "kakaoTalkKey"; }

    public boolean provideOption(){ return false; }

    public boolean provideCancelOption(){ return false; }

    /**
     * Private so the only instance is the one created by KakaoImplHolder.
     */
    private KakaoImplVer2() {
        android.util.Log.i(TAG, "[Plug-in Version] Kakao_v2 : 1.1.0.4000");
    }

    /**
     * Returns true only if the SDK class is present, an Activity is available and the app key
     * metadata is non-empty. The do/while(false) lets each failed check break straight to the
     * shared return of false.
     */
    public boolean checkConfiguration() {
        boolean result = false;

        do {
            if (Utils.containsClass(SDK_CLASS_NAME) == false) {
                Log.i(TAG, "Not found Kakao v2 SDK");
                break;
            }

            Activity activity = ActivityManager.getInstance().getActivity();
            if (activity == null) {
                break;
            }

            Context context = activity.getApplicationContext();

            String appkey = Utils.getMetaDataString(context, KAKAO_APP_KEY);
            Log.v(TAG, "kakaoAppKey " + appkey);

            if (TextUtils.isEmpty(appkey) == true) {
                Log.w(TAG, KAKAO_APP_KEY + "is null or empty");
                break;
            }

            result = true;
        } while (false);

        return result;
    }

    public void print() {
        do {
            if (Utils.containsClass(SDK_CLASS_NAME) == false) {
                Log.i(TAG, "Not found Kakao v2 SDK");
                break;
            }

            Activity activity = ActivityManager.getInstance().getActivity();
            if (activity == null) {
                Log.e(TAG, "Kakao v2 SDK print failure: Activity is null");
                break;
            }

            // SystemInfo is initialized with the current activity before getKAHeader is read for
            // the log line below.
            SystemInfo.initialize(activity);
            {
                android.util.Log.i(TAG, "KaKao v2 SDK version ");
                android.util.Log.i(TAG, "" + SystemInfo.getKAHeader());
            }
        } while (false);
    }

    /**
     * Registers an adapter with KakaoSDK whose config looks up the activity and application
     * context from ActivityManager on each call instead of capturing them now. The activity check
     * only gates startup; the adapter does not hold this activity.
     */
    public void initialize() {
        boolean isExistKakaoSDK = Utils.containsClass(SDK_CLASS_NAME);
        if(isExistKakaoSDK == false) {
            Log.i(TAG, "Kakao SDK initialize failure: Not found Kakao v2 SDK");
            return;
        }

        Activity activity = ActivityManager.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Kakao SDK initialize failure: Activity is null");
            return;
        }

        final IApplicationConfig iApplicationConfig = new IApplicationConfig() {
            // 현재 액티비티를 매번 ActivityManager에서 가져온다
            @Override
            public Activity getTopActivity() {
                Log.v(TAG, "getTopActivity");
                return ActivityManager.getInstance().getActivity();
            }

            @Override
            public Context getApplicationContext() {
                Log.v(TAG, "getApplicationContext");
                return ActivityManager.getInstance().getApplicationContext();
            }
        };
        // A second initialize call makes KakaoSDK.init throw AlreadyInitializedException; it is
        // caught and only printed, so repeated initialization does not propagate an error.
        try {
            KakaoSDK.init(new KakaoAdapter() {
                @Override
                public IApplicationConfig getApplicationConfig() {
                    return iApplicationConfig;
                }
            });
        } catch (KakaoSDK.AlreadyInitializedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void signIn(final Session.ConnectToChannelListener connectToChannelListener) {
        boolean isExistKakaoSDK = Utils.containsClass(SDK_CLASS_NAME);
        if(isExistKakaoSDK == false) {
            String message = "Kakao SDK not found";
            Log.e(TAG, message);

            if(connectToChannelListener != null) {
                Result result = new Result(196611, message);
                connectToChannelListener.onConnect(result, new ArrayList<>());
            }
            return;
        }

        // isNewVersion also stores VERSION, so the version report is sent once after each plug-in
        // version change, by whichever of signIn or autoSignIn runs first.
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            KakaoLog.sendNewVersion("Kakao_v2", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }

        final Activity activity = ActivityManager.getInstance().getActivity();
        signIn(activity, new SignInCallback() {
            @Override
            public void onSignIn(Result result, String userKey) {
                if (true == result.isSuccess()) {
                    ChannelDataManager.setConnectedChannelID(activity, getName(), userKey);
                    ChannelDataManager.setChannelToken(activity, getName(), getAccessToken());
                    ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), userKey, connectToChannelListener);
                } else {
                    connectToChannelListener.onConnect(result, new ArrayList<>());
                }
            }
        });
    }

    @Override
    public void autoSignIn(final Session.ChannelSignInListener channelSignInListener) {
        boolean isExistKakaoSDK = Utils.containsClass(SDK_CLASS_NAME);
        if(isExistKakaoSDK == false) {
            String message = "Kakao SDK not found";
            Log.e(TAG, message);

            if(channelSignInListener != null) {
                Result result = new Result(196611, message);
                channelSignInListener.onChannelSignIn(result, getName());
            }
            return;
        }

        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            KakaoLog.sendNewVersion("Kakao_v2", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
        autoSignIn(new SignInCallback() {
            @Override
            public void onSignIn(Result result, String userKey) {
                if (true == result.isSuccess()) {
                    Log.d(TAG, "Kakao, autoSignIn is succeed.");
                } else {
                    Log.d(TAG, "Kakao, auto signIn is failed.");
                }

                channelSignInListener.onChannelSignIn(result, getName());
            }
        });
    }

    @Override
    public void signOut(final Session.DisconnectFromChannelListener disconnectFromChannelListener) {
        boolean isExistKakaoSDK = Utils.containsClass(SDK_CLASS_NAME);
        if(isExistKakaoSDK == false) {
            String message = "Kakao SDK not found";
            Log.e(TAG, message);

            if(disconnectFromChannelListener != null) {
                Result result = new Result(196611, message);
                disconnectFromChannelListener.onDisconnect(result);
            }
            return;
        }

        Context context = ActivityManager.getInstance().getApplicationContext();
        ChannelDataManager.setConnectedChannelID(context, getName(), null);
        ChannelDataManager.setChannelToken(context, getName(), null);

        signOut(new SignOutListener() {
            @Override
            public void onSignOut(Result result) {
                if(disconnectFromChannelListener != null) {
                    disconnectFromChannelListener.onDisconnect(result);
                }
            }
        });
    }

    @Override
    public void setChannel(final String playerID,
                           final String targetplayerID,
                           final String gameToken,
                           final Session.ConnectToChannelListener connectToChannelListener) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        String channelAccessToken = ChannelDataManager.getChannelToken(context, getName());
        String kakaoUserID = ChannelDataManager.getConnectedChannelID(context, getName());

        Map<String, String> pluginParams = new HashMap<String, String>();
        pluginParams.put("channelAccessToken", channelAccessToken);
        pluginParams.put("kakao_user_id", kakaoUserID);
        // getChannelInfos reads kakaoGameID, which is null here unless a sign-in or
        // requestMyProfile has completed on this instance.
        pluginParams.putAll(getChannelInfos());

        HttpAsyncTask.HttpAsyncTaskListener listener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String data) {
                Result finalResult = result;

                // On a transport failure parsing is skipped and the network Result is passed
                // through unchanged.
                if (result.isSuccess()) {
                    try {
                        JSONObject resultJSONObject = new JSONObject(data);

                        // All three fields are read before resultCode is checked, so a reply
                        // missing errorCode or resultMessage, even with resultCode 200, lands in
                        // the JSONException branch. Example: resultCode 409, resultMessage "dup",
                        // errorCode 7 yields code 65538 with a message ending "errorCode : 7,
                        // resultCode : 409, resultMessage : dup".
                        int resultCode = resultJSONObject.getInt("resultCode");
                        String resultMessage = resultJSONObject.getString("resultMessage");
                        int errorCode = resultJSONObject.getInt("errorCode");
                        if (200 == resultCode) {
                            finalResult = new Result(0, "Success");
                        }
                        // 서버로부터 받은 정상적인 응답이지만, 서버에서 실패로 보내준 경우
                        else {
                            finalResult = new Result(65538, "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        finalResult = new Result(196613, e.getMessage());
                    }
                }

                // The listener is called exactly once on every path, always with an empty list.
                connectToChannelListener.onConnect(finalResult, new ArrayList<>());
            }
        };

        SessionImpl session = SessionImpl.getInstance();

        String authUrl = session.getUrl("authUrl");
        String gameCode = Configuration.getGameCode();
        String deviceKey = SessionImpl.getInstance().getDeviceKey();
        // The Android ID is sent as a separate value from the session's device key.
        String nmDeviceKey = Utils.getAndroidID(context);
        ChannelNetwork.setChannel(pluginParams, authUrl, getCode(), gameToken, gameCode, playerID, deviceKey, targetplayerID, nmDeviceKey, listener);
    }

    /**
     * Empty IChannel lifecycle hooks; this channel does nothing on resume, pause, stop or destroy.
     */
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
        // do nothing
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // do nothing
    }

    /**
     * Only requestCode 1 is forwarded to the current Kakao session's handleActivityResult; results
     * for other request codes are ignored by this channel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1) {
            com.kakao.auth.Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fetches the current user's profile. On success it records kakaoGameID and returns a
     * KakaoProfile tagged with the session's player ID; the other callbacks give a failure Result
     * with a null profile. KakaoLog.requestMyProfile runs on success even when the listener is
     * null.
     */
    public void requestMyProfile(final Kakao.RequestMyProfileListener getUserCallback) {
        GameAPI.requestMe(new MeResponseCallback() {
            @Override
            public void onSuccess(UserProfile userProfile) {
                Log.d(TAG, "requestMyProfile onSuccess " + userProfile);

                KakaoLog.requestMyProfile(getCode());

                if(getUserCallback == null) {
                    return;
                }

                if(userProfile == null) {
                    Result result = new Result(65538, "userProfile is null");
                    getUserCallback.onReceived(result, null);
                    return;
                }

                kakaoGameID = String.valueOf(userProfile.getId());
                Log.d(TAG, "kakaoGameID " + kakaoGameID);

                Kakao.KakaoProfile kakaoProfile = new Kakao.KakaoProfile(userProfile);
                kakaoProfile.setPlayerID(SessionImpl.getInstance().getPlayerID());
                Result result = new Result(0, "Success");
                getUserCallback.onReceived(result, kakaoProfile);
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                Log.d(TAG, "requestMyProfile onSessionClosed " + errorResult);

                if(getUserCallback == null) {
                    return;
                }

                if(errorResult == null) {
                    Result result = new Result(65538, "onSessionClosed");
                    getUserCallback.onReceived(result, null);
                    return;
                }

                // Kakao errors keep their own code and message under the KAKAO_DOMAIN domain
                // instead of being given a local code; the same mapping is used throughout this
                // class.
                Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                getUserCallback.onReceived(result, null);
            }

            @Override
            public void onNotSignedUp() {
                Log.d(TAG, "requestMyProfile onNotSignedUp");

                if(getUserCallback == null) {
                    return;
                }

                Result result = new Result(65538, "onNotSignedUp");
                getUserCallback.onReceived(result, null);
            }
        });
    }

    /**
     * Chains requestMyProfile and then the KakaoTalk profile. Once the user profile is obtained,
     * the listener always gets that success Result, with the talk profile attached only from
     * onSuccess and set to null for not-KakaoTalk, closed-session or not-signed-up outcomes.
     */
    public void requestTalkProfile(final Kakao.RequestTalkProfileListener listener) {
        requestMyProfile(new Kakao.RequestMyProfileListener() {
            @Override
            public void onReceived(final Result result, final Kakao.KakaoProfile profile) {
                if (result.isSuccess()) {
                    GameAPI.requestTalkProfile(new TalkResponseCallback<KakaoTalkProfile>() {
                        @Override
                        public void onNotKakaoTalkUser() {
                            // 카카오톡 미가입사용자
                            Log.d(TAG, "requestTalkProfile onNotKakaoTalkUser");

                            if(listener == null) {
                                return;
                            }
                            profile.setKakaoTalkProfile(null);
                            listener.onReceived(result, profile);
                        }

                        @Override
                        public void onSessionClosed(ErrorResult errorResult) {
                            Log.d(TAG, "requestTalkProfile onSessionClosed " + errorResult);

                            if(listener == null) {
                                return;
                            }
                            profile.setKakaoTalkProfile(null);
                            listener.onReceived(result, profile);
                        }

                        @Override
                        public void onNotSignedUp() {
                            // 고객사의 User DB에 가입되지 않은 사용자
                            Log.d(TAG, "requestTalkProfile onNotSignedUp");

                            if(listener == null) {
                                return;
                            }
                            profile.setKakaoTalkProfile(null);
                            listener.onReceived(result, profile);
                        }

                        @Override
                        public void onSuccess(KakaoTalkProfile kakaoTalkProfile) {
                            Log.d(TAG, "requestTalkProfile onSuccess " + kakaoTalkProfile);

                            if(listener == null) {
                                return;
                            }
                            profile.setKakaoTalkProfile(kakaoTalkProfile);
                            listener.onReceived(result, profile);
                        }
                    });
                } else {
                    // A failed profile lookup reports its own Result together with an empty
                    // KakaoProfile rather than null.
                    if (listener != null) {
                        listener.onReceived(result, new Kakao.KakaoProfile());
                    }
                }
            }
        });
    }

    /**
     * Builds the two friend lists in three asynchronous steps, each started from the previous
     * step's callback: registered friends, then player-ID lookup on the auth server, then
     * invitable friends. The callbacks are declared in reverse order because each one refers to
     * the next. A null listener stops the method before any request.
     */
    public void requestFriends(final Kakao.RequestFriendsListener requestFriendsListener) {
        if(requestFriendsListener == null) {
            Log.e(TAG, "requestFriendsListener is null");
            return;
        }

        // Final step: invitable friends are appended to the buddyList field left by the earlier
        // step, so buddyList ends as non-player registered friends plus invitable friends, while
        // appBuddyList holds only players. Example: 2 players, 3 non-player friends and 4
        // invitable friends give lists of 2 and 7.
        final ResponseCallback<FriendsResponse> invitableResponseCallback = new ResponseCallback<FriendsResponse>() {
            @Override
            public void onSuccess(FriendsResponse friendsResponse) {
                Log.v(TAG, "GameAPI.requestInvitableFriends onSuccess " + friendsResponse);

                if (friendsResponse == null) {
                    Result result = new Result(65537, "GameAPI.requestInvitableFriends. received onFailure callback. but errorResult is null");
                    requestFriendsListener.onReceived(result, new ArrayList<Kakao.KakaoProfile>() , new ArrayList<Kakao.KakaoProfile>());
                } else {
                    List<FriendInfo> friendInfoList = friendsResponse.getFriendInfoList();

                    for (FriendInfo friendInfo : friendInfoList) {
                        Kakao.KakaoProfile kakaoProfile = new Kakao.KakaoProfile(friendInfo);

                        KakaoImplVer2.this.buddyList.add(kakaoProfile);
                    }

                    // The counts are reported before the lists are handed to the listener.
                    KakaoLog.requestFriends(getCode(), KakaoImplVer2.this.appBuddyList.size(), KakaoImplVer2.this.buddyList.size());

                    Result result = new Result(0, "Success");
                    // The listener receives the fields themselves; the next requestFriends call
                    // assigns new lists to the fields instead of clearing them, so lists already
                    // handed out keep their contents.
                    requestFriendsListener.onReceived(result, KakaoImplVer2.this.appBuddyList, KakaoImplVer2.this.buddyList);
                }
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                Log.v(TAG, "GameAPI.requestInvitableFriends onFailure " + errorResult);
                if (errorResult == null) {
                    Result result = new Result(65537, "GameAPI.requestRegisteredFriends. received onFailure callback. but errorResult is null");
                    requestFriendsListener.onReceived(result, new ArrayList<Kakao.KakaoProfile>() , new ArrayList<Kakao.KakaoProfile>());
                } else {
                    Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                    requestFriendsListener.onReceived(result, new ArrayList<Kakao.KakaoProfile>() , new ArrayList<Kakao.KakaoProfile>());
                    return;

                }
            }
        };

        // Middle step: on success the split lists replace the fields before the invitable request,
        // so the final step appends to the fresh buddyList. On failure the listener gets the lists
        // supplied by the lookup, which are empty.
        final RequestPlayerIDFromKakaoID requestPlayerIDFromKakaoIDCallback = new RequestPlayerIDFromKakaoID() {
            @Override
            public void onReceived(Result result, List<Kakao.KakaoProfile> appBuddyList, List<Kakao.KakaoProfile> buddyList) {
                if (!result.isSuccess()) {
                    requestFriendsListener.onReceived(result, appBuddyList, buddyList);
                } else {
                    KakaoImplVer2.this.appBuddyList = appBuddyList;
                    KakaoImplVer2.this.buddyList = buddyList;

                    GameAPI.requestInvitableFriends(invitableResponseCallback, InvitableFriendContext.createContext(0, 2000));
                }
            }
        };

        // First step. With a null or empty friend list the server lookup is skipped: both fields
        // are reset to empty lists and the invitable request is made directly.
        ResponseCallback<FriendsResponse> responseCallback = new ResponseCallback<FriendsResponse>() {
            @Override
            public void onSuccess(FriendsResponse friendsResponse) {
                Log.v(TAG, "GameAPI.requestRegisteredFriends onSuccess " + friendsResponse);

                if (friendsResponse == null) {
                    Result result = new Result(65537, "GameAPI.requestRegisteredFriends. received onFailure callback. but errorResult is null");
                    requestFriendsListener.onReceived(result, new ArrayList<Kakao.KakaoProfile>() , new ArrayList<Kakao.KakaoProfile>());
                } else {
                    List<FriendInfo> friendInfoList = friendsResponse.getFriendInfoList();

                    if (friendInfoList != null && friendInfoList.size() > 0) {
                        requestPlayerIDFromKakaoID(friendInfoList, requestPlayerIDFromKakaoIDCallback);
                    } else {
                        KakaoImplVer2.this.appBuddyList = new ArrayList<Kakao.KakaoProfile>();
                        KakaoImplVer2.this.buddyList = new ArrayList<Kakao.KakaoProfile>();

                        GameAPI.requestInvitableFriends(invitableResponseCallback, InvitableFriendContext.createContext(0, 2000));
                    }
                }
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                Log.e(TAG, "GameAPI.requestRegisteredFriends onFailure " + errorResult);
                if (errorResult == null) {
                    Result result = new Result(65537, "GameAPI.requestRegisteredFriends. received onFailure callback. but errorResult is null");
                    requestFriendsListener.onReceived(result, new ArrayList<Kakao.KakaoProfile>() , new ArrayList<Kakao.KakaoProfile>());
                } else {
                    Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                    requestFriendsListener.onReceived(result, new ArrayList<Kakao.KakaoProfile>() , new ArrayList<Kakao.KakaoProfile>());
                    return;
                }
            }
        };

        // The registered and invitable requests are made with the same context arguments, 0 and
        // 2000.
        GameAPI.requestRegisteredFriends(responseCallback, RegisteredFriendContext.createContext(0, 2000));
    }

    /**
     * Sends a KakaoTalk message to one friend. A null receiver, or a receiver without FriendInfo,
     * fails synchronously with code 196610. Each SDK outcome is mapped to one onSend call, and a
     * null listener is allowed throughout.
     */
    public void sendMessage(
            final Kakao.KakaoProfile receiver,
            final String eventName,
            final Bitmap imageBitmap,
            final Map<String, String> eventDataMap,
            final Kakao.SendMessageListener sendMessageCallback)
    {
        if(receiver == null) {
            String message = "receiver is null";
            Log.e(TAG, message);

            if(sendMessageCallback != null) {
                Result result = new Result(196610, message);
                sendMessageCallback.onSend(result);
            }
            return;
        }

        FriendInfo friendInfo = receiver.getFriendInfo();
        if(friendInfo == null) {
            String message = "kakaoProfile is modified? friendInfo is null";
            Log.e(TAG, message);

            if(sendMessageCallback != null) {
                Result result = new Result(196610, message);
                sendMessageCallback.onSend(result);
            }
            return;
        }

        TalkResponseCallback<Boolean> talkResponseCallback = new TalkResponseCallback<Boolean>() {
            @Override
            public void onNotKakaoTalkUser() {
                // KakaoTalk이 설치되지 않은 경우
                Log.e(TAG, "talkResponseCallback onNotKakaoTalkUser");

                if(sendMessageCallback == null) {
                    return;
                }
                Result result = new Result(65538, "onNotKakaoTalkUser");
                sendMessageCallback.onSend(result);
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                Log.e(TAG, "talkResponseCallback onFailure " + errorResult);

                if(sendMessageCallback == null) {
                    return;
                }

                if(errorResult == null) {
                    Result result = new Result(65538, "onFailure");
                    sendMessageCallback.onSend(result);
                    return;
                }

                Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                sendMessageCallback.onSend(result);
            }

            @Override
            public void onSuccess(Boolean result) {
                Log.v(TAG, "talkResponseCallback onSuccess " + result);

                // The send is logged with the receiver's Kakao ID before the listener check, so it
                // is recorded even without a listener.
                KakaoLog.sendMessage(getCode(), receiver.getKakaoID());

                if(sendMessageCallback == null) {
                    return;
                }

                Result finalResult = new Result(0, "Success");
                sendMessageCallback.onSend(finalResult);
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                Log.e(TAG, "talkResponseCallback onSessionClosed " + errorResult);

                if(sendMessageCallback == null) {
                    return;
                }

                if(errorResult == null) {
                    Result result = new Result(65538, "onSessionClosed");
                    sendMessageCallback.onSend(result);
                    return;
                }

                Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                sendMessageCallback.onSend(result);
            }

            @Override
            public void onNotSignedUp() {
                Log.e(TAG, "talkResponseCallback onNotSignedUp");

                if(sendMessageCallback == null) {
                    return;
                }
                Result result = new Result(65538, "onNotSignedUp");
                sendMessageCallback.onSend(result);
            }
        };

        // 앱에 가입한 친구에게는 게임 메시지, 가입하지 않은 친구에게는 초대 메시지를 보낸다
        if (friendInfo.isAppRegistered()) {
            // For app-registered friends the bitmap picks the call: without one a game message is
            // sent, with one an image message carrying it.
            if (imageBitmap == null) {
                Log.v(TAG, "GameAPI.requestSendGameMessage");
                GameAPI.requestSendGameMessage(talkResponseCallback, friendInfo, eventName, eventDataMap);
            } else {
                Log.v(TAG, "GameAPI.requestSendImageMessage");
                GameAPI.requestSendImageMessage(talkResponseCallback, friendInfo, eventName, eventDataMap, imageBitmap);
            }
        } else {
            // The invite call takes no image, so imageBitmap is ignored for friends not registered
            // in the app.
            Log.v(TAG, "GameAPI.requestSendInviteMessage");
            GameAPI.requestSendInviteMessage(talkResponseCallback, friendInfo, eventName, eventDataMap);
        }
    }

    /**
     * Posts a story under eventName; a null message is replaced by an empty string before the
     * request. Success is logged through KakaoLog.postStory even when the listener is null.
     */
    public void postStory(final String eventName, String message, final Kakao.PostStoryListener postStoryListener) {
        String validMessage = message == null ? new String() : message;

        GameAPI.requestPostStory(new ResponseCallback<Boolean>() {

            @Override
            public void onSuccess(Boolean aBoolean) {
                Log.v(TAG, "requestPostStory onSuccess" + aBoolean);

                KakaoLog.postStory(getCode());

                if(postStoryListener == null) {
                    return;
                }

                Result finalResult = new Result(0, "Success");
                postStoryListener.onPost(finalResult);
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                Log.e(TAG, "requestPostStory onFailure" + errorResult);

                if(postStoryListener == null) {
                    return;
                }

                if(errorResult == null) {
                    Result result = new Result(65538, "onFailure");
                    postStoryListener.onPost(result);
                    return;
                }

                Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                postStoryListener.onPost(result);
            }
        }, eventName, validMessage);
    }

    /**
     * Unlinks the app from the Kakao account. The saved user key and token are cleared, using the
     * given context, only on success; on a closed session or a not-signed-up user they stay stored
     * and the failure goes to the listener.
     */
    public void unregister(final Context context, final Kakao.UnregisterListener unregisterCallback) {
        GameAPI.requestUnlink(new UnLinkResponseCallback() {
            @Override
            public void onSuccess(Long aLong) {
                Log.v(TAG, "unregister onSuccess" + aLong);
                ChannelDataManager.setConnectedChannelID(context, getName(), null);
                ChannelDataManager.setChannelToken(context, getName(), null);

                if (unregisterCallback != null) {
                    Result finalResult = new Result(0, "Success");
                    unregisterCallback.onUnregister(finalResult);
                }
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                Log.e(TAG, "unregister onSessionClosed" + errorResult);

                if(unregisterCallback == null) {
                    return;
                }

                if(errorResult == null) {
                    Result result = new Result(65538, "onSessionClosed");
                    unregisterCallback.onUnregister(result);
                    return;
                }

                Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                unregisterCallback.onUnregister(result);
            }

            @Override
            public void onNotSignedUp() {
                Log.e(TAG, "unregister onNotSignedUp");

                if(unregisterCallback == null) {
                    return;
                }

                Result result = new Result(65538, "onNotSignedUp");
                unregisterCallback.onUnregister(result);
            }
        });
    }

    /**
     * Read from the current Kakao session on each call; nothing is cached in this class.
     */
    public String getAccessToken() {
        com.kakao.auth.Session session = com.kakao.auth.Session.getCurrentSession();
        return session.getAccessToken();
    }

    public String getRefreshToken() {
        com.kakao.auth.Session session = com.kakao.auth.Session.getCurrentSession();
        return session.getRefreshToken();
    }

    /**
     * Returns true when the stored version differs from VERSION and records VERSION as a side
     * effect, so only the first call after a change sees true. Example: stored "1.1.0.3000"
     * returns true and stores "1.1.0.4000"; the next call returns false.
     */
    boolean isNewVersion(Context context) {
        String oldVersion = KakaoDataManager.getVersion(context);
        boolean result = false;
        if (!oldVersion.equals(VERSION)) {
            KakaoDataManager.setVersion(context, VERSION);
            result = true;
        }
        return result;
    }


    /**
     * Opens a Kakao session via KakaoTalk and resolves it to a profile. Path: session opened, then
     * requestMe; if the user is not signed up, requestSignUp, then on success requestMe again with
     * meResponseCallback. A profile yields the service user ID as the user key, and each failure
     * reports a Result with a null key.
     */
    private void signIn(final Activity activity, final SignInCallback signInCallback) {
        final ApiResponseCallback<Long> apiResponseCallback = new ApiResponseCallback<Long>() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                Log.d(TAG, "autoSignIn onSessionClosed" + errorResult);

                if(signInCallback != null) {
                    Result result = new Result(196611, "Kakao SDK is not included.");
                    signInCallback.onSignIn(result, null);
                }
            }

            @Override
            public void onNotSignedUp() {
                Log.d(TAG, "autoSignIn onNotSignedUp");

                if(signInCallback != null) {
                    Result result = new Result(65538, "onNotSignedUp");
                    signInCallback.onSignIn(result, null);
                }
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                Log.d(TAG, "autoSignIn onFailure" + errorResult);

                if(signInCallback == null) {
                    return;
                }

                if(errorResult == null) {
                    Result result = new Result(65538, "onSessionClosed");
                    signInCallback.onSignIn(result, null);
                    return;
                }

                Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                signInCallback.onSignIn(result, null);
            }

            @Override
            public void onSuccess(Long result) {

                Log.v(TAG, "autoSignIn onSuccess" + result);

                // Reads the meResponseCallback field at the moment sign-up succeeds, which is the
                // callback assigned below in this same signIn call unless a later signIn has
                // replaced it.
                GameAPI.requestMe(meResponseCallback);
            }
        };

        meResponseCallback = new MeResponseCallback() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                Log.d(TAG, "requestMyProfile onSessionClosed" + errorResult);

                if(signInCallback == null) {
                    return;
                }

                if(errorResult == null) {
                    Result result = new Result(65538, "onSessionClosed");
                    signInCallback.onSignIn(result, null);
                }
                else {
                    Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                    signInCallback.onSignIn(result, null);
                }
            }
            @Override
            public void onSuccess(UserProfile userProfile) {
                Log.d(TAG, "signIn onSuccess " + userProfile);

                if(signInCallback == null) {
                    return;
                }

                if(userProfile == null) {
                    Result result = new Result(65538, "userProfile is null");
                    signInCallback.onSignIn(result, null);
                    return;
                }

                // kakaoGameID stores getId(), while the user key passed up is getServiceUserId();
                // the two are kept as separate values.
                kakaoGameID = String.valueOf(userProfile.getId());
                Log.d(TAG, "kakaoGameID " + kakaoGameID);

                String kakaoUserID = String.valueOf(userProfile.getServiceUserId());
                Result result = new Result(0, "Success");
                signInCallback.onSignIn(result, kakaoUserID);
            }

            @Override
            public void onNotSignedUp() {
                Log.d(TAG, "requestMyProfile onNotSignedUp");
                // A user who is not signed up is registered with requestSignUp instead of being
                // reported as a failure; apiResponseCallback then repeats requestMe.
                GameAPI.requestSignUp(apiResponseCallback, null);
            }
        };

        ISessionCallback iSessionCallback = new ISessionCallback() {
            @Override
            public void onSessionOpened() {
                Log.d(TAG, "signIn onSessionOpened");
                // The callback removes itself from the session on both outcomes, so callbacks left
                // by earlier signIn calls do not fire again when a later session opens.
                com.kakao.auth.Session.getCurrentSession().removeCallback(this);

                GameAPI.requestMe(meResponseCallback);
            }

            @Override
            public void onSessionOpenFailed(KakaoException exception) {
                Log.d(TAG, "signIn onSessionOpenFailed" + exception);
                com.kakao.auth.Session.getCurrentSession().removeCallback(this);

                if(signInCallback == null) {
                    return;
                }

                if(exception == null) {
                    Result result = new Result(65538, "onSessionOpenFailed");
                    signInCallback.onSignIn(result, null);
                    return;
                }

                // A user cancel gets code 131073 with the exception message; other failures get
                // 65538 with the error type's name.
                if(exception.isCancledOperation()) {
                    Result result = new Result(131073, exception.getMessage());
                    signInCallback.onSignIn(result, null);
                    return;
                }

                Result result = new Result(65538, exception.getErrorType().toString());
                signInCallback.onSignIn(result, null);
            }
        };
        // The callback is added before open so that the open result is delivered to it.
        com.kakao.auth.Session.getCurrentSession().addCallback(iSessionCallback);
        com.kakao.auth.Session.getCurrentSession().open(AuthType.KAKAO_TALK, activity);
    }

    private void autoSignIn(final SignInCallback signInCallback) {
        // Handles the profile the same way as signIn's meResponseCallback, but for an already open
        // session: a user who is not signed up is reported as a failure instead of being signed
        // up.
        GameAPI.requestMe(new MeResponseCallback() {
            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                Log.d(TAG, "autoSignIn onSessionClosed " + errorResult);

                if(signInCallback == null) {
                    return;
                }

                if(errorResult == null) {
                    Result result = new Result(65538, "onSessionClosed");
                    signInCallback.onSignIn(result, null);
                    return;
                }

                Result result = new Result("KAKAO_DOMAIN", errorResult.getErrorCode(), errorResult.getErrorMessage());
                signInCallback.onSignIn(result, null);
            }

            @Override
            public void onSuccess(UserProfile userProfile) {
                Log.d(TAG, "autoSignIn onSuccess " + userProfile);

                if(signInCallback == null) {
                    return;
                }

                if(userProfile == null) {
                    Result result = new Result(65538, "userProfile is null");
                    signInCallback.onSignIn(result, null);
                    return;
                }

                kakaoGameID = String.valueOf(userProfile.getId());
                Log.d(TAG, "kakaoGameID " + kakaoGameID);

                String kakaoUserID = String.valueOf(userProfile.getServiceUserId());
                Result result = new Result(0, "Success");
                signInCallback.onSignIn(result, kakaoUserID);
            }

            @Override
            public void onNotSignedUp() {
                Log.d(TAG, "autoSignIn onNotSignedUp");

                if(signInCallback == null) {
                    return;
                }

                Result result = new Result(65538, "onNotSignedUp");
                signInCallback.onSignIn(result, null);
            }
        });
    }


    // 로그아웃
    private void signOut(final SignOutListener signOutCallback) {
        GameAPI.requestLogout(new LogoutResponseCallback() {
            @Override
            public void onCompleteLogout() {
                Log.v(TAG, "GameAPI.requestLogout. onCompleteLogout");
                if (signOutCallback != null) {
                    Result finalResult = new Result(0, "Success");
                    signOutCallback.onSignOut(finalResult);
                }
            }
        });
    }

    /**
     * Asks the auth server which of the given Kakao friends are game players, sending each
     * friend's service user ID as a string with the session's player ID, game code and game token,
     * then splits the friends into players and non-players. The callback always gets two lists,
     * which are empty on any failure.
     */
    private void requestPlayerIDFromKakaoID(final List<FriendInfo> friendInfoList,
                                            final RequestPlayerIDFromKakaoID requestPlayerIDFromKakaoID) {
        SessionImpl session = SessionImpl.getInstance();

        ActivityManager.getInstance().getActivity();

        String authUrl = session.getUrl("authUrl");
        session.getDeviceKey();
        String playerID = session.getPlayerID();
        String channelCode = getCode();
        String gameCode = ConfigurationImpl.getInstance().getGameCode();
        String gameToken = session.getGameToken();

        List<String> channelPlayerIDs = new ArrayList<String>();

        for (FriendInfo friendInfo : friendInfoList) {
            channelPlayerIDs.add(String.valueOf(friendInfo.getServiceUserId()));
        }

        HttpAsyncTask.HttpAsyncTaskListener profilesCallback = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String data) {

                if (!result.isSuccess()) {
                    requestPlayerIDFromKakaoID.onReceived(result, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                } else {
                    try {
                        JSONObject resultJSONObject = new JSONObject(data);

                        int resultCode = resultJSONObject.getInt("resultCode");

                        // A resultCode other than 200 becomes 65538 with that code in the message;
                        // a missing field or a body that is not JSON becomes 196613 with "No
                        // players data".
                        if (200 != resultCode) {
                            result = new Result(65538, "resultCode : " + resultCode);
                            requestPlayerIDFromKakaoID.onReceived(result, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                        } else {
                            JSONObject resultDataJSONObject = resultJSONObject.getJSONObject("resultData");
                            JSONArray playersJsonArray = resultDataJSONObject.getJSONArray("players");

                            Map<String, String> map = new HashMap<String, String>();

                            // Builds a map from user key to player ID; entries missing either
                            // value are skipped, and a repeated user key keeps the last player ID.
                            for (int i = 0; i < playersJsonArray.length(); i++) {
                                JSONObject playersJsonObject = playersJsonArray.optJSONObject(i);
                                String playerId = playersJsonObject.optString("playerId");
                                String userId = playersJsonObject.optString(getIdKey());

                                if(!TextUtils.isEmpty(playerId) && !TextUtils.isEmpty(userId)) {
                                    map.put(userId, playerId);
                                }
                            }

                            List<Kakao.KakaoProfile> appBuddyList = new ArrayList<Kakao.KakaoProfile>();
                            List<Kakao.KakaoProfile> buddyList = new ArrayList<Kakao.KakaoProfile>();

                            // Friends keep their order from friendInfoList. A friend whose
                            // getKakaoID() is a key in the map gets that player ID and joins
                            // appBuddyList; otherwise it goes to buddyList. Example: friends with
                            // keys "11" and "22" and players [playerId "p7", kakaoTalkKey "11"]
                            // give appBuddyList [11 with p7] and buddyList [22].
                            for(FriendInfo friendInfo : friendInfoList) {
                                Kakao.KakaoProfile friendProfile = new Kakao.KakaoProfile(friendInfo);
                                String channelPlayerID = friendProfile.getKakaoID();

                                if( map.containsKey(channelPlayerID) ) {
                                    String joinedPlayerID = map.get(channelPlayerID);
                                    friendProfile.setPlayerID(joinedPlayerID);
                                    appBuddyList.add(friendProfile);
                                } else {
                                    buddyList.add(friendProfile);
                                }
                            }

                            result = new Result(0, "Success");
                            requestPlayerIDFromKakaoID.onReceived(result, appBuddyList, buddyList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = new Result(196613, "No players data");
                        requestPlayerIDFromKakaoID.onReceived(result, new ArrayList<Kakao.KakaoProfile>(), new ArrayList<Kakao.KakaoProfile>());
                    }
                }
            }
        };

        ChannelNetwork.profiles(authUrl, playerID, channelCode, gameCode, channelPlayerIDs, gameToken, profilesCallback);
    }

    /**
     * Extra fields sent by setChannel; the access token is read from the current session and
     * kakaoGameID from the last profile fetch.
     */
    private Map<String, String> getChannelInfos() {
        Map<String, String> channelInfos = new HashMap<String, String>();

        // Kakao SDK v2 dependency
        channelInfos.put("kakao_access_token", getAccessToken());
        channelInfos.put("kakao_game_user_id", kakaoGameID);
        channelInfos.put("kakao_client_id", "kakao_client_id");
        channelInfos.put("kakao_sdkver", "kakao_sdkver");

        return channelInfos;
    }

    /**
     * userKey is the Kakao service user ID on success and null on every failure path.
     */
    public interface SignInCallback {
        void onSignIn(Result result, String userKey);
    }

    public interface SignOutListener extends Kakao.ResponseListener {
        void onSignOut(Result result);
    }

    /**
     * Result of the player-ID lookup; on failure both lists are new empty lists.
     */
    public interface RequestPlayerIDFromKakaoID {
        void onReceived(Result result, List<Kakao.KakaoProfile> appBuddyList, List<Kakao.KakaoProfile> buddyList);
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialization runs that creation once even with concurrent callers.
     */
    private static class KakaoImplHolder {
        static final KakaoImplVer2 instance = new KakaoImplVer2();
    }

    public static KakaoImplVer2 getInstance() {
        return KakaoImplHolder.instance;
    }
}
