package com.zalvovan.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalvovan.Session;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.TransferManager;
import com.zalvovan.log.impl.CommonLogManager;
import com.zalvovan.log.impl.LogDataManager;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.richwars.GameSide;
import com.zalvovan.richwars.MoodoMarble;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import kr.co.seltetro.utils.netmarbles.N2ZalvovanSCommonLog;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSSession;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSUtil;
import stubserver.LogArea;
import stubserver.PlatformServer;

/** The log jobs from the start: the game plays the bridge, the logs arrive at the log server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = { GameSide.Moodo.class, GameSide.GatewayNatives.class, GameSide.DeviceNatives.class,
        GameSide.TrackerNatives.class, GameSide.SdkNatives.class, GameSide.IapNatives.class,
        GameSide.PlatformNatives.class, LogTest.CommonLogNatives.class })
public class LogTest {
    @Implements(N2ZalvovanSCommonLog.class)
    public static class CommonLogNatives {
        @Implementation
        protected static void nativeCommonLogEventListener() {
            GameSide.record("nativeCommonLogEventListener");
        }

        @Implementation
        protected static void nativeCommonLogElementListener(String elements, int length) {
            GameSide.record("nativeCommonLogElementListener(" + elements + "," + length + ")");
        }
    }

    private final com.zalvovan.log.impl.LogManager kit = com.zalvovan.log.impl.LogManager.getInstance();
    private final String mark = "m" + System.nanoTime();
    private PlatformServer server;

    /** Polls until the value is non-null and not false, idling the main looper (and moving the clock by step seconds). */
    static <T> T await(long step, Supplier<T> condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(step, TimeUnit.SECONDS);
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The stored entries with this id whose I_LogDes holds field = value. */
    static List<JSONObject> stored(int id, int detail, String field, String value) {
        List<JSONObject> list = new ArrayList<>();
        synchronized (LogArea.LOGS) {
            for (JSONObject log : LogArea.LOGS) {
                JSONObject des = log.optJSONObject("I_LogDes");
                if (log.optInt("I_LogId") == id && log.optInt("I_LogDetailId") == detail
                        && (field == null || des != null && value.equals(des.optString(field)))) {
                    list.add(log);
                }
            }
        }
        return list;
    }

    /** The last stored entry with this id whose I_LogDes holds field = value, or null. */
    static JSONObject log(int id, int detail, String field, String value) {
        List<JSONObject> list = stored(id, detail, field, value);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The requests on a path whose body holds the text. */
    List<String> bodies(String path, String text) {
        List<String> list = new ArrayList<>();
        for (PlatformServer.Request request : server.received(path)) {
            if (request.body.contains(text)) {
                list.add(request.body);
            }
        }
        return list;
    }

    @Before
    public void setUp() {
        GameSide.reset();
        LogArea.ANSWERS.clear();
        server = PlatformServer.start();
        Robolectric.buildActivity(MoodoMarble.class).setup();
        N2ZalvovanSSession.JcreateSession();
        await(0, () -> SessionImpl.getInstance().getUrl("secureLogUrl") != null);
    }

    @After
    public void tearDown() {
        LogArea.ANSWERS.clear();
        LogArea.scope = null;
    }

    /** Signs in with the Log kit as at the program's start (INIT), so the first sign-in's steps run; waits for its log. */
    void signIn() {
        int signIns = stored(1, 2, null, null).size();
        kit.changeGameLogState(0);
        kit.changePlatformLogState(0);
        N2ZalvovanSSession.JSignIn();
        await(0, () -> kit.getGameLogState() == 2 && kit.getPlatformLogState() == 2 && stored(1, 2, null, null).size() > signIns);
    }

    @Test
    public void gameLogReachesTheServerThroughTheLogKit() {
        Context context = RuntimeEnvironment.getApplication();
        int count = LogDataManager.getLogCount(context).get("gameLogCount");

        N2ZalvovanSUtil.JnetmarbleSLog(9, 1, "pc7", "{\"mark\":\"" + mark + "\",\"gold\":5}");

        JSONObject log = await(0, () -> log(9, 1, "mark", mark));
        assertEquals(1, stored(9, 1, "mark", mark).size());
        assertEquals(1, bodies("/securelog/", mark).size());
        assertEquals("pc7", log.optString("I_PCSeq"));
        assertEquals(5, log.optJSONObject("I_LogDes").optInt("gold"));
        assertEquals("richwars", log.optString("I_GameCode"));
        assertEquals(SessionImpl.getInstance().getPlayerID(), log.optString("I_PID"));
        assertEquals(count + 1, (int) LogDataManager.getLogCount(context).get("gameLogCount"));
    }

    @Test
    public void platformLogsOfTheSessionArriveWithTheirIds() {
        signIn();
        String world = "W" + System.nanoTime() % 100000000;
        Session.getInstance().setWorld(world);
        await(0, () -> log(1, 20, "WorldId", world.toLowerCase()));
        Session.getInstance().removeWorld();
        await(0, () -> log(1, 21, "WorldId", world.toLowerCase()));
        assertEquals("netmarbles", log(1, 2, "ChannelCode", "100").optString("I_GameCode"));
        await(0, () -> log(6, 1, "kitName", "Log") != null && log(7, 1, "packageName", "com.zalvovan.richwars") != null);
        assertTrue(log(3, 1, "GameCode", "richwars").optJSONObject("I_LogDes").has("gameLogCount"));
    }

    @Test
    public void gameStartLogCarriesTheCountsAndClearsThem() {
        Context context = RuntimeEnvironment.getApplication();
        N2ZalvovanSUtil.JnetmarbleSLog(9, 5, "0", "{\"mark\":\"" + mark + "\"}");
        await(0, () -> log(9, 5, "mark", mark));
        int games = LogDataManager.getLogCount(context).get("gameLogCount");
        int starts = stored(3, 1, null, null).size();

        ZalvovanLog.gameStart();

        await(0, () -> stored(3, 1, null, null).size() > starts);
        assertEquals(games, log(3, 1, null, null).optJSONObject("I_LogDes").optInt("gameLogCount"));
        assertEquals(0, (int) LogDataManager.getLogCount(context).get("gameLogCount"));
    }

    @Test
    public void failedLogIsQueuedAndResentWithItsRetryCount() {
        signIn();
        LogArea.scope = mark;
        LogArea.ANSWERS.addAll(List.of(LogArea.RETRY, LogArea.EMPTY, LogArea.NO_NETWORK, LogArea.NO_NETWORK));

        N2ZalvovanSUtil.JnetmarbleSLog(1, 2, "0", "{\"mark\":\"" + mark + "\"}");

        JSONObject log = await(5, () -> log(1, 2, "mark", mark));
        assertEquals("unavailableNetwork", log.optString("I_RetryReason"));
        assertTrue(log.optInt("I_RetryCount") >= 3);
        List<String> sent = bodies("/securelog/", mark);
        assertFalse(sent.get(0).contains("I_RetryCount"));
        assertTrue(sent.get(1).contains("\"I_RetryReason\":\"responseRetry\""));
        assertTrue(sent.get(2).contains("\"I_RetryReason\":\"responseNull\""));
    }

    @Test
    public void withoutTheLogKitTheFallbackSendsAndResendsFromItsQueue() {
        Map<String, ITransfer> map = ReflectionHelpers.getField(TransferManager.getInstance(), "transferMap");
        ITransfer logKit = map.remove("Log");
        try {
            LogArea.scope = mark;
            LogArea.ANSWERS.add(LogArea.RETRY);
            N2ZalvovanSUtil.JnetmarbleSLog(9, 3, "0", "{\"mark\":\"" + mark + "\"}");
            await(0, () -> !bodies("/log", mark).isEmpty());
            assertNull(log(9, 3, "mark", mark));

            ReflectionHelpers.<TimerTask>getField(LogManager.getInstance(), "task").run();

            JSONObject log = await(0, () -> log(9, 3, "mark", mark));
            assertEquals(1, log.optInt("I_RetryCount"));
            assertEquals("responseRetry", log.optString("I_RetryReason"));
            assertEquals("richwars", log.optString("I_GameCode"));
            assertEquals(SessionImpl.getInstance().getPlayerID(), log.optString("I_PID"));
            assertTrue(bodies("/securelog/", mark).isEmpty());
        } finally {
            map.put("Log", logKit);
        }
    }

    @Test
    public void afterSignInLogsGoSlimUnderTheContextKeyTheServerConfirmed() throws Exception {
        signIn();
        String key = CommonLogManager.getInstance().getGameLogContextKey();
        assertFalse(bodies("/context/logcontext", key).isEmpty());

        N2ZalvovanSUtil.JnetmarbleSLog(9, 4, "0", "{\"mark\":\"" + mark + "d\"}");
        N2ZalvovanSUtil.JnetmarbleSLog(1, 2, "0", "{\"mark\":\"" + mark + "o\"}");

        JSONObject log = await(0, () -> log(1, 2, "mark", mark + "o") == null ? null : log(9, 4, "mark", mark + "d"));
        JSONObject slim = new JSONObject(bodies("/securelog/", mark + "d").get(0).substring(5));
        assertEquals(key, slim.getString("I_NMLogContextKey"));
        assertFalse(slim.getJSONArray("I_LogDes").getJSONObject(0).has("I_PID"));
        assertEquals(SessionImpl.getInstance().getPlayerID(), log.optString("I_PID"));
        JSONObject origin = new JSONObject(bodies("/securelog/", mark + "o").get(0).substring(5));
        assertFalse(origin.has("I_NMLogContextKey"));
        assertTrue(origin.getJSONArray("I_LogDes").getJSONObject(0).has("I_PID"));
    }

    @Test
    public void commonLogListenerAndElementsReachTheGame() {
        signIn();
        N2ZalvovanSCommonLog.JcommonLogSetEventListener();
        ShadowLooper.idleMainLooper();
        String world = "W" + System.nanoTime() % 100000000;

        Session.getInstance().setWorld(world);

        await(0, () -> GameSide.called("nativeCommonLogEventListener"));
        N2ZalvovanSCommonLog.JcommonLogGetElements();
        String elements = await(0, () -> {
            synchronized (GameSide.calls) {
                for (String call : GameSide.calls) {
                    if (call.startsWith("nativeCommonLogElementListener(")) {
                        return call;
                    }
                }
            }
            return null;
        });
        assertTrue(elements.contains("\"I_World\":\"" + world.toLowerCase() + "\""));
    }
}
