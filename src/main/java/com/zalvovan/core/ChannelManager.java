/*
 * Keeps the channel plugins registered under their names and runs every channel flow: connecting,
 * disconnecting, automatic sign-in and handling the option the user picks after a conflict.
 * connectToChannel hands control to the plugin's signIn. requestPlayerInfoByChannelID asks the
 * auth server which players the channel ID and the current player are mapped to. From that it
 * links the ID to the current player, reports an existing link, or offers options. Those options
 * come back through selectChannelConnectOption, which cancels, creates a new player or loads an
 * existing one, and then updates SessionImpl and persisted session data. The instance shares
 * channelMap, the sign-in listener and a flag against overlapping connects, and most results reach
 * callers on the UI thread when an Activity is available.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.Session.ChannelConnectOption;
import com.zalvovan.Session.ChannelConnectOptionType;
import com.zalvovan.Session.ChannelSignInListener;
import com.zalvovan.Session.ConnectToChannelListener;
import com.zalvovan.Session.DisconnectFromChannelListener;
import com.zalvovan.Session.SelectChannelConnectOptionListener;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.ChannelNetwork;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.network.SessionNetwork;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.util.ThreadPoolManager;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 채널과 관련된 동작을 처리하는 매니저 클래스
 */
public class ChannelManager {

    private final static String TAG = ChannelManager.class.getName();
    /**
     * Keyed by IChannel.getName() through addChannel. Every lookup by channel name in this class
     * uses the same key, and a missing key yields null.
     */
    Map<String, IChannel> channelMap = new HashMap<>();
    /**
     * Volatile because responseChannelSignIn reads it, possibly from a plugin callback thread or
     * inside a Runnable posted to the UI thread.
     */
    private volatile Session.ChannelSignInListener channelSignInListener;
    /**
     * Set by connectToChannel once it has accepted a request and cleared only inside
     * responseOnConnect. While it is true, a new connectToChannel is rejected.
     */
    private volatile boolean isCalledConnectToChannel = false;

    /**
     * 생성자. 이 클래스를 사용하기 위해서는 {@link #getInstance()} 을 사용 할 것
     */
    private ChannelManager() {
    }

    /**
     * 현재 연동된 채널 목록 반환
     * @return 채널 목록
     */
    public Set<String> getChannelKeys() {
        // HashMap.keySet returns a live view of the map, not a copy, and its iteration order is
        // unspecified, so channels are visited in no particular order.
        return channelMap.keySet();
    }

    /**
     *
     * 채널을 반환
     * @param channelName 채널 이름
     * @return {@link IChannel} 채널
     */
    public IChannel getChannel(String channelName) {
        // Returns null for a name that addChannel never registered.
        return channelMap.get(channelName);
    }

    /**
     * 설정값 검증
     * @return 유효성 여부
     */
    public boolean checkConfiguration() {
        // Stays true for an empty map. It turns false at the first channel whose own check fails,
        // and the loop stops there.
        boolean valid = true;
        Set<String> channelSet = channelMap.keySet();
        for (String key : channelSet) {
            IChannel channel = channelMap.get(key);
            if (!channel.checkConfiguration()) {
                valid = false;
                break;
            }
        }
        return valid;
    }

    /**
     * 현재 연동된 채널들을 화면(로그)에 출력한다.
     */
    public void print() {
        Set<String> channelSet = channelMap.keySet();
        for (String key : channelSet) {
            IChannel channel = channelMap.get(key);
            // Each plugin decides what it prints.
            channel.print();
        }
    }

    /**
     * 초기화. 연동된 각 채널을 초기화한다.
     */
    void initialize() {
        Set<String> channelSet = channelMap.keySet();
        for (String key : channelSet) {
            IChannel channel = channelMap.get(key);
            // Each registered plugin is initialized once per call, with no check of any result.
            channel.initialize();
        }
    }

    /**
     * 채널 자동 로그인이 완료된 후 호출될 콜백을 설정한다. null을 전달하면 저장된 콜백을 제거한다.
     * @param channelSignInListener 콜백
     */
    public void setChannelSignInListener(Session.ChannelSignInListener channelSignInListener) {
        Log.v(TAG, "setChannelSignInListener. channelSignInListener : " + channelSignInListener);
        // Passing null is the way to clear the listener, so after this responseChannelSignIn stops
        // delivering automatic sign-in results.
        if (channelSignInListener == null) {
            Log.v(TAG, "channelSignInListener is null. try to delete previous channelSingInListenr");
            if (this.channelSignInListener == null) {
                Log.v(TAG, "saved channelSignInListener is null");
            } else {
                this.channelSignInListener = null;
                Log.v(TAG, "saved channelSignInListener is removed");
            }
        } else {
            Log.v(TAG, "previous channelSignInListener : " + channelSignInListener);
            this.channelSignInListener = channelSignInListener;
            Log.v(TAG, "after channelSignInListener : " + channelSignInListener);
            Log.v(TAG, "setChannelSignInListener was set");
        }
    }

