package com.zalvovan.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.zalvovan.AppEvents;
import com.zalvovan.Session;
import com.zalvovan.richwars.GameSide;
import com.zalvovan.richwars.MoodoMarble;
import com.zalvovan.storage.SessionDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kr.co.seltetro.utils.netmarbles.SessionGame;

/** What the activity's life hands the SDK session: lifecycle callbacks, app links, and the session's world. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = { GameSide.Moodo.class, GameSide.GatewayNatives.class, GameSide.DeviceNatives.class,
        GameSide.TrackerNatives.class, GameSide.SdkNatives.class, GameSide.IapNatives.class,
        GameSide.PlatformNatives.class, SessionGame.Natives.class })
public class SessionLifecycleTest {
    private final List<Object> calls = new ArrayList<>();
    private final ApplicationCallback recorder = new ApplicationCallback() {
        @Override public void onResume() { calls.add("onResume"); }
        @Override public void onPause() { calls.add("onPause"); }
        @Override public void onStop() { calls.add("onStop"); }
        @Override public void onDestroy() { calls.add("onDestroy"); }
        @Override public void onConfigurationChanged(Configuration config) { calls.add("onConfigurationChanged(" + config.orientation + ")"); }
        @Override public void onRequestPermissionsResult(int code, String[] permissions, int[] results) { calls.add("onRequestPermissionsResult(" + code + ")"); }
        @Override public void onActivityResult(int code, int result, Intent data) { calls.add("onActivityResult(" + code + "," + result + ")"); }
    };
    private final SessionCallback updates = new SessionCallback() {
        @Override public void onCreatedSession() { }
        @Override public void onInitializedSession() { }
        @Override public void onSignedSession() { }
        @Override public void onUpdatedSession(int actionCode) { calls.add(actionCode); }
    };
    private ActivityController<MoodoMarble> controller;

    @Before
    public void setUp() {
        controller = SessionGame.start();
        ActivityManager.getInstance().addApplicationCallback(recorder);
        SessionImpl.getInstance().addSessionCallback(updates);
    }

    @After
    public void tearDown() {
        ActivityManager.getInstance().removeApplicationCallback(recorder);
        SessionImpl.getInstance().removeSessionCallback(updates);
        AppEvents.setRewardListener(null);
        AppEvents.setDeepLinkListener(null);
    }

    @Test
    public void activityLifeReachesEverySdkCallback() {
        MoodoMarble activity = controller.get();
        activity.onRequestPermissionsResult(7, new String[] { "android.permission.CAMERA" }, new int[] { 0 });
        Intent pick = new Intent("pick");
        activity.startActivityForResult(pick, 77);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent());
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = config.orientation == Configuration.ORIENTATION_PORTRAIT
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        controller.pause().resume().pause().stop().destroy();
        assertEquals(Arrays.asList("onRequestPermissionsResult(7)", "onActivityResult(77,-1)",
                "onConfigurationChanged(" + config.orientation + ")", "onPause", "onResume", "onPause", "onStop", "onDestroy"), calls);
    }

    @Test
    public void appLinksReachAppEvents() {
        AppEvents.setRewardListener(() -> calls.add("rewarded"));
        AppEvents.setDeepLinkListener(uri -> calls.add(uri.toString()));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmrichwars://app.event.manager/reward")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmrichwars://app.event.manager/event?id=7")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmrichwars://elsewhere/event?id=8")));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("rewarded", "nmrichwars://app.event.manager/event?id=7"), calls);
    }

    @Test
    public void worldIsStoredLowerCasedAndItsChangesReported() throws Exception {
        SessionGame.signIn();
        SessionImpl.getInstance().resetWorld();
        calls.clear();
        Session session = Session.getInstance();
        session.setWorld("W1");
        session.setWorld("WORLD-0011X");
        assertEquals("w1", session.getWorld());
        assertEquals("w1", SessionDataManager.getWorld(ActivityManager.getInstance().getApplicationContext()));
        session.removeWorld();
        assertNull(session.getWorld());
        assertEquals(Arrays.asList(1, 2), calls);
    }
}
