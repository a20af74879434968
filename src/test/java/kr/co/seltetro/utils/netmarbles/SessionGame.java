package kr.co.seltetro.utils.netmarbles;

import static org.junit.Assert.assertEquals;

import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.richwars.GameSide;
import com.zalvovan.richwars.MoodoMarble;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.PlatformServer;

/**
 * The game's side of the SDK session for tests: shadows that record what the bridges hand the game, the start
 * (server, MoodoMarble, JcreateSession) and a wait for the game's callbacks.
 */
public class SessionGame {
    @Implements(N2ZalvovanSSession.class)
    public static class Natives {
        @Implementation protected static void nativeCreateSession(boolean ok) { GameSide.record("nativeCreateSession(" + ok + ")"); }
        @Implementation protected static void nativeSignIn(boolean ok, String json, int len) { GameSide.record("nativeSignIn(" + ok + "," + json + ")"); }
        @Implementation protected static void nativeGetPlayerId(String v, int len) { GameSide.record("nativeGetPlayerId(" + v + ")"); }
        @Implementation protected static void nativeGetGameToken(String v, int len) { GameSide.record("nativeGetGameToken(" + v + ")"); }
        @Implementation protected static void nativeGetChannelId(String v, int len) { GameSide.record("nativeGetChannelId(" + v + ")"); }
        @Implementation protected static void nativeGetCountryCode(String v, int len) { GameSide.record("nativeGetCountryCode(" + v + ")"); }
        @Implementation protected static void nativeGetJoinedCountryCode(String v, int len) { GameSide.record("nativeGetJoinedCountryCode(" + v + ")"); }
        @Implementation protected static void nativeGetIPAddress(String v, int len) { GameSide.record("nativeGetIPAddress(" + v + ")"); }
        @Implementation protected static void nativeGetRegion(String v, int len) { GameSide.record("nativeGetRegion(" + v + ")"); }
        @Implementation protected static void nativeGetAES128Encrypt(String v, int len) { GameSide.record("nativeGetAES128Encrypt(" + v + ")"); }
        @Implementation protected static void nativeGetAES128Decrypt(String v, int len) { GameSide.record("nativeGetAES128Decrypt(" + v + ")"); }
        @Implementation protected static void nativeGetCipherInfo(int type, String key, int keyLen, String iv, int ivLen) {
            GameSide.record("nativeGetCipherInfo(" + type + "," + key + "," + iv + ")");
        }
        @Implementation protected static void nativeResetSession() { GameSide.record("nativeResetSession()"); }
        @Implementation protected static void nativeIssueOTP(boolean ok, String json, int len) { GameSide.record("nativeIssueOTP(" + ok + "," + json + ")"); }
        @Implementation protected static void nativeRequestOTPInfo(boolean ok, String json, int len) { GameSide.record("nativeRequestOTPInfo(" + ok + "," + json + ")"); }
        @Implementation protected static void nativeCopyPlayerIDWithOTP(boolean ok, String json, int len) { GameSide.record("nativeCopyPlayerIDWithOTP(" + ok + "," + json + ")"); }
    }

    public static PlatformServer server;

    /**
     * The game's start: server up, MoodoMarble built, session created (the game's JcreateSession) and its constants
     * fetched (a reply still on its way when a test ends would be lost with that test's main looper).
     */
    public static ActivityController<MoodoMarble> start() {
        server = PlatformServer.start();
        GameSide.reset();
        ActivityController<MoodoMarble> controller = Robolectric.buildActivity(MoodoMarble.class).setup();
        N2ZalvovanSSession.JcreateSession();
        assertEquals("nativeCreateSession(true)", await("nativeCreateSession("));
        until(() -> SessionImpl.getInstance().getStatus() != SessionStatus.INITIALIZING);
        return controller;
    }

    /** Signs in through the bridge and returns the JSON the game was handed. */
    public static JSONObject signIn() throws Exception {
        N2ZalvovanSSession.JSignIn();
        String call = await("nativeSignIn(");
        assertEquals(call, "nativeSignIn(true", call.substring(0, 17));
        return json(call);
    }

    /**
     * Waits up to 10 s (idling the main looper, where the GL thread's events run, and moving its clock along) for the game
     * to be handed a call starting with prefix. Counts rounds: this class is instrumented, so its clock is Robolectric's.
     */
    public static String await(String prefix) {
        for (int round = 0; round < 500; round++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            synchronized (GameSide.calls) {
                for (String call : GameSide.calls) {
                    if (call.startsWith(prefix)) {
                        GameSide.calls.remove(call);
                        return call;
                    }
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("game was not handed " + prefix + "; calls: " + GameSide.calls);
    }

    /** Waits up to 10 s, as await does, until the condition holds. */
    public static void until(BooleanSupplier condition) {
        for (int round = 0; round < 500 && !condition.getAsBoolean(); round++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The value a getter handed the game, e.g. value("nativeGetPlayerId"). */
    public static String value(String name) {
        String call = await(name + "(");
        return call.substring(name.length() + 1, call.length() - 1);
    }

    /** The JSON of a result call such as nativeSignIn(true,{...}). */
    public static JSONObject json(String call) throws Exception {
        return new JSONObject(call.substring(call.indexOf(',') + 1, call.length() - 1));
    }
}
