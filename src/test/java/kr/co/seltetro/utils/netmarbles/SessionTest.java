package kr.co.seltetro.utils.netmarbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.provider.Settings;

import com.zalvovan.Configuration;
import com.zalvovan.N2.ZalvovanS.ZalvovanS;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.network.SessionNetwork;
import com.zalvovan.richwars.GameSide;
import com.zalvovan.storage.SessionDataManager;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import stubserver.PlatformServer;
import stubserver.SessionArea;

/** The SDK session as the game drives it through N2ZalvovanSSession / N2ZalvovanSUtil, against the platform server stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = { GameSide.Moodo.class, GameSide.GatewayNatives.class, GameSide.DeviceNatives.class,
        GameSide.TrackerNatives.class, GameSide.SdkNatives.class, GameSide.IapNatives.class,
        GameSide.PlatformNatives.class, SessionGame.Natives.class, SessionTest.UtilNatives.class })
public class SessionTest {
    @Implements(N2ZalvovanSUtil.class)
    public static class UtilNatives {
        @Implementation protected static void nativeGetTimeZone(String v, int len) { GameSide.record("nativeGetTimeZone(" + v + ")"); }
        @Implementation protected static void nativeGetNMDeviceKey(String v, int len) { GameSide.record("nativeGetNMDeviceKey(" + v + ")"); }
    }

    private PlatformServer server;

    @Before
    public void setUp() {
        SessionGame.start();
        server = SessionGame.server;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
    }

    private static JSONObject result(String call) throws Exception {
        return SessionGame.json(call).getJSONObject("result");
    }

    private static String playerId() {
        N2ZalvovanSSession.JgetPlayerId();
        return SessionGame.value("nativeGetPlayerId");
    }

    /** Forces the next sign-in to fetch the constants again, as on a fresh start. */
    private static void uninitialize() {
        SessionGame.until(() -> SessionImpl.getInstance().getStatus() != SessionStatus.INITIALIZING);
        ReflectionHelpers.setField(SessionImpl.getInstance(), "sessionStatus", SessionStatus.NONE);
    }

    @Test
    public void signInHandsTheGameWhatTheServerGave() throws Exception {
        JSONObject json = SessionGame.signIn();
        assertEquals(0, json.getJSONObject("result").getInt("code"));
        assertEquals(5, json.getJSONObject("channelIds").length());
        List<PlatformServer.Request> signIns = server.received("/auth/signin");
        PlatformServer.Request request = signIns.get(signIns.size() - 1);
        assertEquals("richwars", request.params.get("gameCode"));
        assertEquals("a1b2c3d4", request.params.get("nmDeviceKey"));
        assertEquals("richwars", server.received("/gmc2").get(0).params.get("gameCode"));

        assertEquals(request.params.get("playerId"), playerId());
        assertEquals(request.params.get("playerId"), SessionImpl.getInstance().getPlayer().getString("playerId"));
        N2ZalvovanSSession.JgetGameToken();
        assertEquals(32, SessionGame.value("nativeGetGameToken").length());
        N2ZalvovanSSession.JgetCountryCode();
        assertEquals("KR", SessionGame.value("nativeGetCountryCode"));
        N2ZalvovanSSession.JgetJoinedCountryCode();
        assertEquals("KR", SessionGame.value("nativeGetJoinedCountryCode"));
        N2ZalvovanSSession.JgetRegion();
        assertEquals("KR", SessionGame.value("nativeGetRegion"));
        N2ZalvovanSSession.JgetIPAddress();
        assertEquals("127.0.0.1", SessionGame.value("nativeGetIPAddress"));
        N2ZalvovanSSession.JgetChannelId("Facebook");
        assertEquals("", SessionGame.value("nativeGetChannelId"));
    }

    @Test
    public void secondSignInWhileOneRunsIsRefused() throws Exception {
        N2ZalvovanSSession.JSignIn();
        N2ZalvovanSSession.JSignIn();
        JSONObject refused = result(SessionGame.await("nativeSignIn(false"));
        assertEquals(0x30006, refused.getInt("code"));
        assertEquals(-101100, refused.getInt("detailCode"));
        SessionGame.await("nativeSignIn(true");
    }

    @Test
    public void serverRefusalsReachTheGame() throws Exception {
        SessionGame.signIn();
        N2ZalvovanSConfiguration.JsetGameCode("");
        try {
            N2ZalvovanSSession.JSignIn();
            JSONObject refused = result(SessionGame.await("nativeSignIn(false"));
            assertEquals(65538, refused.getInt("code"));
            assertEquals(400, refused.getInt("detailCode"));
        } finally {
            N2ZalvovanSConfiguration.JsetGameCode(null);
        }

        SessionArea.sanction(playerId(), "Sanctioned for cheating");
        N2ZalvovanSSession.JSignIn();
        SessionGame.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sanctioned for cheating", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(GameSide.calls.toString(), GameSide.calls.toString().contains("nativeSignIn"));
        Session.getInstance().resetSession();
    }

    @Test
    public void constantsServerDownFailsSignInAfterOneRetry() throws Exception {
        if (server.received("/gmc2down").isEmpty()) {
            server.handle("/gmc2down", request -> {
                throw new PlatformServer.Status(502, "bad gateway");
            });
        }
        int before = server.received("/gmc2down").size();
        uninitialize();
        N2ZalvovanSConfiguration.JsetGMC2Url(server.url("/gmc2down"));
        N2ZalvovanSConfiguration.JsetZone("beta");
        try {
            N2ZalvovanSSession.JSignIn();
            JSONObject refused = result(SessionGame.await("nativeSignIn(false"));
            assertEquals(65538, refused.getInt("code"));
            assertEquals(-101101, refused.getInt("detailCode"));
            assertEquals(2, server.received("/gmc2down").size() - before);
        } finally {
            N2ZalvovanSConfiguration.JsetGMC2Url(null);
            N2ZalvovanSConfiguration.JsetZone("dev");
        }
    }

    @Test
    public void unchangedConstantsComeBackFromStorage() throws Exception {
        SessionGame.signIn();
        AtomicReference<Map<String, String>> got = new AtomicReference<>();
        SessionNetwork.getConstants(ActivityManager.getInstance().getApplicationContext(), "richwars", Configuration.getZone(),
                new SessionNetwork.GetConstantsV2Listener() {
                    @Override public void onGet(Result result, Map<String, String> constants) { got.set(result.isSuccess() ? constants : Map.of()); }
                    @Override public void onRefreshed(Result result, Map<String, String> constants) { }
                }, false);
        SessionGame.until(() -> got.get() != null);
        assertEquals(SessionImpl.getInstance().getUrl("authUrl"), got.get().get("authUrl"));
    }

    @Test
    public void otpMovesThePlayerToAnotherDeviceOnce() throws Exception {
        SessionGame.signIn();
        String first = playerId();
        N2ZalvovanSSession.JissueOTP();
        String otp = SessionGame.json(SessionGame.await("nativeIssueOTP(true")).getString("OTP");
        assertTrue(otp, otp.matches("[A-Z0-9]{12}"));
        N2ZalvovanSSession.JrequestOTPInfo(otp);
        assertEquals(first, SessionGame.json(SessionGame.await("nativeRequestOTPInfo(true")).getJSONObject("OTPInfo").getString("playerID"));

        N2ZalvovanSSession.JresetSession();
        SessionGame.await("nativeResetSession(");
        String second = playerId();
        assertNotEquals(first, second);
        N2ZalvovanSSession.JgetGameToken();
        assertEquals("", SessionGame.value("nativeGetGameToken"));

        SessionGame.signIn();
        N2ZalvovanSSession.JcopyPlayerIDWithOTP(otp);
        SessionGame.await("nativeCopyPlayerIDWithOTP(true");
        assertEquals(first, playerId());

        SessionGame.signIn();
        N2ZalvovanSSession.JcopyPlayerIDWithOTP(otp);
        assertEquals(393217, result(SessionGame.await("nativeCopyPlayerIDWithOTP(false")).getInt("code"));
        N2ZalvovanSSession.JissueOTP();
        JSONObject history = SessionGame.json(SessionGame.await("nativeIssueOTP(true"))
                .getJSONArray("OTPAuthenticationHistoryList").getJSONObject(0);
        assertEquals(second, history.getString("playerID"));
        assertEquals("richwars", history.getString("gameCode"));
    }

    @Test
    public void wrongOtpsAreRefusedThenInputIsRestricted() throws Exception {
        SessionGame.signIn();
        N2ZalvovanSSession.JrequestOTPInfo("abc");
        assertEquals(-107101, result(SessionGame.await("nativeRequestOTPInfo(false")).getInt("detailCode"));
        try {
            for (int i = 1; i < 5; i++) {
                N2ZalvovanSSession.JrequestOTPInfo("ZZZZZZZZZZZZ");
                JSONObject refused = result(SessionGame.await("nativeRequestOTPInfo(false"));
                assertEquals(393217, refused.getInt("code"));
                assertEquals(-105102, refused.getInt("detailCode"));
            }
            N2ZalvovanSSession.JrequestOTPInfo("ZZZZZZZZZZZZ");
            JSONObject restricted = SessionGame.json(SessionGame.await("nativeRequestOTPInfo(false"));
            assertEquals(393219, restricted.getJSONObject("result").getInt("code"));
            assertEquals(5, restricted.getJSONObject("restrictOTPInput").getInt("failCount"));
            assertFalse(restricted.getJSONObject("restrictOTPInput").getString("retryDateTime").isEmpty());
        } finally {
            N2ZalvovanSSession.JresetSession();
            SessionGame.await("nativeResetSession(");
        }
    }

    @Test
    public void cipherKeysOfTheSignInEncryptAndDecrypt() throws Exception {
        SessionGame.signIn();
        N2ZalvovanSSession.JgetCipherInfo(1);
        String[] info = SessionGame.value("nativeGetCipherInfo").split(",");
        assertEquals("1", info[0]);
        N2ZalvovanSSession.JgetAES128Encrypt("gold=100");
        String encrypted = SessionGame.value("nativeGetAES128Encrypt");
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(info[1].getBytes("UTF-8"), "AES"), new IvParameterSpec(info[2].getBytes("UTF-8")));
        byte[] bytes = new byte[encrypted.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
        }
        assertEquals("gold=100", new String(aes.doFinal(bytes), "UTF-8"));
        N2ZalvovanSSession.JgetAES128Decrypt(encrypted);
        assertEquals("gold=100", SessionGame.value("nativeGetAES128Decrypt"));
        N2ZalvovanSSession.JgetCipherInfo(0);
        assertTrue(SessionGame.value("nativeGetCipherInfo").startsWith("0,"));
    }

    @Test
    public void launchReachesAttributionOncePerInstall() throws Exception {
        uninitialize();
        SessionDataManager.setSendLaunch(ActivityManager.getInstance().getApplicationContext(), false);
        int before = server.received("/attribution/launch").size();
        SessionGame.signIn();
        SessionGame.until(() -> SessionDataManager.getSendLaunch(ActivityManager.getInstance().getApplicationContext()));
        List<PlatformServer.Request> launches = server.received("/attribution/launch");
        assertEquals(before + 1, launches.size());
        assertEquals(playerId(), launches.get(before).params.get("channelUserId"));
        assertEquals("richwars", launches.get(before).params.get("gameCode"));

        uninitialize();
        SessionGame.signIn();
        assertEquals(before + 1, server.received("/attribution/launch").size());
    }

    /** The game's other bridge: ZalvovanS statics answer through NativeOnResult(state, ...) on the GL thread. */
    @Test
    public void zalvovanSBridgeAnswersThroughNativeOnResult() throws Exception {
        Session.SignInListener signIn = N2ZalvovanSSession.mSignInListener;
        Session.IssueOTPListener issue = N2ZalvovanSSession.mIssueOTPListener;
        try {
            ZalvovanS.login(11);
            String call = SessionGame.await("NativeOnResult(11,0,NETMARBLES_DOMAIN,Success,");
            String player = new JSONObject(call.substring(call.indexOf('{'), call.length() - 1)).getString("playerID");
            assertEquals(playerId(), player);
            ZalvovanS.issueOTP(12);
            call = SessionGame.await("NativeOnResult(12,0,");
            assertEquals(12, new JSONObject(call.substring(call.indexOf('{'), call.length() - 1)).getString("OTP").length());
            ZalvovanS.logout(13);
            SessionGame.await("NativeOnResult(13,0,,,)");
            assertNotEquals(player, playerId());
        } finally {
            N2ZalvovanSSession.mSignInListener = signIn;
            N2ZalvovanSSession.mIssueOTPListener = issue;
        }
    }

    @Test
    public void utilHandsTheGameTimeZoneAndDeviceKey() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        try {
            N2ZalvovanSUtil.JgetTimeZone();
            assertEquals("KST", SessionGame.value("nativeGetTimeZone"));
        } finally {
            TimeZone.setDefault(zone);
        }
        N2ZalvovanSUtil.JgetNMDeviceKey();
        assertEquals("a1b2c3d4", SessionGame.value("nativeGetNMDeviceKey"));
    }
}