    /**
     * 채널 인증을 완료한 유저가 사용중인 채널 유저 ID를 반환한다.
     * @param channelName 반환을 요청하는 채널 이름 (e.g. facebook, google)
     * @return 채널 유저 ID. 로그인 상태가 아니면 null
     */
    public String getChannelID(String channelName) {
        // A missing game token counts as signed out, so null is returned even if a channel ID is
        // still persisted.
        String gameToken = SessionImpl.getInstance().getGameToken();
        if(gameToken == null) {
            Log.v(TAG, "getChannelID. Not SignIn . return null : " + channelName);
            return null;
        }

        Context applicationContext = ActivityManager.getInstance().getApplicationContext();
        // Reads the ID persisted for this channel name, not one asked of the plugin.
        return ChannelDataManager.getConnectedChannelID(applicationContext, channelName);
    }

    /**
     * 채널 유저 인증 동작을 진행하고 결과를 반환한다.
     * 채널 인증 가능 조건:
     * - 게임 토큰을 발급받은 후 (인증 완료 상태)
     *
     * @param channelName 연동하는 채널 이름 (e.g. facebook, google)
     * @param connectToChannelListener 콜백
     */
    public void connectToChannel(String channelName, ConnectToChannelListener connectToChannelListener) {
        Log.v(TAG, "API called : connectToChannel");
        // With no listener the request is only logged. The flag is not touched and no plugin is
        // called.
        if (connectToChannelListener == null) {
            Log.e(TAG, "ChannelLoginListener is null");
        } else if (channelName == null) {
            String errorMsg = "ChannelName is null";
            Log.e(TAG, errorMsg);
            // Reported through responseOnConnect, which also clears isCalledConnectToChannel and
            // posts to the UI thread when an Activity exists.
            Result result = new Result(196610, -102103, errorMsg);
            responseOnConnect(channelName, null, connectToChannelListener, result, new ArrayList<ChannelConnectOption>());
        } else {
            IChannel channel = channelMap.get(channelName);
            if (channel == null) {
                String errorMsg = "Channel is null: " + channelName;
                Log.e(TAG, errorMsg);
                Result result = new Result(196611, -102100, "Not supported API");
                responseOnConnect(channelName, null, connectToChannelListener, result, new ArrayList<ChannelConnectOption>());
            } else if(true == isCalledConnectToChannel) {
                Result result = new Result(196614, -102104, "Already API called : connectToChannel");
                responseOnConnect(channel.getCode(), null, connectToChannelListener, result, new ArrayList<ChannelConnectOption>());
            } else {
                // The flag is raised before the token check. The not-authenticated branch below
                // clears it again through responseOnConnect.
                isCalledConnectToChannel = true;
                String gameToken = SessionImpl.getInstance().getGameToken();
                if(gameToken == null) {
                    String errorMsg = "Not authenticated";
                    Log.e(TAG, errorMsg);
                    Result result = new Result(196609, -102001, errorMsg);
                    responseOnConnect(channel.getCode(), null, connectToChannelListener, result, new ArrayList<ChannelConnectOption>());
                } else {
                    // The plugin runs its own sign-in and reports back with a Result and possibly
                    // a list of connect options.
                    channel.signIn(new ConnectToChannelListener(){
                        @Override
                        public void onConnect(Result result, List<ChannelConnectOption> channelConnectOptionList) {
                            // On success the plugin's result and options go straight to the
                            // caller, bypassing responseOnConnect. So this branch does not clear
                            // the flag, does not log the connect and does not switch threads.
                            if (result.isSuccess()) {
                                connectToChannelListener.onConnect(result, channelConnectOptionList);
                            } else {
                                // On failure the plugin's option list is still forwarded, with a
                                // null channel ID.
                                responseOnConnect(channel.getCode(), null, connectToChannelListener, result, channelConnectOptionList);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 채널과 연동된 외부 SDK와의 로그아웃 동작을 진행하고 결과를 반환한다.
     * @param channelName 연동한 채널 이름 (e.g. facebook, google)
     * @param disconnectListener 콜백
     * @see #connectToChannel(String, Session.ConnectToChannelListener)
     */
    public void disconnectFromChannel(String channelName, DisconnectFromChannelListener disconnectListener) {
        Log.v(TAG, "API called : disconnectFromChannel");
        // With no listener the call only logs and the plugin is not signed out.
        if(disconnectListener == null) {
            String errorMsg = "ChannelLogoutListener is null";
            Log.e(TAG, errorMsg);
        } else if(channelName == null) {
            String errorMsg = "Channel is null";
            Log.e(TAG, errorMsg);
            if (disconnectListener != null) {
                // Uses the same pair of codes as the other argument errors in this class but a
                // different detail code.
                Result result = new Result(196610, -104101, errorMsg);
                responseOnDisconenct(disconnectListener, result);
            }
        } else {
            IChannel channel = channelMap.get(channelName);
            if (channel == null) {
                String errorMsg = "Channel is null: " + channelName;
                Log.e(TAG, errorMsg);
                Result result = new Result(196611, -104100, "Not supported API");
                responseOnDisconenct(disconnectListener, result);
            } else {
                Context applicationContext = ActivityManager.getInstance().getApplicationContext();
                // Read before signOut runs, so the ID that gets logged is the one stored when the
                // request was made.
                final String disconnectChannelID = ChannelDataManager.getConnectedChannelID(applicationContext, channelName);
                channel.signOut(new DisconnectFromChannelListener(){
                    @Override
                    public void onDisconnect(Result result) {
                        // The disconnect is logged only for result code 0 and a non-empty saved
                        // ID. A failed sign-out or a channel with no stored ID leaves no log.
                        if (result.getCode() == 0 && !TextUtils.isEmpty(disconnectChannelID)) {
                            ZalvovanLog.disconnecToChannel(channel.getCode(), disconnectChannelID);
                        }
                        // Called directly on whatever thread the plugin reports from, not through
                        // responseOnDisconenct.
                        if (disconnectListener != null) {
                            disconnectListener.onDisconnect(result);
                        }
                    }
                });
            }
        }
    }

    /**
     * 사용자가 선택한 채널 연결 방식(취소, 새 계정으로 연결, 기존 계정 불러오기)에 따라 채널 연동을 진행하고 결과를 반환한다.
     * @param channelName 연동한 채널 이름 (e.g. facebook, google)
     * @param channelConnectOption 연동한 채널과 사용자가 선택한 연결 방식에 대한 정보 객체
     * @param listener 콜백
     */
    public void selectChannelConnectOption(final String channelName, final ChannelConnectOption channelConnectOption,
                                    final SelectChannelConnectOptionListener listener) {
        // Arguments are checked in this order: name, option, listener. The first two failures go
        // through responseOnSelect, which only logs when the listener is null.
        if (channelName == null) {
            String errorMsg = "Channel is null";
            Log.e(TAG, errorMsg);
            if (listener != null) {
                Result result = new Result(196610, -103103, errorMsg);
                responseOnSelect(channelName, listener, result);
            }
        } else if(channelConnectOption == null) {
            Result result = new Result(196610, -103100, "channelConnectOption is null");
            responseOnSelect(channelName, listener, result);
        } else if (listener == null) {
            String errorMsg = "ChannelLoginListener is null";
            Log.e(TAG, errorMsg);
        } else { // check channel exist
            // An unregistered channel name is answered with "Not supported API" instead of being
            // dispatched.
            if (channelMap.containsKey(channelName)) {
                doSelectChannelConnectOption(channelName, channelConnectOption, listener);
            }else {
                Result result = new Result(196611, -103102, "Not supported API");
                responseOnSelect(channelName, listener, result);
            }
        }
    }


    /**
     * For each registered channel, compares the persisted channel ID with the field of the
     * session's player JSON named by the plugin's getIdKey. If they match, the channel signs in
     * automatically and the result goes to responseChannelSignIn. If they differ, the channel is
     * signed out. For example, a saved "A" with a player value "A" triggers autoSignIn, while a
     * saved "A" with the field missing signs the channel out. Channels with nothing saved, or a
     * null player, are skipped.
     */
    void channelAutoSignIn() {
        JSONObject player = SessionImpl.getInstance().getPlayer();

        if(player != null) {
            Context applicationContext = ActivityManager.getInstance().getApplicationContext();
            Set<String> channelSet = getChannelKeys();
            for(String channelName : channelSet) {
                final IChannel channel = channelMap.get(channelName);
                // optString returns the given empty string when the key is absent, so a missing
                // field counts as no ID instead of throwing.
                String playerChannelID = player.optString(channel.getIdKey(), new String());
                String savedChannelID = ChannelDataManager.getConnectedChannelID(applicationContext, channelName);

                if(TextUtils.isEmpty(savedChannelID) == false) {
                    if(TextUtils.isEmpty(playerChannelID)==false && savedChannelID.equals(playerChannelID)) {
                        Log.v(TAG, "try to channelSignIn " + channelName);
                        channel.autoSignIn(new ChannelSignInListener() {
                            @Override
                            public void onChannelSignIn(Result result, String channelName) {
                                responseChannelSignIn(result, channelName);
                            }
                        });
                    } else {
                        Log.v(TAG, "not matched channel: " + channelName);
                        // The sign-out result is ignored. It only drops a plugin session that no
                        // longer matches the signed-in player.
                        channel.signOut(new DisconnectFromChannelListener() {
                            @Override
                            public void onDisconnect(Result result) {

                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Signs out every registered channel and ignores each result. Persisted channel IDs are not
     * touched here.
     */
    void resetChannel() {
        Set<String> channelSet = getChannelKeys();
        for(String channelName : channelSet) {
            final IChannel channel = channelMap.get(channelName);
            Log.v(TAG, "try to channelSignIn " + channelName);
            channel.signOut(new DisconnectFromChannelListener() {
                @Override
                public void onDisconnect(Result result) {
                }
            });
        }
    }

    private void doSelectChannelConnectOption(final String channelName, final ChannelConnectOption channelConnectOption,
                                      final SelectChannelConnectOptionListener listener) {
        // Repeats the existence check from selectChannelConnectOption because getChannel can still
        // return null for the name.
        IChannel channel = getChannel(channelName);
        if (channel == null) {
            String errorMsg = channelName + " SDK not found";
            Log.e(TAG, errorMsg);
            Result result = new Result(196611, -103102, errorMsg);
            responseOnSelect(channelName, listener, result);
        } else {
            if (channelConnectOption.getType() == ChannelConnectOptionType.Cancel) {
                // Cancel signs the plugin out with no listener and reports success at once,
                // without waiting for the sign-out to finish.
                channel.signOut(null);
                Result result = new Result(0, "Success");
                responseOnSelect(channelName, listener, result);
            } else if (channelConnectOption.getType() == ChannelConnectOptionType.CreateChannelConnection) {
                Log.d(TAG, "Select set channel at new playerID");
                // Creates a fresh player ID and device key, then binds the channel to them.
                createChannelConnection(channelName, channelConnectOption, listener);
            } else if (channelConnectOption.getType() == ChannelConnectOptionType.LoadChannelConnection) {
                Log.d(TAG, "Select existing player ID");
                // Switches the session to the player ID already mapped to this channel.
                loadChannelConnection(channelName, channelConnectOption, listener);
            } else {
                Log.e(TAG, "Not Supported Option");
                // The message is just the unrecognised type converted to text.
                Result result = new Result(196611, -103101, "" + channelConnectOption.getType());
                responseOnSelect(channelName, listener, result);
            }
        }
    }

    /**
     * 채널 연결을 새로 한다. 이 API를 호출하면 새로 생성된 playerID로 채널 연결이 되므로 새로운 플레이 계정이된다.
     * @param channelName 채널 연결을 할 채널 이름 (e.g. facebook, google)
     * @param channelConnectOption 채널 연결을 할 채널 정보
     * @param listener 콜백
     */
    private void createChannelConnection(final String channelName,
                                             final ChannelConnectOption channelConnectOption,
                                             final SelectChannelConnectOptionListener listener) {
        // A random UUID with hyphens stripped and letters upper-cased gives 32 hex characters. For
        // example, "1b4e28ba-2fa1-11d2-883f-0016d3cca427" becomes
        // "1B4E28BA2FA111D2883F0016D3CCA427". The device key is built the same way from an
        // independent UUID.
        String newPlayerID = UUID.randomUUID().toString().replace("-","").toUpperCase(Locale.ENGLISH);
        String newDeviceKey = UUID.randomUUID().toString().replace("-","").toUpperCase(Locale.ENGLISH);
        StringBuffer sb = new StringBuffer();
        sb.append("newPlayerID : ");
        sb.append(newPlayerID);
        sb.append("\nnewDeviceKey : ");
        sb.append(newDeviceKey);

        Log.d(TAG, sb.toString());

        // Declared first but used only once the advertising ID arrives below, as the callback for
        // the auth server sign-in request.
        final HttpAsyncTask.HttpAsyncTaskListener signInListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                // A transport-level failure is passed through unchanged.
                if (!result.isSuccess()) {
                    responseOnSelect(channelName, listener, result);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // optInt falls back to -1, so a missing resultCode is treated as a server
                        // error. getString throws when resultMessage is missing, and that lands in
                        // the JSONException handler.
                        int resultCode = jsonObject.optInt("resultCode", -1);
                        String resultMessage = jsonObject.getString("resultMessage");

                        if (200 != resultCode) {
                            Result signInResult = new Result(65538, resultCode,
                                    "Zalvovan auth server is fail errorCode : " + resultCode
                                    + " ,errorMessage : " + resultMessage);
                            responseOnSelect(channelName, listener, signInResult);

                        } else {
                            // getJSONObject and getString throw JSONException when any of these
                            // fields is absent, so a partial response ends up as an error result,
                            // not as partial state.
                            JSONObject resultDataJsonObject = jsonObject.getJSONObject("resultData");

                            String gameToken = resultDataJsonObject.getString("gameToken");
                            Log.d(TAG, "gameToken received");
                            final JSONObject cipherKeyList = resultDataJsonObject.getJSONObject("cipherKeyList");
                            Log.d(TAG, "cipherKeyList received");
                            final JSONObject hmacInfoList = resultDataJsonObject.getJSONObject("hmacInfoList");
                            Log.d(TAG, "hmacInfoList received");

                            final JSONObject player = jsonObject.getJSONObject("player");
                            Log.d(TAG, "player : " + player);

                            // The channel is bound to the new player ID with the token just
                            // issued. Nothing is persisted or switched in the session until this
                            // binding succeeds, so a failure leaves the previous player in place.
                            setChannelId(channelName, newPlayerID, gameToken, new ConnectToChannelListener(){
                                @Override
                                public void onConnect(Result result, List<ChannelConnectOption> channelConnectOptionList) {
                                    if (result.isSuccess()) {
                                        Context applicationContext = ActivityManager.getInstance().getApplicationContext();

                                        // Data Save
                                        SessionDataManager.setPlayerID(applicationContext, newPlayerID);
                                        // Each value is written both to persistent storage and to
                                        // the in-memory SessionImpl so that both stay in step.
                                        SessionImpl.getInstance().setPlayerID(newPlayerID);

                                        SessionDataManager.setDeviceKey(applicationContext, newDeviceKey);
                                        SessionImpl.getInstance().setDeviceKey(newDeviceKey);

                                        // Region Save
                                        if(player != null) {
                                            // optString returns an empty string when the field is
                                            // missing, and that empty value is stored.
                                            String region = player.optString("gameRegion");
                                            Log.d(TAG, "set region : " + region);
                                            SessionDataManager.setRegion(applicationContext, region);
                                            SessionImpl.getInstance().setRegion(region);

                                            // JoinedCountryCode
                                            String joinedCountryCode = player.optString("joinedCountryCode");
                                            Log.d(TAG, "set joinedCountryCode : " + joinedCountryCode);
                                            SessionDataManager.setJoinedCountryCode(applicationContext, joinedCountryCode);
                                            SessionImpl.getInstance().setJoinedCountryCode(joinedCountryCode);
                                        }

                                        // World Reset
                                        SessionImpl.getInstance().resetWorld();

                                        SessionImpl.getInstance().setGameToken(gameToken);
                                        SessionImpl.getInstance().setCipherKeyList(cipherKeyList);
                                        SessionImpl.getInstance().setHmacInfoList(hmacInfoList);
                                        SessionImpl.getInstance().setPlayer(player);

                                        // 현재 채널 외의 채널 로그아웃
                                        channelLogoutWithoutCurrentChannel(channelName);

                                        // Zalvovan Log
                                        ThreadPoolExecutor executor = ThreadPoolManager.getInstance().getThreadPool();
                                        // Runs the sign-in log on a pooled thread so it does not
                                        // block this callback.
                                        executor.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                Context applicationContext = ActivityManager.getInstance().getApplicationContext();

                                                ZalvovanLog.signIn(applicationContext);
                                            }
                                        });

                                        SessionImpl.getInstance().onUpdated(3);

                                        // Logs the connect using the ID persisted for this
                                        // channel, which setChannel is expected to have updated by
                                        // now.
                                        IChannel channel = channelMap.get(channelName);
                                        ZalvovanLog.connectToChannel(channel.getCode(),
                                                ChannelDataManager.getConnectedChannelID(applicationContext, channelName));
                                    }
                                    // Reached on both success and failure of setChannelId, so the
                                    // listener always gets exactly one answer from this path.
                                    responseOnSelect(channelName, listener, result);
                                }
                            });
                        }
                    }catch(JSONException je) {
                        je.printStackTrace();
                        // The JSON error's message becomes the result detail.
                        Result signInResult = new Result(196613, -103004, je.getMessage());
                        responseOnSelect(channelName, listener, signInResult);
                    }
                }
            }
        };

        Context applicationContext = ActivityManager.getInstance().getApplicationContext();
        // The advertising ID is fetched asynchronously, and the sign-in request is only sent from
        // its callback.
        Utils.getAdvertisingId(applicationContext, new Utils.AdvertisingIdCallback(){
            @Override
            public void onReceived(final String adId) {
                // The auth URL is looked up by key from the session's URL table.
                String signInURL = SessionImpl.getInstance().getUrl("authUrl");

                SessionNetwork.SignInInfos signInInfos = new SessionNetwork.SignInInfos();
                signInInfos.gameCode = Configuration.getGameCode();
                signInInfos.deviceKey =  newDeviceKey;
                signInInfos.playerId = newPlayerID;
                // The Android ID is sent in addition to the newly generated device key.
                signInInfos.nmDeviceKey =  Utils.getAndroidID(applicationContext);
                signInInfos.countryCode = SessionDataManager.getCountryCode(applicationContext);
                signInInfos.adId = adId;

                // The server's answer comes back in signInListener above.
                SessionNetwork.signIn(signInURL, signInInfos, signInListener);
            }
        });
    }


    /**
     * Switches the session to the player already mapped to this channel ID. That player ID comes
     * from the option, which requestPlayerInfoByChannelID filled from the server's channel entry.
     */
    private void loadChannelConnection(final String channelName,
                                       final ChannelConnectOption channelConnectOption,
                                       final SelectChannelConnectOptionListener listener) {
        final String channelConnectOptionPlayerID = channelConnectOption.getPlayerID();
        String playerID = SessionImpl.getInstance().getPlayerID();
        String gameToken = SessionImpl.getInstance().getGameToken();

        Context applicationContext = ActivityManager.getInstance().getApplicationContext();
        // Applied to the target player ID before the channel call, and it is not undone if that
        // call fails.
        SessionDataManager.setAgreeTermsOfService(applicationContext, channelConnectOptionPlayerID);

        final IChannel channel = channelMap.get(channelName);
        // The current player ID and token authorise the request, and the option's player ID is the
        // one the channel should end up bound to.
        channel.setChannel(playerID, channelConnectOptionPlayerID, gameToken, new ConnectToChannelListener() {
            @Override
            public void onConnect(Result result, List<ChannelConnectOption> channelConnectOptionList) {
                if (result.isSuccess()) {
                    Log.d(TAG, "channelConnectOptionPlayerID : " + channelConnectOptionPlayerID);
                    Context applicationContext = ActivityManager.getInstance().getApplicationContext();
                    SessionDataManager.setPlayerID(applicationContext, channelConnectOptionPlayerID);
                    SessionImpl.getInstance().setPlayerID(channelConnectOptionPlayerID);

                    String region = channelConnectOption.getRegion();
                    // With an empty region the previously stored region stays as it is.
                    if(TextUtils.isEmpty(region)) {
                        Log.e(TAG, "region is null or empty");
                    } else {
                        Log.v(TAG, "region was set " + region);
                        SessionDataManager.setRegion(applicationContext, region);
                        SessionImpl.getInstance().setRegion(region);
                    }

                    // Clears the world, signs out the other channels, then signs in again so that
                    // a game token is issued for the newly selected player ID.
                    SessionImpl.getInstance().resetWorld();
                    channelLogoutWithoutCurrentChannel(channelName);
                    SessionImpl.getInstance().signIn(new Session.SignInListener() {
                        @Override
                        public void onSignIn(Result result) {
                            // The update notice and connect log run whether the new sign-in
                            // succeeded or not, and its result is what the listener receives.
                            SessionImpl.getInstance().onUpdated(4);

                            ZalvovanLog.connectToChannel(channel.getCode(),
                                    ChannelDataManager.getConnectedChannelID(applicationContext, channelName));
                            responseOnSelect(channelName, listener, result);
                        }
                    });
                } else {
                    responseOnSelect(channelName, listener, result);
                }
            }
        });
    }

    /**
     * Binds the channel to playerID by passing it as both the current and the target player, then
     * replies through responseOnConnect. On failure the channel code and ID stay null.
     */
    private void setChannelId(final String channelName, final String playerID, final String gameToken,
                              final ConnectToChannelListener connectToChannelListener) {
        final IChannel channel = channelMap.get(channelName);
        channel.setChannel(playerID, playerID, gameToken, new ConnectToChannelListener(){
            @Override
            public void onConnect(Result result, List<ChannelConnectOption> channelConnectOptionList) {
                String channelCode = null;
                String channelID = null;
                if (result.isSuccess()) {
                    Context applicationContext = ActivityManager.getInstance().getApplicationContext();

                    channelCode = channel.getCode();
                    // The plugin is expected to have persisted the bound ID during setChannel, so
                    // it is read back from storage.
                    channelID = ChannelDataManager.getConnectedChannelID(applicationContext, channelName);

                    // The update notice fires only when the bound player is the session's current
                    // player. During createChannelConnection the session still holds the old ID at
                    // this point, so it is skipped there and that flow fires its own notice
                    // instead.
                    if(playerID.equals(SessionImpl.getInstance().getPlayerID())) {
                        SessionImpl.getInstance().onUpdated(5);
                    }
                }

                responseOnConnect(channelCode, channelID, connectToChannelListener, result, channelConnectOptionList);
            }
        });
    }


    /**
     * channelID(ex. FBID)를 통해 플레이어 정보를 요청한다. 요청 결과는 {@code connectToChannelListener}를 통해 전달된다.
     *
     * @param channelName 채널 이름 (e.g. facebook, google)
     * @param channelID 채널 유저 ID
     * @param connectToChannelListener 콜백
     */
    public void requestPlayerInfoByChannelID(final String channelName, final String channelID,
                                             final ConnectToChannelListener connectToChannelListener) {
        String gameCode = Configuration.getGameCode();

        // Returns null for a name that was never registered with addChannel.
        IChannel channel = channelMap.get(channelName);

        final String channelCode = channel.getCode();
        final String channelKey = channel.getIdKey();
        String authUrl = SessionImpl.getInstance().getUrl("authUrl");
        String gameToken = SessionImpl.getInstance().getGameToken();
        final String playerID = SessionImpl.getInstance().getPlayerID();
        String deviceKey = SessionImpl.getInstance().getDeviceKey();

        // The auth server reports what the current player and the given channel ID are each mapped
        // to.
        ChannelNetwork.requestPlayerInfoByChannelID(authUrl, gameToken, gameCode, playerID, channelCode, channelID, deviceKey,
                new HttpAsyncTask.HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String response) {
                        if (result.isSuccess()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // getInt and getString throw when any of these three fields is
                                // missing, and that is reported through the JSONException handler.
                                int resultCode = jsonObject.getInt("resultCode");
                                String resultMessage = jsonObject.getString("resultMessage");
                                int errorCode = jsonObject.getInt("errorCode");

                                if (200 != resultCode) {
                                    StringBuffer errorMessage = new StringBuffer();
                                    errorMessage.append("Zalvovan Auth Server");
                                    errorMessage.append(" errorCode : ").append(errorCode);
                                    errorMessage.append(", resultCode : ").append(resultCode);
                                    errorMessage.append(", resultMessage : ").append(resultMessage);

                                    Result findResult = new Result(65538, resultCode, errorMessage.toString());
                                    responseOnConnect(channelCode, channelID, connectToChannelListener, findResult, new ArrayList<ChannelConnectOption>());
                                } else {
                                    // Entries of type "playerId" describe the current player. Any
                                    // other type describes the player the channel ID is mapped to.
                                    JSONArray resultData = jsonObject.getJSONArray("resultData");

                                    // hasChannelID means the current player holds some ID under
                                    // channelKey, and isSameChannelID means that ID equals the
                                    // incoming one. isChannelIDMappedPID means the server returned
                                    // an entry for a player mapped to this channel ID.
                                    boolean hasChannelID = false;
                                    boolean isSameChannelID = false;
                                    boolean isChannelIDMappedPID = false;
                                    String channelIDAtPlayerID = new String();
                                    String playerIDAtChannel = new String();
                                    String gameRegionAtPlayerID = new String ();
                                    String gameRegionAtChannel = new String();
                                    for (int i = 0; i < resultData.length(); i++) {
                                        JSONObject resultDataJsonObject = resultData.getJSONObject(i);

                                        String type = resultDataJsonObject.getString("type");
                                        if (type.equalsIgnoreCase("playerId")) {

                                            JSONObject playerJsonObject = resultDataJsonObject.getJSONObject("player");
                                            Log.d(TAG, "player: " + playerJsonObject.toString());

                                            if(playerJsonObject.has("gameRegion")) {
                                                gameRegionAtPlayerID = playerJsonObject.optString("gameRegion");
                                                Log.v(TAG, "gameRegionAtPlayerID: " + gameRegionAtPlayerID);
                                            }

                                            if (playerJsonObject.has(channelKey)) {
                                                hasChannelID = true;
                                                String revChannelID = playerJsonObject.optString(channelKey);
                                                // When the current player holds a different channel
                                                // ID, that ID is kept so that the cancel option can
                                                // carry it.
                                                if (revChannelID.equals(channelID)) {
                                                    isSameChannelID = true;
                                                } else {
                                                    isSameChannelID = false;
                                                    channelIDAtPlayerID = revChannelID;
                                                }
                                            }
                                        }
                                        else {
                                            JSONObject playerJsonObject = resultDataJsonObject.getJSONObject("player");

                                            if(playerJsonObject.has("gameRegion")) {
                                                gameRegionAtChannel = playerJsonObject.optString("gameRegion");
                                                Log.v(TAG, "gameRegionAtChannel: " + gameRegionAtChannel);
                                            }

                                            if (playerJsonObject.has("playerId")) {
                                                playerIDAtChannel = playerJsonObject.optString("playerId");
                                            }
                                            // The mere presence of a non-"playerId" entry counts
                                            // as a mapping, even if that entry has no playerId
                                            // field.
                                            isChannelIDMappedPID = true;
                                        }
                                    }

                                    // All three options are built in advance. Cancel keeps the
                                    // current player and its existing channel ID, create has no
                                    // player ID yet, and load carries the mapped player and that
                                    // player's region.
                                    List<ChannelConnectOption> channelConnectOptions = new ArrayList<ChannelConnectOption>();
                                    ChannelConnectOption canelOption = new ChannelConnectOption(
                                            ChannelConnectOptionType.Cancel, playerID,
                                            channelName, channelIDAtPlayerID, gameRegionAtPlayerID);
                                    ChannelConnectOption createOption = new ChannelConnectOption(
                                            ChannelConnectOptionType.CreateChannelConnection, null,
                                            channelName, channelID, gameRegionAtPlayerID);
                                    ChannelConnectOption loadOption = new ChannelConnectOption(
                                            ChannelConnectOptionType.LoadChannelConnection, playerIDAtChannel,
                                            channelName, channelID, gameRegionAtChannel);


                                    // The checks cover every flag combination. A player with no
                                    // channel ID and a channel ID with no mapping gives a direct
                                    // bind. The same ID with a mapping means already linked. A
                                    // different ID with no mapping leads to create. An unmatched
                                    // ID with a mapping leads to load. A match with no mapping is
                                    // an error.
                                    if (false == hasChannelID && false == isChannelIDMappedPID) {
                                        Log.d(TAG, "ZalvovanS.Auth server info : channelID not exist");
                                        // 현재 사용중인 PID가 채널 연동하지 않았을 때
                                        setChannelId(channelName, playerID, gameToken, connectToChannelListener);
                                    } else if (true == isSameChannelID && true == isChannelIDMappedPID) {
                                        Log.d(TAG, "ZalvovanS.Auth server info : already channelID saved");
                                        //이미 채널아이디를 사용중.
                                        responseOnConnect(channelCode, channelID, connectToChannelListener, result, new ArrayList<ChannelConnectOption>());
                                    } else if(false == isSameChannelID && false == isChannelIDMappedPID) {
                                        // Here the current player already holds a different
                                        // channel ID and the incoming ID is unmapped. Plugins that
                                        // offer choices get the options back, and the rest create
                                        // a new player at once.
                                        if(true == channel.provideOption()) {
                                            if (true == channel.provideCancelOption()) {
                                                channelConnectOptions.add(canelOption);
                                            }
                                            channelConnectOptions.add(createOption);
                                            // The option list's string form doubles as the result
                                            // message. The caller is expected to return one option
                                            // through selectChannelConnectOption.
                                            Result optionResult = new Result(327683, -102102, channelConnectOptions.toString());
                                            responseOnConnect(channelCode, channelID, connectToChannelListener, optionResult, channelConnectOptions);
                                        } else {
                                            // The options list is still empty on this path, so the
                                            // caller gets the creation result with no options.
                                            createChannelConnection(channelName, createOption, new SelectChannelConnectOptionListener() {
                                                @Override
                                                public void onSelect(Result result) {
                                                    responseOnConnect(channelCode, channelID, connectToChannelListener, result, channelConnectOptions);
                                                }
                                            });
                                        }
                                    } else if (false == isSameChannelID && true == isChannelIDMappedPID) {
                                        // The incoming channel ID belongs to another player, so
                                        // the user can switch to that player or cancel. Plugins
                                        // that offer no choice load it at once.
                                        if(true == channel.provideOption()) {
                                            // 이전에 사용했던 계정이 있고, 이 계정을 사용할 것인지 안할 것인지 선택하는 창이 필요할 때
                                            if (true == channel.provideCancelOption()) {
                                                channelConnectOptions.add(canelOption);
                                            }
                                            channelConnectOptions.add(loadOption);
                                            Result optionResult = new Result(327682, -102101, channelConnectOptions.toString());
                                            responseOnConnect(channelCode, channelID, connectToChannelListener, optionResult, channelConnectOptions);
                                        } else {
                                            loadChannelConnection(channelName, loadOption, new SelectChannelConnectOptionListener() {
                                                @Override
                                                public void onSelect(Result result) {
                                                    responseOnConnect(channelCode, channelID, connectToChannelListener, result, channelConnectOptions);
                                                }
                                            });
                                        }
                                    } else {
                                        //Zalvovan auth server data exception
                                        //current ID 가 채널 ID와 연동되어 있지만 채널 ID에 연동된 playerID가 없을 때
                                        Log.e(TAG, "Exception ouccure.");
                                        // The current player matches the channel ID, but the
                                        // server returned no player mapped to it.
                                        Result exceptionResult = new Result(65537, -102000,
                                                "Current playerID has mapped the authenticated channelID, " +
                                                "but this channelID has no mapped playerID. Check authenticate server.");
                                        responseOnConnect(channelName, channelID, connectToChannelListener,
                                                exceptionResult, new ArrayList<ChannelConnectOption>());
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed or incomplete response becomes an error result with
                                // a null channel ID.
                                Result findPlayerResult = new Result(
                                        196613, -102004, e.getMessage());
                                responseOnConnect(channelCode, null, connectToChannelListener, findPlayerResult, new ArrayList<ChannelConnectOption>());
                            }
                        } else {
                            // A transport-level failure is passed on unchanged.
                            responseOnConnect(channelCode, null, connectToChannelListener, result, new ArrayList<ChannelConnectOption>());
                        }
                    }
                });
    }

    /**
     * Delivers automatic sign-in results to the registered listener, on the UI thread when an
     * Activity exists. With no listener set, the result is only logged.
     */
    private void responseChannelSignIn(final Result result, final String channelName) {
        Log.d(TAG, "responseChannelSignInConnnected" + result +", channel : " +channelName);
        final Activity activity = ActivityManager.getInstance().getActivity();

        if(channelSignInListener != null) {
            if (activity == null) {
                channelSignInListener.onChannelSignIn(result, channelName);
            } else {
                // The listener field is read again inside the Runnable, after the null check
                // above.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        channelSignInListener.onChannelSignIn(result, channelName);
                    }
                });
            }
        }
    }

    /**
     * Delivers a result to the select listener. It posts to the UI thread when an Activity exists
     * and otherwise calls on the current thread. A null listener is only logged.
     */
    private void responseOnSelect(final String channelName, final SelectChannelConnectOptionListener listener, final Result result) {

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (listener == null) {
            Log.v(TAG, "responseOnSelect. listener is null");
        } else if (activity == null) {
            Log.w(TAG, "responseOnSelect. activity is null");
            listener.onSelect(result);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSelect(result);
                }
            });
        }
    }

    /**
     * Every connect result that passes through here clears isCalledConnectToChannel first, so the
     * next connectToChannel is accepted. Successful results are also logged before delivery.
     */
    private void responseOnConnect(final String channelCode, final String channelID,
                                   final ConnectToChannelListener listener,
                                   final Result result, final List<ChannelConnectOption> options) {
        // Reset before anything else, so the flag is cleared even when the listener is null.
        isCalledConnectToChannel = false;
        final Activity activity = ActivityManager.getInstance().getActivity();
        if(true == result.isSuccess()) {
            // Logged with whatever code and ID the caller passed, which may be null on some paths.
            ZalvovanLog.connectToChannel(channelCode, channelID);
        }

        if (listener == null) {
            Log.v(TAG, "responseOnConnect. listener is null");
        } else if (activity == null) {
            Log.w(TAG, "responseOnConnect. activity is null");
            listener.onConnect(result, options);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onConnect(result, options);
                }
            });
        }
    }

