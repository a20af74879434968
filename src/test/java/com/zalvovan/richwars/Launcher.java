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

import kr.co.seltetro.utils.Gateway;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSConfiguration;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSSession;
import kr.co.seltetro.utils.netmarbles.SessionGame;
import stubserver.PlatformServer;

/**
 * The program's start: the loopback servers in stubs/ start, Robolectric hosts the app (Application from the
 * manifest, then MoodoMarble), GameSide plays the game's native part (it creates the SDK session and signs in, as
 * the game does), and what the app handed the game is printed. Run: mvn -q test -Dtest=Launcher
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
            GameSide.PlatformNatives.class, SessionGame.Natives.class })
    public void start() {
        PlatformServer server = PlatformServer.start();
        ActivityController<MoodoMarble> controller = Robolectric.buildActivity(MoodoMarble.class).setup();
        ShadowLooper.idleMainLooper();
        MoodoMarble activity = controller.get();

        // The game's native code starts with the activity: its configuration step, then its session.
        N2ZalvovanSConfiguration.JsetGMC2Url(server.gmc2Url());
        N2ZalvovanSSession.JcreateSession();
        SessionGame.await("nativeCreateSession(true)");
        N2ZalvovanSSession.JSignIn();
        String signIn = SessionGame.await("nativeSignIn(");

        System.out.println("== Rich Wars started: " + activity.getClass().getName());
        for (String call : GameSide.calls) {
            System.out.println("game <- " + call);
        }
        System.out.println("game <- nativeCreateSession(true)");
        System.out.println("game <- " + signIn);

        assertSame(activity, MoodoMarble.mInstance);
        assertSame(activity, Gateway.GetMainActivity());
        assertSame(activity, ActivityManager.getInstance().getActivity());
        assertTrue(GameSide.called("nativeSetWritablePathType(3)"));
        assertTrue(signIn, signIn.startsWith("nativeSignIn(true"));
    }
}
