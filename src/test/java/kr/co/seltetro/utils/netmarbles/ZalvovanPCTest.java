package kr.co.seltetro.utils.netmarbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.zalvovan.netmarblepc.ZalvovanPCDialog;
import com.zalvovan.richwars.GameSide;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The PC account as the game drives it through N2ZalvovanSPC and N2ZalvovanSSession, with the user signing in on its login page. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = { GameSide.Moodo.class, GameSide.GatewayNatives.class, GameSide.DeviceNatives.class,
        GameSide.TrackerNatives.class, GameSide.SdkNatives.class, GameSide.IapNatives.class,
        GameSide.PlatformNatives.class, ChannelTest.Natives.class, ZalvovanPCTest.Natives.class })
public class ZalvovanPCTest {
    @Implements(N2ZalvovanSPC.class)
    public static class Natives {
        @Implementation protected static void nativeZalvovanPCAuthenticateListener(boolean ok, String json, int len) {
            GameSide.record("nativeZalvovanPCAuthenticateListener(" + ok + "," + json + ")");
        }
    }

    private String page;

    @Before
    public void setUp() {
        ChannelTest.signOutChannels();
        SessionGame.start();
        page = SessionGame.server.url("/pc/auth");
        ChannelTest.newPlayer();
    }

    private static ZalvovanPCDialog dialog() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (ZalvovanPCDialog) dialog;
    }

    /** The user signs in as member cn on the login page, whose script leaves the token cookies; then the page finishes. */
    private JSONObject signInOnPage(String cn) throws Exception {
        ZalvovanPCDialog dialog = dialog();
        WebView webView = ReflectionHelpers.getField(dialog, "webView");
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("id=" + cn).getBytes(StandardCharsets.UTF_8));
        }
        String html = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher cookie = Pattern.compile("document.cookie='([^']+)'").matcher(html);
        while (cookie.find()) {
            CookieManager.getInstance().setCookie(page, cookie.group(1));
        }
        shadowOf(webView).getWebViewClient().onPageFinished(webView, page);
        JSONObject json = SessionGame.json(ChannelTest.await("nativeZalvovanPCAuthenticateListener(true"));
        assertFalse(dialog.isShowing());
        return json;
    }

    @Test
    public void signingInOnThePageFindsThePlayerOfTheLinkedAccount() throws Exception {
        N2ZalvovanSPC.JnetmarblePCAuthenticate();
        JSONObject first = signInOnPage("pc-77");
        assertFalse(first.has("playerID"));

        N2ZalvovanSSession.JconnectToChannel("ZalvovanPC");
        JSONObject connected = SessionGame.json(ChannelTest.await("nativeConnectToChannel(true"));
        assertEquals("pc-77", connected.getJSONObject("channelIds").getString("ZalvovanPC"));
        assertEquals(first.getString("publicToken"), ChannelTest.last("/auth/channel/set").params.get("nmPCPublicToken"));
        ChannelTest.awaitLog(6, 1, "kitName", "ZalvovanPC");
        String player = ChannelTest.playerId();

        ChannelTest.newPlayer();
        N2ZalvovanSPC.JnetmarblePCAuthenticate();
        assertEquals(player, signInOnPage("pc-77").getString("playerID"));

        // signing out forgets the account, so connecting again needs the login page
        N2ZalvovanSSession.JdisconnectFromChannel("ZalvovanPC");
        ChannelTest.await("nativeDisconnectFromChannel(true");
        N2ZalvovanSSession.JconnectToChannel("ZalvovanPC");
        assertEquals(196609, SessionGame.json(ChannelTest.await("nativeConnectToChannel(false")).getJSONObject("result").getInt("code"));
    }

    @Test
    public void closingThePageOrConnectingWithoutItFails() throws Exception {
        N2ZalvovanSSession.JconnectToChannel("ZalvovanPC");
        assertEquals(196609, SessionGame.json(ChannelTest.await("nativeConnectToChannel(false")).getJSONObject("result").getInt("code"));

        N2ZalvovanSPC.JnetmarblePCAuthenticate();
        dialog().cancel();
        JSONObject json = SessionGame.json(ChannelTest.await("nativeZalvovanPCAuthenticateListener(false"));
        assertEquals(131073, json.getJSONObject("result").getInt("code"));
    }
}
