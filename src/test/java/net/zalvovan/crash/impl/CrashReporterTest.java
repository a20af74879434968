package net.zalvovan.crash.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.richwars.GameSide;
import com.zalvovan.richwars.MoodoMarble;

import net.zalvovan.crash.CrashReportConfig;
import net.zalvovan.crash.CrashReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import kr.co.seltetro.utils.netmarbles.N2ZalvovanSConfiguration;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSPush;
import stubserver.CrashArea;
import stubserver.PlatformServer;

/** The crash reporter as MoodoMarble starts it, against the report server's stand-in (stubserver.CrashArea). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = { GameSide.Moodo.class, GameSide.GatewayNatives.class, GameSide.DeviceNatives.class,
        GameSide.TrackerNatives.class, GameSide.SdkNatives.class, GameSide.IapNatives.class,
        GameSide.PlatformNatives.class })
public class CrashReporterTest {
    /** The handler that was the default before the crash reporter's, and what it was handed. */
    private static final List<Throwable> passedOn = new ArrayList<>();
    private static final Thread.UncaughtExceptionHandler platformHandler = (thread, e) -> passedOn.add(e);

    private final PlatformServer server = PlatformServer.start();
    private final Context app = RuntimeEnvironment.getApplication();
    private final Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
    private ActivityController<MoodoMarble> game;

    /** Waits up to 20 s; counts rounds, as this class is instrumented and its clock is Robolectric's. */
    static <T> T await(Supplier<T> condition) {
        for (int round = 0; round < 400; round++) {
            ShadowLooper.idleMainLooper();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        throw new AssertionError("timed out");
    }

    private static Object field(Object target, String name, Object value, boolean write) throws Exception {
        Field field = (target instanceof Class ? (Class<?>) target : target.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        if (write) {
            field.set(target instanceof Class ? null : target, value);
        }
        return field.get(target instanceof Class ? null : target);
    }

    /** The game's process ends (its activity goes away); the next start is a new process. */
    private void end() throws Exception {
        if (game != null) {
            game.pause().stop().destroy();
        }
        CrashReportImpl impl = CrashReportImpl.getInstance();
        field(impl, "starting", false, true);
        field(impl, "initialized", false, true);
        field(impl, "userKey", "", true);
        field(impl, "exceptionHandler", null, true);
        for (String name : new String[] { "authPrefs", "crashPrefs", "gmcPrefs", "latencyUrl", "appLoadUrl", "reportUrl" }) {
            field(CrashCoreComponent.class, name, name.endsWith("Url") ? "" : null, true);
        }
        field(CrashReportPreferences.getInstance(), "prefs", null, true);
        // a new process: the platform configuration holds no GMC2 address until the game sets it
        ConfigurationImpl config = ConfigurationImpl.getInstance();
        field(config, "gmc2Url", null, true);
        field(field(config, "topPriorityConfiguration", null, false), "gmc2Url", null, true);
        CrashLogger.setEnabled(false);
        Thread.setDefaultUncaughtExceptionHandler(platformHandler);
    }

    /**
     * Starts the game at the real time (as the user the game set first, if any), then the game sets its GMC2 address,
     * and waits for the crash reporter.
     */
    private void start(String userKey) {
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        if (userKey != null) {
            CrashReporter.setUserKey(userKey);
        }
        game = Robolectric.buildActivity(MoodoMarble.class).setup();
        N2ZalvovanSConfiguration.JsetGMC2Url(server.gmc2Url());
        await(() -> CrashReportImpl.getInstance().isInitialized());
    }

    @Before
    public void setUp() throws Exception {
        end();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() throws Exception {
        end();
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
    }

    /** The JSON bodies of userKey received on path (of this type, unless null). */
    private List<JSONObject> sent(String path, String userKey, String type) {
        List<JSONObject> list = new ArrayList<>();
        for (PlatformServer.Request request : server.received(path)) {
            try {
                JSONObject json = new JSONObject(request.body);
                if (userKey.equals(json.optString("userKey")) && (type == null || type.equals(json.optString("type")))) {
                    list.add(json);
                }
            } catch (JSONException e) {
                // not JSON
            }
        }
        return list;
    }

    private JSONObject report(String userKey, String type, String detail) {
        return await(() -> sent("/crash/report", userKey, type).stream().filter(r -> r.optString("exceptionDetail").contains(detail)).findFirst().orElse(null));
    }

    private long beats(String userKey) {
        return CrashArea.datagrams().stream().filter(d -> d.startsWith("[\"richwars\",\"android\",\"" + userKey + "\"")).count();
    }

    private File nmscrash(String dir) {
        return new File(app.getFilesDir(), "nmscrash/" + dir);
    }

    /** Waits until the reporter took in the server's answer to its app-load ping. */
    private void answered(String userKey) throws Exception {
        await(() -> !sent("/crash/appload", userKey, null).isEmpty());
        LogHandler logHandler = (LogHandler) field(CrashReportImpl.getInstance(), "logHandler", null, false);
        AtomicBoolean logging = (AtomicBoolean) field(logHandler, "loggingEnabled", null, false);
        await(() -> logHandler.isRetryStopped() || !logging.get());
    }

    @Test
    public void startPingsTheServerAndBeats() {
        start("st1");
        assertTrue(nmscrash("dump_current").isDirectory() && nmscrash("console_last").isDirectory());
        JSONObject ping = await(() -> sent("/crash/appload", "st1", null).stream().findFirst().orElse(null));
        assertEquals("richwars/com.zalvovan.richwars/KR", ping.optString("gameCd") + "/" + ping.optString("packageName") + "/" + ping.optString("geoLocation"));
        assertEquals(1, nmscrash("load").list().length);
        await(() -> beats("st1") >= 2);
        assertFalse(CrashReporter.didCrashOnLastLoad());

        // another screen comes up and goes: the screen left behind stops, or is destroyed, after the next one resumed
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class);
        game.pause();
        other.setup();
        game.stop();
        long before = beats("st1");
        await(() -> beats("st1") > before);
        other.pause();
        game.start().resume();
        other.stop().destroy();
        long back = beats("st1");
        await(() -> beats("st1") > back);
    }

    /** java.net is closed to reflection on this JDK, so the socket factory can't be installed. */
    @Test
    public void networkMonitoringStaysOffWhenItsSocketFactoryCannotBeInstalled() throws Exception {
        start("nm1");
        CrashReportImpl impl = CrashReportImpl.getInstance();
        NetworkMonitoringComponent monitoring = new NetworkMonitoringComponent(app,
                (CrashCoreComponent) field(impl, "core", null, false), (LogHandler) field(impl, "logHandler", null, false));
        monitoring.enable();
        assertFalse(monitoring.isEnabled());
    }

    @Test
    public void javaCrashIsWrittenAndSentAtNextStart() throws Exception {
        start("jc1");
        AtomicBoolean told = new AtomicBoolean();
        CrashReporter.setOnCrashListener(() -> told.set(true));
        CrashReporter.leaveBreadcrumb("entered battle");
        Thread battle = new Thread(() -> {
            throw new IllegalStateException("boom in battle");
        });
        battle.start();
        battle.join();
        assertTrue(told.get());
        assertEquals("boom in battle", passedOn.get(passedOn.size() - 1).getMessage());
        assertEquals(1, nmscrash("dump_current").list().length);
        assertTrue(new File(nmscrash("dump_last"), "lastCrash.stacktrace").isFile());
        assertTrue(sent("/crash/report", "jc1", "1").isEmpty());

        end();
        start(null);
        assertTrue(CrashReporter.didCrashOnLastLoad());
        JSONObject report = report("jc1", "1", "boom in battle");
        assertEquals("java.lang.IllegalStateException", report.getString("exceptionName"));
        String crumbs = report.getJSONArray("breadcrumbs").toString();
        assertTrue(crumbs, crumbs.contains("entered battle") && crumbs.contains("{\"content\":\"CRASH\""));
        await(() -> nmscrash("dump_current").list().length == 0);
    }

    @Test
    public void pendingDumpsAreKeptUntilTheServerAnswersAndRefusedOnesDeleted() throws Exception {
        start("pd1");
        String[] dumps = { "{\"userKey\":\"pd1\",\"type\":\"1\",\"tag\":\"oldest\"}", "{\"userKey\":\"pd1\",\"type\":\"1\",\"tag\":\"older\"}",
                "{broken", "STACK_TRACE=java.lang.IllegalArgumentException\\: legacy\\n\\tat a.B.c(B.java\\:1)\nAPP_VERSION_NAME=0.9\n",
                "{\"userKey\":\"pd1\",\"type\":\"1\",\"tag\":\"newest\"}" };
        for (int i = 0; i < dumps.length; i++) {
            Files.writeString(new File(nmscrash("dump_current"), (i + 1) + ".stacktrace").toPath(), dumps[i]);
        }
        // the settings kept from this run name a report server that is gone at the next start
        app.getSharedPreferences("ZalvovanS.CrashReport.GMC2", Context.MODE_PRIVATE).edit().putString("crashreportreal",
                "[{\"key\":\"domain\",\"value\":\"http://127.0.0.1:18099\"},{\"key\":\"report_url\",\"value\":\"/crash/report\"}]").commit();
        int asked = server.received("/gmc2").size();
        end();
        start(null);
        await(() -> server.received("/gmc2").size() > asked);
        Thread.sleep(500);
        String[] kept = nmscrash("dump_current").list();
        Arrays.sort(kept);
        assertEquals("[3.stacktrace, 4.stacktrace, 5.stacktrace]", Arrays.toString(kept));

        end();
        start(null);
        await(() -> nmscrash("dump_current").list().length == 0);
        assertTrue(server.received("/crash/report").stream().anyMatch(r -> r.body.equals("{broken")));
        JSONObject legacy = report("pd1", "1", "legacy");
        assertEquals("java.lang.IllegalArgumentException 0.9", legacy.getString("exceptionName") + " " + legacy.getString("version"));
        List<JSONObject> sent = sent("/crash/report", "pd1", "1");
        assertEquals(2, sent.size());
        assertTrue(sent.stream().anyMatch(r -> "newest".equals(r.optString("tag"))));
    }

    @Test
    public void handledExceptionIsSentAtOnceUnlessRepeated() throws Exception {
        start("he1");
        CrashReporter.logHandledException(new IllegalStateException("shop closed"));
        CrashReporter.logHandledException(new IllegalStateException("shop closed"));
        CrashReporter.logHandledException(new RuntimeException());
        CrashReporter.logHandledException(new IllegalArgumentException("bad item"));
        JSONObject report = report("he1", "2", "shop closed");
        assertEquals("java.lang.IllegalStateException", report.getString("exceptionName"));
        assertEquals(app.getFilesDir().getTotalSpace() + "/" + Runtime.getRuntime().maxMemory(), report.getString("disktotal") + "/" + report.getString("memMaxVm"));
        report("he1", "2", "bad item");
        Thread.sleep(300);
        assertEquals(2, sent("/crash/report", "he1", "2").size());
    }

    @Test
    public void breadcrumbIsStoredAndRidesOnTheNextReport() throws Exception {
        start("bc1");
        CrashReporter.leaveBreadcrumb("opened shop");
        String[] files = nmscrash("bc_current").list();
        Arrays.sort(files);
        String stored = Files.readString(new File(nmscrash("bc_current"), files[files.length - 1]).toPath());
        assertEquals("opened shop", new JSONObject(stored).getString("content"));
        CrashReporter.logHandledException(new IllegalStateException("bought sword"));
        JSONObject report = report("bc1", "2", "bought sword");
        assertEquals(files[0].split("\\.")[0], report.getString("sessionId"));
        JSONArray crumbs = report.getJSONArray("breadcrumbs");
        assertEquals("SESSION_START opened shop", crumbs.getJSONObject(0).getString("content") + " " + crumbs.getJSONObject(1).getString("content"));
    }

    @Test
    public void customAndPlatformLogsAreSent() throws Exception {
        start("cl1");
        answered("cl1");
        CrashReporter.reportCustomLog("gacha_fail", "pool empty");
        CrashReporter.reportPlatformLog("signIn", "ZalvovanS", -1002, "token expired");
        N2ZalvovanSPush.JsendPushNotification("", "[\"p1\"]");
        assertEquals("gacha_fail", report("cl1", "7", "pool empty").getString("exceptionName"));
        JSONObject platform = report("cl1", "8", "token expired");
        assertEquals("signIn ZalvovanS -1002", platform.getString("platformErrorApiName") + " " + platform.getString("platformErrorLocation") + " " + platform.getInt("platformErrorCode"));
        assertFalse(platform.getString("platformVersion").isEmpty());
        JSONObject push = report("cl1", "8", "message is null");
        assertEquals("sendPushNotification -109100", push.getString("platformErrorApiName") + " " + push.getInt("platformErrorCode"));
    }

    @Test
    public void networkRequestsGoOutInBatches() throws Exception {
        start("nl1");
        CrashReporter.logNetworkRequest("POST", new URL("https://shop.example.test/buy?item=3"), 240, 512, 128, 200, null);
        JSONArray log = await(() -> sent("/crash/latency", "nl1", null).stream().findFirst().orElse(null)).getJSONArray("logs").getJSONArray(0);
        Object[] expected = { "POST", "https", "shop.example.test", "/buy?item=3", 200, "", 240 };
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], log.get(i));
        }
        assertEquals("128/512", log.getLong(9) + "/" + log.getLong(10));
        // a log saved while a batch is on its way waits for a later one: let the answer come in
        AtomicBoolean sending = (AtomicBoolean) field(field(CrashReportImpl.getInstance(), "logHandler", null, false), "latencySending", null, false);
        await(() -> !sending.get());
        CrashReporter.logNetworkRequest("GET", new URL("http://shop.example.test/slow"), 30000, 1, 1, 200, null);
        assertEquals(0, nmscrash("network").list().length);
        CrashReporter.logNetworkRequest("GET", new URL("http://shop.example.test/list"), 0, 0, 0, 0, new SocketTimeoutException("late"));
        JSONArray failed = await(() -> sent("/crash/latency", "nl1", null).size() > 1 ? sent("/crash/latency", "nl1", null).get(1) : null).getJSONArray("logs").getJSONArray(0);
        assertEquals("/list 6", failed.getString(3) + " " + failed.getInt(4));
    }

    @Test
    public void userKeyReachesReportsAndHeartbeat() throws Exception {
        start("uk1");
        await(() -> beats("uk1") >= 2);
        CrashReporter.setUserKey("uk2");
        CrashReporter.logHandledException(new IllegalStateException("after key change"));
        report("uk2", "2", "after key change");
        game.pause();
        Thread.sleep(100);
        long beaten = beats("uk1");
        Thread.sleep(1500);
        assertEquals(beaten, beats("uk1"));
        game.resume();
        await(() -> beats("uk2") >= 1);
    }

    @Test
    public void consoleFileIsUploadedAtNextStart() throws Exception {
        CrashArea.reply("co1", "Console-Tracking", "file");
        start("co1");
        File console = await(() -> {
            File[] files = nmscrash("console_current").listFiles();
            return files.length == 1 ? files[0] : null;
        });
        game.pause();
        // a line as logcat (absent on this host) would have given it
        Files.writeString(console.toPath(), "I/Game( 123): stage 3 cleared\n", StandardOpenOption.APPEND);
        CrashReporter.setUserKey("co2");
        end();
        start(null);
        PlatformServer.Request upload = await(() -> server.received("/crash/console/richwars/android/co2").stream().findFirst().orElse(null));
        assertTrue(upload.body.contains("stage 3 cleared"));
        await(() -> nmscrash("console_current").list().length + nmscrash("console_last").list().length == 0);
    }

    @Test
    public void retryWhenNeverStopsLogs() throws Exception {
        CrashArea.reply("rw1", "Retry-When", "never");
        start("rw1");
        answered("rw1");
        CrashReporter.reportCustomLog("gacha_fail", "pool empty");
        CrashReporter.logNetworkRequest("GET", new URL("http://shop.example.test/list"), 100, 1, 1, 200, null);
        CrashReporter.logHandledException(new IllegalStateException("still handled"));
        report("rw1", "2", "still handled");
        assertTrue(sent("/crash/report", "rw1", "7").isEmpty());
        assertEquals(0, nmscrash("network").list().length);
    }

    @Test
    public void gettersAndUnityPluginReachTheSamePaths() throws Exception {
        start("gt1");
        assertEquals("v1.2.0", CrashReporter.getVersion());
        CrashReportConfig config = CrashReporter.getConfig();
        assertTrue(config.getNdkSupport() && config.getLogcatLogReporting());
        config.setNdkSupport(false);
        assertTrue(CrashReporter.getConfig().getNdkSupport());
        assertEquals("gt1", CrashReporter.getConfiguration(app).getUserKey());
        CrashReportUnityPlugin.setUserKey("gt2");
        assertEquals("gt2", CrashReporter.getConfiguration(app).getUserKey());
        CrashReportUnityPlugin.leaveBreadcrumb("unity crumb");
        CrashReportUnityPlugin._logHandledException("NullReferenceException", "obj missing", "at Game.Update ()");
        CrashReportUnityPlugin._logCrashException("IndexOutOfRangeException", "idx 9", "at Game.Draw ()");
        JSONObject handled = report("gt2", "5", "at Game.Update ()");
        assertEquals("NullReferenceException", handled.getString("exceptionName"));
        assertTrue(handled.getJSONArray("breadcrumbs").toString().contains("unity crumb"));
        report("gt2", "5", "at Game.Draw ()");
    }
}
