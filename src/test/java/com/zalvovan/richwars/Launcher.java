package com.zalvovan.richwars;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalvovan.core.ActivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import stubserver.PlatformServer;

import kr.co.seltetro.utils.Gateway;

/**
 * The program's start: the loopback servers in stubs/ start, Robolectric hosts the app (Application from the manifest, then MoodoMarble), GameSide plays
 * the game's native part, and what the app handed the game is printed. Run: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class Launcher {
    @Before
    public void setUp() {
        GameSide.reset();
    }

    @Test
    @Config(shadows = { GameSide.Moodo.class, GameSide.GatewayNatives.class, GameSide.DeviceNatives.class,
            GameSide.TrackerNatives.class, GameSide.SdkNatives.class, GameSide.IapNatives.class,
            GameSide.PlatformNatives.class })
    public void start() {
        PlatformServer.start();
        ActivityController<MoodoMarble> controller = Robolectric.buildActivity(MoodoMarble.class).setup();
        ShadowLooper.idleMainLooper();
        MoodoMarble activity = controller.get();

        System.out.println("== Rich Wars started: " + activity.getClass().getName());
        for (String call : GameSide.calls) {
            System.out.println("game <- " + call);
        }

        assertSame(activity, MoodoMarble.mInstance);
        assertSame(activity, Gateway.GetMainActivity());
        assertSame(activity, ActivityManager.getInstance().getActivity());
        assertTrue(GameSide.called("nativeSetWritablePathType(3)"));
    }
}
