package com.zalvovan.richwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.kochava.base.Tracker;
import com.ktplay.open.KTPlay;
import com.tune.Tune;
import com.zalvovan.N2.ApkExpansion.ExpansionDownloaderActivity;
import com.zalvovan.N2.ZalvovanS.ZalvovanS;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ApplicationCallback;
import com.zalvovan.storage.SessionDataManager;

import net.zalvovan.crash.CrashReporter;

import org.cocos2dx.lib.Cocos2dxRenderer;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kr.co.seltetro.ShortRangeCommunications.ShortRangeCommunicationsManager;
import kr.co.seltetro.ShortRangeCommunications.ShortRangeTest;
import kr.co.seltetro.f3render.F3PlatformUtil;
import kr.co.seltetro.f3render.support.F3KeyboardExtraUI;
import kr.co.seltetro.utils.AppInfo;
import kr.co.seltetro.utils.Device;
import kr.co.seltetro.utils.EditText;
import kr.co.seltetro.utils.Gateway;
import kr.co.seltetro.utils.n2singular.N2SingularManager;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSCommon;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSSession;

import stubserver.PlatformServer;

/** The program's start and the jobs the game reaches through MoodoMarble, Gateway and Device. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = { GameSide.Moodo.class, GameSide.GatewayNatives.class, GameSide.DeviceNatives.class,
        GameSide.TrackerNatives.class, GameSide.SdkNatives.class, GameSide.IapNatives.class,
        GameSide.PlatformNatives.class, StartTest.EditTextNatives.class, StartTest.SessionNatives.class,
        ShortRangeTest.Natives.class })
public class StartTest {
    @Implements(EditText.class)
    public static class EditTextNatives extends ShadowTextView {
        @Implementation
        protected static void nativeKeyboardHide(boolean isCancel) {
            GameSide.record("nativeKeyboardHide(" + isCancel + ")");
        }
    }

    @Implements(N2ZalvovanSSession.class)
    public static class SessionNatives {
        @Implementation
        protected static void nativeCreateSession(boolean isCreateSession) {
            GameSide.record("nativeCreateSession(" + isCreateSession + ")");
        }
    }

    /** Starts the loopback servers and the app as the launcher does, with the given launch intent. */
    public static ActivityController<MoodoMarble> launch(Intent intent) {
        PlatformServer.start();
        MoodoMarble.mInstance = null;
        MoodoMarble.mRunParameterValue = "";
        MoodoMarble.mInviteMessageParameterValue = "";
        ActivityController<MoodoMarble> controller = Robolectric.buildActivity(MoodoMarble.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    public static MoodoMarble start() {
        return launch(new Intent(Intent.ACTION_MAIN)).get();
    }

    /** Idles the main looper until the game got a call starting with prefix (background HTTP), and returns it. */
    public static String await(String prefix) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            synchronized (GameSide.calls) {
                for (String call : GameSide.calls) {
                    if (call.startsWith(prefix)) {
                        return call;
                    }
                }
            }
            Thread.sleep(20);
        }
        fail("game never got " + prefix + ": " + GameSide.calls);
        return null;
    }

    public static int count(String call) {
        return Collections.frequency(GameSide.calls, call);
    }

    @Before
    public void setUp() {
        GameSide.reset();
        Tune.events.clear();
    }

    @Test
    public void startInitsTrackersThenTheGame() {
        MoodoMarble activity = start();
        Context app = activity.getApplication();

        assertEquals(app.getString(R.string.tune_advertiser_key), Tune.getInstance().advertiserId);
        assertEquals(app.getString(R.string.tune_conversion_key), Tune.getInstance().conversionKey);
        assertEquals("session", Tune.events.get(0).name);
        assertSame(app, N2SingularManager.getInstance().getApplication());
        assertEquals(app.getString(R.string.kochava_guid), Tracker.configuration.appGuid);
        assertEquals("YOUR_KTPLAY_APP_KEY", KTPlay.appKey);
        assertEquals(2, Cocos2dxRenderer.gameScreenOrientation);

        assertSame(activity, F3PlatformUtil.getMainActivity());
        assertTrue(GameSide.called("nativeSetWritablePathType(3)"));
        assertTrue((activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertSame(activity, Gateway.GetMainActivity());
        assertNotNull(ZalvovanS.getInstance());
        assertSame(activity, ActivityManager.getInstance().getActivity());
        assertSame(activity, ShortRangeCommunicationsManager.getInstance().getActivity());
        assertTrue(CrashReporter.getConfig().getNdkSupport() && CrashReporter.getConfig().getLogcatLogReporting());
    }

    @Test
    public void expansionPathAsksStorageThenWaitsForTheDownloader() throws Exception {
        GameSide.useExpansion = true;
        MoodoMarble.mInstance = null;
        MoodoMarble activity = Robolectric.buildActivity(MoodoMarble.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(20160404, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadow.clearNextStartedActivities();

        activity.onRequestPermissionsResult(20160404, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
        assertEquals(4096, shadow.getNextStartedActivityForResult().requestCode);
        assertNull(MoodoMarble.mInstance);

        activity.onRequestPermissionsResult(20160404, asked.requestedPermissions, new int[] { PackageManager.PERMISSION_GRANTED });
        ShadowActivity.IntentForResult download = shadow.getNextStartedActivityForResult();
        assertEquals(4096, download.requestCode);
        assertEquals(ExpansionDownloaderActivity.class.getName(), download.intent.getComponent().getClassName());
        assertFalse(GameSide.called("nativeSetWritablePathType(3)"));

        Activity downloader = Robolectric.buildActivity(ExpansionDownloaderActivity.class, download.intent).setup().get();
        assertTrue(downloader.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(downloader).getResultCode());

        shadow.receiveResult(download.intent, Activity.RESULT_CANCELED, null);
        assertSame(activity, MoodoMarble.mInstance);
        assertTrue(GameSide.called("nativeSetWritablePathType(3)"));

        // The main expansion file already there and storage granted: the game starts at once.
        Context app = RuntimeEnvironment.getApplication();
        File obb = new File(app.getObbDir(), "main.1." + app.getPackageName() + ".obb");
        obb.deleteOnExit();
        try (RandomAccessFile file = new RandomAccessFile(obb, "rw")) {
            file.setLength(29408850L);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadow.clearNextStartedActivities();
        MoodoMarble again = start();
        assertSame(again, MoodoMarble.mInstance);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void lifecycleReachesGatewaySdkAndShortRange() throws Exception {
        ActivityController<MoodoMarble> controller = launch(new Intent(Intent.ACTION_MAIN));
        MoodoMarble activity = controller.get();
        N2ZalvovanSSession.JcreateSession();
        await("nativeCreateSession(true)");
        final List<String> sdk = new ArrayList<>();
        ApplicationCallback recorder = new ApplicationCallback() {
            public void onResume() { sdk.add("resume"); }
            public void onPause() { sdk.add("pause"); }
            public void onStop() { sdk.add("stop"); }
            public void onDestroy() { sdk.add("destroy"); }
            public void onConfigurationChanged(Configuration newConfig) { }
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { sdk.add("permission" + requestCode); }
            public void onActivityResult(int requestCode, int resultCode, Intent data) { sdk.add("result" + requestCode); }
        };
        ActivityManager.getInstance().addApplicationCallback(recorder);

        controller.pause();
        assertFalse(Gateway.mIsActive);
        controller.resume();
        assertTrue(Gateway.mIsActive);
        activity.onActivityResult(4096, Activity.RESULT_CANCELED, null);
        activity.onRequestPermissionsResult(20003, new String[] { Manifest.permission.ACCESS_COARSE_LOCATION }, new int[] { PackageManager.PERMISSION_DENIED });
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmrichwars://app.event.manager/open")));
        for (int level : new int[] { ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE, ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW,
                ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL, ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN,
                ComponentCallbacks2.TRIM_MEMORY_BACKGROUND, ComponentCallbacks2.TRIM_MEMORY_MODERATE, ComponentCallbacks2.TRIM_MEMORY_COMPLETE }) {
            activity.onTrimMemory(level);
        }
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        ActivityManager.getInstance().removeApplicationCallback(recorder);
        N2ZalvovanSCommon.getInstance().setSession(null);

        assertEquals(List.of("pause", "resume", "result4096", "permission20003", "pause", "stop", "destroy"), sdk);
        assertEquals(2, count("nativeOnPause"));
        assertTrue(GameSide.called("nativeOnStop"));
        assertTrue(GameSide.called("nativeBluetoothDenied"));
        assertTrue(GameSide.called("nativeReceiveDeepLink(nmrichwars://app.event.manager/open)"));
        assertEquals(6, count("nativeOnLowMemory"));
    }

    @Test
    public void runParameterAndDeepLinkGoToTheGameOnce() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("nmrichwars://invite?pid=P77&name=Kim")).putExtra("RunParam", "room=7");
        ActivityController<MoodoMarble> controller = launch(launch);
        assertTrue(GameSide.called("nativeReceiveDeepLink(nmrichwars://invite?pid=P77&name=Kim)"));

        assertTrue(Gateway.GetRunParam());
        Gateway.GetInviteMessageParam();
        ShadowLooper.idleMainLooper();
        assertFalse(Gateway.GetRunParam());
        Gateway.GetInviteMessageParam();
        ShadowLooper.idleMainLooper();
        assertEquals(1, count("nativeRunParam(room=7)"));
        assertEquals(1, count("nativeInviteMessageParam(P77)"));

        controller.newIntent(new Intent().putExtra("RunParam", "room=8"));
        controller.newIntent(new Intent().putExtra("RunParam", ""));
        assertTrue(Gateway.GetRunParam());
        ShadowLooper.idleMainLooper();
        assertTrue(GameSide.called("nativeRunParam(room=8)"));

        // a notification tap while the game runs, as the OS delivers it
        controller.pause().newIntent(new Intent().putExtra("RunParam", "push=88")).resume();
        assertTrue(Gateway.GetRunParam());
        ShadowLooper.idleMainLooper();
        assertEquals(GameSide.calls.toString(), 1, count("nativeRunParam(push=88)"));
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void appAndDeviceFacts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { new Signature("3082abcd") };
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(R.mipmap.icon));
        MoodoMarble activity = start();

        assertEquals(app.getString(R.string.app_name), MoodoMarble.GetAppName());
        assertEquals(R.mipmap.icon, MoodoMarble.GetAppIcon());
        assertEquals(R.drawable.push_icon, MoodoMarble.GetPushIcon());
        assertEquals("1.0", Gateway.GetVersionName());
        assertEquals(1, Gateway.GetVersionCode());
        assertEquals("com.zalvovan.richwars", Gateway.GetPackageName());
        assertEquals("3082abcd", Gateway.getSignString()[0]);
        assertEquals(activity.getGLSurfaceView().getHeight(), Gateway.GetViewHeight());

        assertEquals("KR", Device.GetCountryCode());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("jp");
        assertEquals("jp", Device.GetCountryCode());
        assertEquals("ko", Device.GetDeviceLanguage());
        assertEquals("ko-KR", Device.GetLocale());
        assertEquals("KR", Device.GetCountry());
        assertEquals("ko_KR", Device.GetDeviceLocale());
        assertEquals(35, Device.GetAndroidAPILevel());
        assertTrue(Device.GetMemoryInfo() > 0);

        assertTrue(Device.isMobileConnected());
        assertFalse(Device.isWifiConnected());
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        assertTrue(Device.isMobileConnected());

        assertTrue(Device.IsAppInstalled("com.zalvovan.richwars"));
        assertFalse(Device.IsAppInstalled("com.example.absent"));
        byte[] pixels = AppInfo.getAppIcon("com.zalvovan.richwars");
        int width = pixels[0] & 0xff | (pixels[1] & 0xff) << 8, height = pixels[4] & 0xff | (pixels[5] & 0xff) << 8;
        assertEquals(8 + width * height * 4, pixels.length);
        assertEquals(width * height * 4, Device.GetAppIconData("com.zalvovan.richwars").data.length);
        assertNull(Device.GetAppIconData("com.example.absent").data);
        assertNull(AppInfo.getAppIcon("com.example.absent"));
    }

    @Test
    public void keyboardAndTextReachTheGame() {
        MoodoMarble activity = start();
        Gateway.AddKeyboardExtraEditUI("abc", 10, true, "Send", "Cancel");
        ShadowLooper.idleMainLooper();
        assertEquals("Send", Gateway.GetEditText().getImeActionLabel());
        Gateway.RemoveKeyboardExtraEditUI();
        activity.SetText("hello");
        Device.SetText("again");
        activity.setSoftKeyboardHeight(300);
        activity.setSoftKeyboardHeight(300);
        ShadowLooper.idleMainLooper();
        assertTrue(GameSide.called("nativeKeyboardHide"));
        assertTrue(GameSide.called("NativeSetText(hello)"));
        assertTrue(GameSide.called("NativeSetText(again)"));
        assertEquals(1, count("NativeKeyboardHight(300.0)"));

        F3KeyboardExtraUI extra = new F3KeyboardExtraUI();
        LinearLayout layout = extra.createLayout(activity);
        assertSame(layout, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(0x7f080043, extra.getEditText().getId());
        assertEquals(0x7f080040, extra.getInputBtn().getId());

        EditText edit = new EditText(activity);
        edit.setMainView(activity.getGLSurfaceView());
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        GameSide.calls.remove("nativeKeyboardHide");
        Gateway.GetEditText().onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(GameSide.called("nativeKeyboardHide(false)"));
        assertTrue(GameSide.called("nativeKeyboardHide(true)"));
        assertTrue(GameSide.called("nativeKeyboardHide"));
    }

    @Test
    public void sharingStartsTheSendIntent() {
        MoodoMarble activity = start();
        ShadowActivity shadow = shadowOf(activity);
        Device.ShareMessage("Invite", "Join me", "https://example.org/i", "");
        ShadowLooper.idleMainLooper();
        Intent text = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("Join me https://example.org/i", text.getStringExtra(Intent.EXTRA_TEXT));
        Device.ShareMessage("Shot", "", "", "/sdcard/shot.png");
        ShadowLooper.idleMainLooper();
        Intent image = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", image.getType());
        assertEquals(Uri.fromFile(new File("/sdcard/shot.png")), image.getParcelableExtra(Intent.EXTRA_STREAM));
        Device.ShareMessage("Nothing", "", "", "");
        ShadowLooper.idleMainLooper();
        assertNull(shadow.getNextStartedActivity());

        assertFalse(Device.ShareMessageWithApp("com.example.chat", ".Share", "hi"));
        android.content.pm.PackageInfo chat = new android.content.pm.PackageInfo();
        chat.packageName = "com.example.chat";
        shadowOf(activity.getPackageManager()).installPackage(chat);
        assertTrue(Device.ShareMessageWithApp("com.example.chat", ".Share", "hi"));
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.chat.Share", send.getComponent().getClassName());
        assertEquals("hi", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void installReferrerReachesTrackersAndStoresAdKey() {
        MoodoMarble activity = start();
        Context app = activity.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "serviceName%3Dother%26adKey%3D3"));
        ShadowLooper.idleMainLooper();
        assertEquals("serviceName%3Dother%26adKey%3D3", Tracker.installReferrer);
        assertEquals("serviceName%3Dother%26adKey%3D3", Tune.getInstance().installReferrer);
        assertFalse("3".equals(SessionDataManager.getAdKey(app)));

        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "serviceName%3Dnetmarbles%26adKey%3D7"));
        ShadowLooper.idleMainLooper();
        assertEquals("7", SessionDataManager.getAdKey(app));
        assertEquals("serviceName%3Dnetmarbles%26adKey%3D7", Tracker.installReferrer);
    }
}