    /**
     * Uses the same delivery rule as responseOnSelect, applied to disconnect results.
     */
    private void responseOnDisconenct(final DisconnectFromChannelListener listener, final Result result) {
        final Activity activity = ActivityManager.getInstance().getActivity();

        if (listener == null) {
            Log.v(TAG, "responseOnDisconenct. listener is null");
        } else if (activity == null) {
            Log.w(TAG, "responseOnDisconenct. activity is null");
            listener.onDisconnect(result);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onDisconnect(result);
                }
            });
        }
    }

    /**
     * Signs out every registered channel except the named one, passing no listener, so the
     * outcomes are not reported.
     */
    private void channelLogoutWithoutCurrentChannel(String currentChannelName) {
        Set<String> channelKeys = getChannelKeys();
        for(String channelKey : channelKeys) {
            if(false == channelKey.equals(currentChannelName)) {
                IChannel channel = channelMap.get(channelKey);
                channel.signOut(null);
            }
        }
    }

    void addChannel(IChannel channel) {
        // The plugin's own name is the key, so registering a second plugin with the same name
        // replaces the first.
        channelMap.put(channel.getName(), channel);
    }

    /**
     * ChannelManager 클래스의 인스턴스를 반환한다. 이 클래스는 Singleton 패턴으로 제작됨으로 이 메서드를 사용해야 한다.
     * @return 인스턴스 객체
     */
    public static ChannelManager getInstance() {
        // Returns the one instance held by ChannelManagerHolder.
        return ChannelManagerHolder.instance;
    }

    /**
     * The JVM creates the instance when this holder class is first initialised, that is, on the
     * first getInstance call. Class initialisation is thread-safe, so no locking is needed.
     */
    private static class ChannelManagerHolder {
        static final ChannelManager instance = new ChannelManager();
    }
}
