package com.zalvovan.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zalvovan.Configuration;
import com.zalvovan.Push;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.richwars.GameSide;
import com.zalvovan.richwars.MoodoMarble;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import kr.co.seltetro.utils.CustomFcmListenerService;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSPush;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSSession;
import stubserver.LogArea;
import stubserver.PlatformServer;

/** The game's push calls through N2ZalvovanSPush against the push server's stand-in, after an FCM token and a sign-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = { GameSide.Moodo.class, GameSide.GatewayNatives.class, GameSide.DeviceNatives.class,
        GameSide.TrackerNatives.class, GameSide.SdkNatives.class, GameSide.IapNatives.class,
        GameSide.PlatformNatives.class, PushTest.PushNatives.class, PushTest.SessionNatives.class })
public class PushTest {
    @Implements(N2ZalvovanSPush.class)
    public static class PushNatives {
        @Implementation
        protected static void nativeSendPushNotification(boolean ok, String json, int length) {
            GameSide.record("nativeSendPushNotification(" + ok + "," + json + ")");
        }

        @Implementation
        protected static void nativeSetUsePushNotification(boolean ok, String json, int length) {
            GameSide.record("nativeSetUsePushNotification(" + ok + "," + json + ")");
        }

        @Implementation
        protected static void nativeGetUsePushNotificationList(boolean ok, String json, int length) {
            GameSide.record("nativeGetUsePushNotificationList(" + ok + "," + json + ")");
        }

        @Implementation
        protected static void nativeSetAllowPushNotification(boolean ok, String json, int length) {
            GameSide.record("nativeSetAllowPushNotification(" + ok + "," + json + ")");
        }

        @Implementation
        protected static void nativeGetAllowPushNotification(boolean ok, String json, int length, boolean notice, boolean game, boolean night) {
            GameSide.record("nativeGetAllowPushNotification(" + ok + "," + notice + "," + game + "," + night + "," + json + ")");
        }
    }

    @Implements(N2ZalvovanSSession.class)
    public static class SessionNatives {
        @Implementation
        protected static void nativeSignIn(boolean ok, String json, int length) {
            GameSide.record("nativeSignIn(" + ok + "," + json + ")");
        }
    }

    private PlatformServer server;
    private ActivityController<MoodoMarble> game;
    private String token;

    static <T> T await(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        throw new AssertionError("timed out; game got " + GameSide.calls);
    }

    static String awaitCall(String prefix) {
        return await(() -> {
            synchronized (GameSide.calls) {
                for (String call : GameSide.calls) {
                    if (call.startsWith(prefix)) {
                        GameSide.calls.remove(call);
                        return call;
                    }
                }
            }
            return null;
        });
    }

    private static JSONObject body(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The platform hands the app a new FCM token; then the game signs in. */
    @Before
    public void start() {
        server = PlatformServer.start();
        GameSide.reset();
        game = Robolectric.buildActivity(MoodoMarble.class).setup();
        token = "fcm-" + UUID.randomUUID();
        Robolectric.buildService(CustomFcmListenerService.class, new Intent(FirebaseMessagingService.NEW_TOKEN).putExtra("token", token))
                .create().startCommand(0, 1);
        await(() -> token.equals(RuntimeEnvironment.getApplication().getSharedPreferences("FcmRefreshedToken", 0).getString("fcmRegistrationId", null)));
        signIn();
    }

    private void signIn() {
        N2ZalvovanSSession.JcreateSession();
        await(() -> SessionImpl.getInstance().getStatus().compare(SessionStatus.INITIALIZED) >= 0);
        N2ZalvovanSSession.JSignIn();
        assertTrue(awaitCall("nativeSignIn(").startsWith("nativeSignIn(true"));
    }

    private JSONObject registration() {
        return await(() -> {
            for (PlatformServer.Request request : server.received("/push/v3.1/devices")) {
                JSONObject info = body(request.body).optJSONObject("pushInformation");
                if (token.equals(info.optString("pushRegistrationID"))) {
                    return info;
                }
            }
            return null;
        });
    }

    /** The stored log with that id, detail and I_LogDes value, or null. */
    static JSONObject log(int id, int detail, String key, Object value) {
        synchronized (LogArea.LOGS) {
            for (JSONObject log : LogArea.LOGS) {
                JSONObject des = log.optJSONObject("I_LogDes");
                if (log.optInt("I_LogId") == id && log.optInt("I_LogDetailId") == detail && des != null && String.valueOf(value).equals(String.valueOf(des.opt(key)))) {
                    return log;
                }
            }
        }
        return null;
    }

    @Test
    public void signInRegistersTheDeviceOnce() throws Exception {
        JSONObject info = registration();
        assertEquals(SessionImpl.getInstance().getPlayerID(), info.getString("userKey"));
        assertEquals("U", info.getString("operateType"));
        assertEquals(1000110, info.getInt("pushAllowFlag"));
        assertEquals("richwars", info.getString("serviceCode"));

        int devices = server.received("/push/v3.1/devices").size();
        int allows = server.received("/push/v1/push/allow").size();
        signIn();
        await(() -> server.received("/push/v1/push/allow").size() > allows);
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(devices, server.received("/push/v3.1/devices").size());
    }

    @Test
    public void allowFlagsRoundTrip() throws Exception {
        registration();
        N2ZalvovanSPush.JsetAllowPushNotification(true, false, true);
        assertTrue(awaitCall("nativeSetAllowPushNotification(").startsWith("nativeSetAllowPushNotification(true,"));
        N2ZalvovanSPush.JgetAllowPushNotification();
        assertTrue(awaitCall("nativeGetAllowPushNotification(").startsWith("nativeGetAllowPushNotification(true,true,false,true,"));

        List<Push.WorldAllowPushNotification> worlds = new ArrayList<>();
        worlds.add(new Push.WorldAllowPushNotification("w1", Push.AllowPushNotification.ON, Push.AllowPushNotification.OFF, Push.AllowPushNotification.NONE));
        List<Object> got = new ArrayList<>();
        Push.setWorldsAllowPushNotification(worlds, result -> got.add(result));
        await(() -> got.size() == 1);
        assertTrue(((com.zalvovan.Result) got.get(0)).isSuccess());
        Push.getWorldsAllowPushNotification((result, list) -> got.add(list));
        List<?> list = (List<?>) await(() -> got.size() == 2 ? got.get(1) : null);
        Push.WorldAllowPushNotification w1 = (Push.WorldAllowPushNotification) list.get(0);
        assertEquals("w1", w1.getWorldID());
        assertEquals(Push.AllowPushNotification.ON, w1.getNotice());
        assertEquals(Push.AllowPushNotification.OFF, w1.getGame());
        assertEquals(Push.AllowPushNotification.ON, w1.getNightNotice());

        Configuration.setUsePush(false);
        try {
            N2ZalvovanSPush.JsetAllowPushNotification(true, true, true);
            String call = awaitCall("nativeSetAllowPushNotification(");
            assertTrue(call, call.startsWith("nativeSetAllowPushNotification(false,") && call.contains("196611"));
        } finally {
            Configuration.setUsePush(true);
        }
    }

    @Test
    public void sendPushToPlayers() throws Exception {
        registration();
        N2ZalvovanSPush.JsendPushNotification("Come back!", "[\"p1\", \"p2\"]");
        assertTrue(awaitCall("nativeSendPushNotification(").startsWith("nativeSendPushNotification(true,"));
        List<PlatformServer.Request> sent = server.received("/push/v2/messages/ingame");
        JSONObject message = body(sent.get(sent.size() - 1).body);
        assertEquals("Come back!", message.getJSONObject("payload").getString("alert"));
        assertEquals("[\"p1\",\"p2\"]", message.getJSONArray("targetUserList").toString());
        await(() -> log(103, 2, "ReceiverId", "p1"));
        await(() -> log(103, 2, "ReceiverId", "p2"));

        com.zalvovan.N2.ZalvovanS.NMPush.sendPushNotification(0, "p3", "Hi");
        assertTrue(awaitCall("nativeSendPushNotification(").startsWith("nativeSendPushNotification(true,"));
    }

    private static Intent push(String title, String alert, String custom) {
        return new Intent(FirebaseMessagingService.MESSAGING_EVENT).putExtra("title", title).putExtra("alert", alert)
                .putExtra("pushId", "4242").putExtra("notificationID", "12").putExtra("custom", custom);
    }

    @Test
    public void remotePushIsShownWhileAwayAndTapCarriesRunParam() throws Exception {
        game.pause().stop();
        ShadowNotificationManager notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        Robolectric.buildService(CustomFcmListenerService.class, push("Raid%20alert", "Base+under+attack", "stage%3D3"))
                .create().startCommand(0, 1);
        Notification shown = await(() -> notifications.getNotification(0));
        assertEquals("Raid alert", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Base under attack", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MoodoMarble.class.getName(), tap.getComponent().getClassName());
        assertEquals("stage=3", tap.getStringExtra("RunParam"));
        assertEquals(12, shadowOf(shown.contentIntent).getRequestCode());
        assertTrue(notifications.getNotification(200000000) != null);
        assertEquals(3, await(() -> log(103, 3, "SenderId", 4242)).getJSONObject("I_LogDes").getInt("PushType"));
    }

    @Test
    public void remotePushWhileGameIsActiveShowsNothing() {
        CustomFcmListenerService service = Robolectric.buildService(CustomFcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage(push("t", "a", null).getExtras()));
        ShadowLooper.idleMainLooper();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).size());
    }
}
