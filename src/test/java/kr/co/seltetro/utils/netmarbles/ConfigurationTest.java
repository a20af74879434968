package kr.co.seltetro.utils.netmarbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.zalvovan.N2.ZalvovanS.NMConfig;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.richwars.GameSide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;
import java.util.Locale;

/** The game's SDK settings through N2ZalvovanSConfiguration, and the rules createSession checks them by. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = { GameSide.Moodo.class, GameSide.GatewayNatives.class, GameSide.DeviceNatives.class,
        GameSide.TrackerNatives.class, GameSide.SdkNatives.class, GameSide.IapNatives.class,
        GameSide.PlatformNatives.class, SessionGame.Natives.class, ConfigurationTest.ConfigNatives.class })
public class ConfigurationTest {
    @Implements(N2ZalvovanSConfiguration.class)
    public static class ConfigNatives {
        @Implementation protected static void nativeGetSDKVersion(String v, int len) { GameSide.record("nativeGetSDKVersion(" + v + ")"); }
        @Implementation protected static void nativeGetGameCode(String v, int len) { GameSide.record("nativeGetGameCode(" + v + ")"); }
        @Implementation protected static void nativeGetGMC2Url(String v, int len) { GameSide.record("nativeGetGMC2Url(" + v + ")"); }
        @Implementation protected static void nativeGetHttpTimeOutSec(int v) { GameSide.record("nativeGetHttpTimeOutSec(" + v + ")"); }
        @Implementation protected static void nativeGetMarket(String v, int len) { GameSide.record("nativeGetMarket(" + v + ")"); }
        @Implementation protected static void nativeGetUseFixedPlayerID(boolean v) { GameSide.record("nativeGetUseFixedPlayerID(" + v + ")"); }
        @Implementation protected static void nativeGetUseLog(boolean v) { GameSide.record("nativeGetUseLog(" + v + ")"); }
        @Implementation protected static void nativeGetUsePush(boolean v) { GameSide.record("nativeGetUsePush(" + v + ")"); }
        @Implementation protected static void nativeGetZone(String v, int len) { GameSide.record("nativeGetZone(" + v + ")"); }
        @Implementation protected static void nativeGetLanguage(String v, int len) { GameSide.record("nativeGetLanguage(" + v + ")"); }
        @Implementation protected static void nativeGetCustomLanguage(String v, int len) { GameSide.record("nativeGetCustomLanguage(" + v + ")"); }
    }

    private Locale locale;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        SessionGame.start();
    }

    /** Puts back the app's own settings (nmconfiguration.xml) and locale for the tests that follow. */
    @After
    public void tearDown() {
        N2ZalvovanSConfiguration.JsetGameCode(null);
        N2ZalvovanSConfiguration.JsetGMC2Url(null);
        N2ZalvovanSConfiguration.JsetHttpTimeOutSec(15);
        N2ZalvovanSConfiguration.JsetMarket("googleplay");
        N2ZalvovanSConfiguration.JsetUseFixedPlayerID(false);
        N2ZalvovanSConfiguration.JsetUseLog(true);
        N2ZalvovanSConfiguration.JsetUsePush(true);
        N2ZalvovanSConfiguration.JsetZone("dev");
        N2ZalvovanSConfiguration.JsetCustomLanguage("");
        Locale.setDefault(locale);
    }

    @Test
    public void eachSettingComesBackToTheGame() {
        N2ZalvovanSConfiguration.JsetGameCode("richwars2");
        N2ZalvovanSConfiguration.JsetGMC2Url("http://127.0.0.1:18090/gmc2?v=2");
        N2ZalvovanSConfiguration.JsetHttpTimeOutSec(30);
        N2ZalvovanSConfiguration.JsetMarket("onestore");
        N2ZalvovanSConfiguration.JsetUseFixedPlayerID(true);
        N2ZalvovanSConfiguration.JsetUseLog(false);
        N2ZalvovanSConfiguration.JsetUsePush(false);
        N2ZalvovanSConfiguration.JsetZone("real");
        N2ZalvovanSConfiguration.JsetCustomLanguage("vi-vn");
        N2ZalvovanSConfiguration.JgetGameCode();
        N2ZalvovanSConfiguration.JgetGMC2Url();
        N2ZalvovanSConfiguration.JgetHttpTimeOutSec();
        N2ZalvovanSConfiguration.JgetMarket();
        N2ZalvovanSConfiguration.JgetUseFixedPlayerID();
        N2ZalvovanSConfiguration.JgetUseLog();
        N2ZalvovanSConfiguration.JgetUsePush();
        N2ZalvovanSConfiguration.JgetZone();
        N2ZalvovanSConfiguration.JgetCustomLanguage();
        N2ZalvovanSConfiguration.JgetLanguage();
        N2ZalvovanSConfiguration.JgetSDKVersion();
        SessionGame.await("nativeGetSDKVersion(4.3.2.1)");
        assertEquals(Arrays.asList("nativeGetGameCode(richwars2)", "nativeGetGMC2Url(http://127.0.0.1:18090/gmc2?v=2)",
                "nativeGetHttpTimeOutSec(30)", "nativeGetMarket(onestore)", "nativeGetUseFixedPlayerID(true)",
                "nativeGetUseLog(false)", "nativeGetUsePush(false)", "nativeGetZone(real)", "nativeGetCustomLanguage(vi-vn)",
                "nativeGetLanguage(vi-vn)"), GameSide.calls.subList(GameSide.calls.size() - 10, GameSide.calls.size()));
        assertEquals(new Locale("vi", "VN"), Locale.getDefault());
    }

    @Test
    public void gameLanguagesMapToTheSdkAndItsWebPages() {
        N2ZalvovanSConfiguration.JsetLanguage("tr_TR");
        N2ZalvovanSConfiguration.JgetLanguage();
        assertEquals("tr-tr", SessionGame.value("nativeGetLanguage"));
        assertEquals("tr", NMConfig.getLanguage());
        assertEquals(new Locale("tr", "TR"), Locale.getDefault());
        N2ZalvovanSConfiguration.JsetLanguage("ar_EG");
        assertEquals("ar", NMConfig.getLanguage());
        N2ZalvovanSConfiguration.JsetLanguage("ko_KR");
        assertEquals("ko-kr", NMConfig.getLanguage());
    }

    @Test
    public void sessionIsRefusedAWrongZoneOrAMissingPermission() {
        ConfigurationImpl configuration = ConfigurationImpl.getInstance();
        assertTrue(configuration.checkConfiguration());
        N2ZalvovanSConfiguration.JsetZone("moon");
        assertFalse(configuration.checkConfiguration());
        N2ZalvovanSConfiguration.JsetZone("alpha");
        assertTrue(configuration.checkConfiguration());

        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.requestedPermissions[Arrays.asList(info.requestedPermissions).indexOf("android.permission.WAKE_LOCK")] = "none";
        assertFalse(configuration.checkConfiguration());
    }
}
