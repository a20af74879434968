package kr.co.seltetro.utils.netmarbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.googleplus.GooglePlusImpl;
import com.zalvovan.richwars.GameSide;
import com.zalvovan.richwars.MoodoMarble;
import com.zalvovan.storage.ChannelDataManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubserver.LogArea;
import stubserver.PlatformServer;

/** Linking channels to the player, as the game drives it through N2ZalvovanSSession, with the user playing the channels' login screens. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = { GameSide.Moodo.class, GameSide.GatewayNatives.class, GameSide.DeviceNatives.class,
        GameSide.TrackerNatives.class, GameSide.SdkNatives.class, GameSide.IapNatives.class,
        GameSide.PlatformNatives.class, ChannelTest.Natives.class })
public class ChannelTest {
    @Implements(N2ZalvovanSSession.class)
    public static class Natives extends SessionGame.Natives {
        @Implementation protected static void nativeConnectToChannel(boolean ok, String json, int len) { GameSide.record("nativeConnectToChannel(" + ok + "," + json + ")"); }
        @Implementation protected static void nativeDisconnectFromChannel(boolean ok, String json, int len) { GameSide.record("nativeDisconnectFromChannel(" + ok + "," + json + ")"); }
        @Implementation protected static void nativeSelectChannelConnectOptionListener(boolean ok, String json, int len) { GameSide.record("nativeSelectChannelConnectOptionListener(" + ok + "," + json + ")"); }
        @Implementation protected static void nativeChannelSignIn(boolean ok, String json, int len) { GameSide.record("nativeChannelSignIn(" + ok + "," + json + ")"); }
    }

    private MoodoMarble activity;

    /** Every channel signed out on the device, as on a fresh install. */
    public static void signOutChannels() {
        LoginManager.getInstance().logOut();
        com.kakao.auth.Session.getCurrentSession().close();
        GoogleSignIn.getClient(RuntimeEnvironment.getApplication(), GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        ReflectionHelpers.setField(GooglePlusImpl.getInstance(), "mGoogleAuth", null);
        for (String channel : new String[] { "Facebook", "GooglePlus", "Kakao", "ZalvovanPC" }) {
            ChannelDataManager.setConnectedChannelID(RuntimeEnvironment.getApplication(), channel, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        signOutChannels();
        activity = SessionGame.start().get();
        newPlayer();
    }

    /** A new player on this device (the session reset), signed in to the game; returns its id. */
    public static String newPlayer() {
        N2ZalvovanSSession.JresetSession();
        N2ZalvovanSSession.JSignIn();
        await("nativeSignIn(true");
        return playerId();
    }

    public static String playerId() {
        N2ZalvovanSSession.JgetPlayerId();
        return value("nativeGetPlayerId");
    }

    static String value(String name) {
        String call = await(name + "(");
        return call.substring(name.length() + 1, call.length() - 1);
    }

    /** Waits (a bounded number of rounds: Robolectric's clock stands still) for the game to be handed a call starting with prefix. */
    public static String await(String prefix) {
        for (int round = 0; round < 500; round++) {
            ShadowLooper.idleMainLooper();
            synchronized (GameSide.calls) {
                for (String call : GameSide.calls) {
                    if (call.startsWith(prefix)) {
                        GameSide.calls.remove(call);
                        return call;
                    }
                }
            }
            sleep();
        }
        throw new AssertionError("game was not handed " + prefix + "; calls: " + GameSide.calls);
    }

    /** Waits for the platform log id/detail whose description holds field = value. */
    public static void awaitLog(int id, int detail, String field, String value) {
        for (int round = 0; round < 500; round++, sleep()) {
            ShadowLooper.idleMainLooper();
            synchronized (LogArea.LOGS) {
                for (JSONObject log : LogArea.LOGS) {
                    JSONObject des = log.optJSONObject("I_LogDes");
                    if (log.optInt("I_LogId") == id && log.optInt("I_LogDetailId") == detail && des != null && value.equals(des.optString(field))) {
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no log " + id + "/" + detail + " with " + field + "=" + value);
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The user answers the login screen that the channel opened. */
    public static void answer(Activity activity, int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        for (int round = 0; round < 500; round++, sleep()) {
            ShadowLooper.idleMainLooper();
            ShadowActivity.IntentForResult screen = shadow.getNextStartedActivityForResult();
            if (screen != null) {
                shadow.receiveResult(screen.intent, resultCode, data);
                return;
            }
        }
        throw new AssertionError("no login screen was opened; calls: " + GameSide.calls);
    }

    static Intent facebookUser(String id, String name) throws Exception {
        return new Intent().putExtra(CallbackManagerImpl.EXTRA_USER, new JSONObject().put("id", id).put("name", name).toString());
    }

    private static JSONObject result(String call) throws Exception {
        return SessionGame.json(call).getJSONObject("result");
    }

    @Test
    public void googleConnectLinksThePlayerAndDisconnectUnlinksIt() throws Exception {
        N2ZalvovanSSession.JconnectToChannel("GooglePlus");
        answer(activity, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInAccount.EXTRA, new GoogleSignInAccount("g-100", "Kim", "auth-code")));
        JSONObject connected = SessionGame.json(await("nativeConnectToChannel(true"));
        assertEquals("g-100", connected.getJSONObject("channelIds").getString("GooglePlus"));
        PlatformServer.Request set = last("/auth/channel/set");
        assertEquals("5", set.params.get("channelCode"));
        assertEquals("auth-code", set.params.get("googleAuthCode"));
        assertEquals(playerId(), set.params.get("targetPlayerId"));
        awaitLog(1, 8, "ActionChannelUserId", "g-100");
        awaitLog(6, 1, "kitName", "GooglePlus");

        N2ZalvovanSSession.JSignIn();
        await("nativeSignIn(true");
        assertEquals("GooglePlus", SessionGame.json(await("nativeChannelSignIn(true")).getString("channel"));

        N2ZalvovanSSession.JdisconnectFromChannel("GooglePlus");
        assertEquals(0, SessionGame.json(await("nativeDisconnectFromChannel(")).getInt("code"));
        awaitLog(1, 9, "ActionChannelUserId", "g-100");
        N2ZalvovanSSession.JgetChannelId("GooglePlus");
        assertEquals("", value("nativeGetChannelId"));
    }

    /** Links Facebook user id to the current player and returns the player. */
    private String linkFacebook(String id) throws Exception {
        N2ZalvovanSSession.JconnectToChannel("Facebook");
        answer(activity, Activity.RESULT_OK, facebookUser(id, "Lee"));
        assertEquals(id, SessionGame.json(await("nativeConnectToChannel(true")).getJSONObject("channelIds").getString("Facebook"));
        return playerId();
    }

    /** Connects Facebook user id and returns the options the game was offered, after checking the result code. */
    private JSONObject options(String id, int code) throws Exception {
        N2ZalvovanSSession.JconnectToChannel("Facebook");
        answer(activity, Activity.RESULT_OK, facebookUser(id, "Lee"));
        JSONObject json = SessionGame.json(await("nativeConnectToChannel(false"));
        assertEquals(code, json.getJSONObject("result").getInt("code"));
        return json.getJSONObject("connectOptions");
    }

    @Test
    public void anAccountOfAnotherPlayerIsOfferedAndLoadSwitchesToIt() throws Exception {
        String owner = linkFacebook("fb-1");
        assertFalse(owner.equals(newPlayer()));

        JSONObject offered = options("fb-1", 327682);
        assertEquals("Cancel", offered.getJSONObject("0").getString("type"));
        assertEquals("LoadChannelConnection", offered.getJSONObject("1").getString("type"));
        assertEquals(owner, offered.getJSONObject("1").getString("playerID"));
        N2ZalvovanSSession.JselectChannelConnectOption(1);
        assertEquals(0, SessionGame.json(await("nativeSelectChannelConnectOptionListener(true")).getInt("code"));
        assertEquals(owner, playerId());
        assertEquals("Facebook", SessionGame.json(await("nativeChannelSignIn(true")).getString("channel"));
    }

    @Test
    public void anotherAccountOnALinkedPlayerCreatesANewPlayerOrCancels() throws Exception {
        String first = linkFacebook("fb-2");
        N2ZalvovanSSession.JdisconnectFromChannel("Facebook");
        await("nativeDisconnectFromChannel(true");

        JSONObject offered = options("fb-3", 327683);
        assertEquals("fb-2", offered.getJSONObject("0").getString("channelID"));
        assertEquals("CreateChannelConnection", offered.getJSONObject("1").getString("type"));
        N2ZalvovanSSession.JselectChannelConnectOption(0);
        await("nativeSelectChannelConnectOptionListener(true");
        N2ZalvovanSSession.JgetChannelId("Facebook");
        assertEquals("", value("nativeGetChannelId"));

        options("fb-3", 327683);
        N2ZalvovanSSession.JselectChannelConnectOption(1);
        await("nativeSelectChannelConnectOptionListener(true");
        String created = playerId();
        assertFalse(first.equals(created));
        assertEquals(created, last("/auth/channel/set").params.get("targetPlayerId"));
        N2ZalvovanSSession.JgetChannelId("Facebook");
        assertEquals("fb-3", value("nativeGetChannelId"));
    }

    @Test
    public void failedConnectsTellTheGameWhy() throws Exception {
        N2ZalvovanSSession.JconnectToChannel("Facebook");
        answer(activity, Activity.RESULT_CANCELED, null);
        assertEquals(131073, result(await("nativeConnectToChannel(false")).getInt("code"));

        N2ZalvovanSSession.JconnectToChannel("Facebook");
        answer(activity, Activity.RESULT_OK, null);
        assertEquals("FACEBOOK_DOMAIN", result(await("nativeConnectToChannel(false")).getString("domain"));

        N2ZalvovanSSession.JconnectToChannel("GooglePlus");
        answer(activity, Activity.RESULT_CANCELED, null);
        assertEquals(131073, result(await("nativeConnectToChannel(false")).getInt("code"));

        N2ZalvovanSSession.JconnectToChannel("Kakao");
        answer(activity, Activity.RESULT_CANCELED, null);
        assertEquals(131073, result(await("nativeConnectToChannel(false")).getInt("code"));

        N2ZalvovanSSession.JconnectToChannel("Naver");
        assertEquals(196611, result(await("nativeConnectToChannel(false")).getInt("code"));

        N2ZalvovanSSession.JresetSession();
        N2ZalvovanSSession.JconnectToChannel("Facebook");
        assertEquals(196609, result(await("nativeConnectToChannel(false")).getInt("code"));

        ActivityManager.getInstance().setActivity(null);
        N2ZalvovanSSession.JconnectToChannel("Facebook");
        assertEquals(196610, result(await("nativeConnectToChannel(false")).getInt("code"));
    }

    static PlatformServer.Request last(String path) {
        java.util.List<PlatformServer.Request> list = SessionGame.server.received(path);
        return list.get(list.size() - 1);
    }
}
