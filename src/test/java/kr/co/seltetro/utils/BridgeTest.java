package kr.co.seltetro.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kochava.base.Tracker;
import com.singular.sdk.Singular;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.zalvovan.richwars.GameSide;
import com.zalvovan.richwars.MoodoMarble;
import com.zalvovan.richwars.StartTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.seltetro.f3render.F3WebView;
import kr.co.seltetro.utils.n2singular.N2SingularNative;

import stubserver.PlatformServer;

/** The game's other bridge jobs (web views, invite URL, image cache, attribution, Gateway's own). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = { GameSide.Moodo.class, GameSide.GatewayNatives.class, GameSide.DeviceNatives.class,
        GameSide.TrackerNatives.class, GameSide.SdkNatives.class, GameSide.IapNatives.class,
        GameSide.PlatformNatives.class, BridgeTest.SingularNatives.class })
public class BridgeTest {
    @Implements(N2SingularNative.class)
    public static class SingularNatives {
        @Implementation
        protected static void nativeDDLHandler(String dl, int dlLen) {
            GameSide.record("nativeDDLHandler(" + dl + "," + dlLen + ")");
        }
    }

    @Before
    public void setUp() {
        GameSide.reset();
    }

    private static String clipboard(Context context) {
        ShadowLooper.idleMainLooper();
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void inGameWebViewShowsLoadsLinksAndCloses() {
        MoodoMarble activity = StartTest.start();
        Web.ShowWebView(3, 10, 20, 300, 200);
        Web.UpdateWebView(3, "https://example.org/event");
        Web.UpdateWebView(4, "https://example.org/none");
        ShadowLooper.idleMainLooper();
        Map<Integer, WebView> views = ReflectionHelpers.getStaticField(Web.class, "mWebView");
        WebView web = views.get(3);
        ViewGroup.MarginLayoutParams place = (ViewGroup.MarginLayoutParams) web.getLayoutParams();
        assertArrayEquals(new int[] { 10, 20, 300, 200 }, new int[] { place.leftMargin, place.topMargin, place.width, place.height });
        assertSame(activity.findViewById(android.R.id.content), web.getParent().getParent());
        assertEquals("https://example.org/event", shadowOf(web).getLastLoadedUrl());
        assertFalse(views.containsKey(4));

        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.org/next"));
        assertTrue(client.shouldOverrideUrlLoading(web, "COUPON1234://copy"));
        assertEquals("COUPON1234", clipboard(activity));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/shop?view_popup=true"));
        ShadowLooper.idleMainLooper();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/shop?view_popup=true", browser.getDataString());

        Web.CloseWebView(3);
        Web.UrlLink("market://details?id=com.zalvovan.richwars");
        ShadowLooper.idleMainLooper();
        assertNull(web.getParent());
        assertEquals("market://details?id=com.zalvovan.richwars", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void f3WebViewKeysLayoutNavigationAndRemoval() {
        F3WebView.purgeInstance();
        assertEquals(-1, F3WebView.sharedInstance().create());
        MoodoMarble activity = StartTest.start();
        F3WebView f3 = F3WebView.sharedInstance();
        int key = f3.create();
        f3.updateLayout(5, 6, 70, 80, key);
        f3.updateURL("https://example.org/board", key);
        ShadowLooper.idleMainLooper();
        SparseArray<WebView> views = ReflectionHelpers.getField(f3, "m_MapWebCtrl");
        WebView web = views.get(key);
        ViewGroup.MarginLayoutParams place = (ViewGroup.MarginLayoutParams) web.getLayoutParams();
        assertArrayEquals(new int[] { 5, 6, 70, 80 }, new int[] { place.leftMargin, place.topMargin, place.width, place.height });
        assertEquals("https://example.org/board", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("https://example.org/news");
        shadowOf(web).pushEntryToHistory("https://example.org/board");
        f3.touchBackwardButton(key);
        f3.touchForwardButton(key);
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(1, shadowOf(web).getGoForwardInvocations());

        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.org/next"));
        assertTrue(client.shouldOverrideUrlLoading(web, "GIFT77://copy"));
        assertEquals("GIFT77", clipboard(activity));

        f3.remove(key);
        ShadowLooper.idleMainLooper();
        assertNull(web.getParent());
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertEquals(key, f3.create());
    }

    @Test
    public void inviteUrlComesBackFromTheGameServer() throws Exception {
        StartTest.start();
        PlatformServer server = PlatformServer.start();
        Device.RequestInviteUrl("P77", "Kim Lee", server.url("/invite"));
        assertEquals("NativeRequestInviteUrl(nmrichwars://invite?pid=P77&name=Kim+Lee)", StartTest.await("NativeRequestInviteUrl("));

        GameSide.reset();
        Device.RequestInviteUrl("P77", "Kim Lee", "http://127.0.0.1:1/invite");
        assertEquals("NativeRequestInviteUrl(null)", StartTest.await("NativeRequestInviteUrl("));
    }

    @Test
    public void profileImageCacheKeepsTheLastWritePerKey() {
        StartTest.start();
        ReflectionHelpers.setStaticField(DbOpenHelper.class, "mHelper", null);
        MyDB.myDb_UpdateDb_Excute("https://img/1", new byte[] { 1, 2, 3 }, 3, 1, 100);
        MyDB.myDb_UpdateDb_Excute("https://img/1", new byte[] { 4, 5 }, 2, 2, 200);
        MyDB.myDb_UpdateDb_Excute("https://img/2", new byte[] { 9 }, 1, 1, 300);
        // A fresh helper has an empty memory map, so these reads come from profileimage.db.
        ReflectionHelpers.setStaticField(DbOpenHelper.class, "mHelper", null);
        assertArrayEquals(new byte[] { 4, 5 }, MyDB.getImagetoDB("https://img/1"));
        assertEquals(2, MyDB.getImgSizetoDB("https://img/1"));
        assertEquals(2, MyDB.getImgtypetoDB("https://img/1"));
        assertEquals(200, MyDB.getTimetoDB("https://img/1"));
        assertEquals(300, MyDB.getTimetoDB("https://img/2"));
        assertNull(MyDB.getImagetoDB("https://img/none"));
        assertEquals(0, MyDB.getTimetoDB("https://img/none"));
    }

    @Test
    public void attributionEventsReachTheirTrackers() {
        StartTest.start();
        Tune.events.clear();
        MobileAppTrackerManager.onRegistration("u1", "fb1", "gp1");
        MobileAppTrackerManager.onLogin("u2", "fb2", "gp2");
        MobileAppTrackerManager.onInvite("u2", "fb2", "gp2");
        MobileAppTrackerManager.onTutorialComplete("u2", "fb2", "gp2");
        MobileAppTrackerManager.onLevelAchieved(7, "u2", "fb2", "gp2");
        MobileAppTrackerManager.onPurchase("gem_100", "order-1", "1,990,000", "KRW");
        MobileAppTrackerManager.onGeneralEvent("open_shop");
        List<String> names = new ArrayList<>();
        for (TuneEvent event : Tune.events) {
            names.add(event.name);
        }
        assertEquals(List.of("registration", "login", "invite", "tutorial_complete", "level_achieved", "Purchase", "open_shop"), names);
        assertEquals("gp2", Tune.getInstance().googleUserId);
        assertEquals(7, Tune.events.get(4).level);
        TuneEvent purchase = Tune.events.get(5);
        assertEquals(1.99, purchase.revenue, 1e-9);
        assertEquals("KRW", purchase.currencyCode);
        assertEquals("order-1", purchase.advertiserRefId);
        assertEquals("gem_100", purchase.eventItems.get(0).itemName);
        assertEquals(1.99, purchase.eventItems.get(0).unitPrice, 1e-9);

        KochavaSDK.kochavaTrackingEvent("stage_clear", "3");
        assertArrayEquals(new String[] { "stage_clear", "3" }, Tracker.events.get(Tracker.events.size() - 1));

        Singular.events.clear();
        N2SingularNative.Jinit("key", "secret", "nmrichwars://ddl/promo", 60, 30, true, 3);
        ShadowLooper.idleMainLooper();
        assertTrue(GameSide.called("nativeDDLHandler(nmrichwars://ddl/promo,22)"));
        assertEquals(60, Singular.config.ddlTimeoutSec);
        N2SingularNative.Jevent("tutorial");
        N2SingularNative.JeventJSON("stage", "{\"no\":3}");
        N2SingularNative.JeventJSON("broken", "{no");
        N2SingularNative.Jrevenue("KRW", 1.5f);
        N2SingularNative.JrevenueD("KRW", 1.5f, "gem_100", "Gems", "shop", 2, 0.75f);
        N2SingularNative.JsetCustomUserId("u2");
        N2SingularNative.JtrackingOptIn();
        N2SingularNative.JtrackingUnder13();
        N2SingularNative.JstopAllTracking();
        N2SingularNative.Jevent("hidden");
        ShadowLooper.idleMainLooper();
        assertTrue(N2SingularNative.JisAllTrackingStopped());
        N2SingularNative.JresumeAllTracking();
        N2SingularNative.JunsetCustomUserId();
        ShadowLooper.idleMainLooper();
        assertFalse(N2SingularNative.JisAllTrackingStopped());
        assertNull(Singular.customUserId);
        assertTrue(Singular.optedIn && Singular.under13);
        List<String> tracked = new ArrayList<>();
        for (Object[] event : Singular.events) {
            tracked.add(event[0] + "/" + event.length);
        }
        assertEquals(List.of("tutorial/1", "stage/2", "revenue/3", "revenue/8"), tracked);
    }

    @Test
    public void gatewayRunsOnTheGameThreadsAndTerminates() {
        MoodoMarble activity = StartTest.start();
        GameSide.reset();
        Gateway.UiThread(() -> GameSide.record("ui"));
        Gateway.GLViewThread(() -> GameSide.record("gl"));
        assertEquals(List.of("ui"), GameSide.calls);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("ui", "gl"), GameSide.calls);
        assertSame(activity.getGLSurfaceView().getCocos2dxEditText(), Gateway.GetEditText());

        Gateway.Terminate();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
