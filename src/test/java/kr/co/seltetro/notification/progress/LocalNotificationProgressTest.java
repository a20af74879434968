package kr.co.seltetro.notification.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;

import com.zalvovan.richwars.GameSide;
import com.zalvovan.richwars.MoodoMarble;
import com.zalvovan.richwars.R;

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
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.Predicate;

import stubserver.PlatformServer;

/** The game's patch progress shown as a notification that follows what the game reports. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = { GameSide.Moodo.class, GameSide.GatewayNatives.class, GameSide.DeviceNatives.class,
        GameSide.TrackerNatives.class, GameSide.SdkNatives.class, GameSide.IapNatives.class,
        GameSide.PlatformNatives.class, LocalNotificationProgressTest.Patch.class })
public class LocalNotificationProgressTest {
    /** The game's patcher: reports the percent done and, at the end, that it is finished. */
    @Implements(LocalNotificationProgress.class)
    public static class Patch {
        static volatile int percent;
        static volatile boolean done;

        @Implementation
        protected static void nativeUpdatePatchValue(LocalNotificationProgress.ProgressValue value) {
            value.max = 100;
            value.progress = percent;
            value.message = "patch " + percent + "%";
        }

        @Implementation
        protected static boolean nativeIsPatchEnd(LocalNotificationProgress.ProgressValue value) {
            value.progress = done ? 100 : value.progress;
            value.message = done ? "done" : value.message;
            return done;
        }

        @Implementation
        protected static void nativeUserRemoveProgress(int requestCode) {
            GameSide.record("nativeUserRemoveProgress(" + requestCode + ")");
        }
    }

    private static Notification await(ShadowNotificationManager notifications, Predicate<Notification> shown) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Notification notification = notifications.getNotification(5);
            if (notification != null && shown.test(notification)) {
                return notification;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no such progress notification");
    }

    @Test
    public void progressFollowsThePatchUntilItEnds() throws Exception {
        ReflectionHelpers.setStaticField(LocalNotificationProgress.class, "mInstance", null);
        PlatformServer.start();
        GameSide.reset();
        Robolectric.buildActivity(MoodoMarble.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        // The system binds the progress service the game starts.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalNotificationProgress.ProgressService.class),
                Robolectric.buildService(LocalNotificationProgress.ProgressService.class).create().get().onBind(null));
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        Patch.percent = 40;
        Patch.done = false;

        LocalNotificationProgress.JniInitialize();
        ShadowLooper.idleMainLooper();
        LocalNotificationProgress.JniGenerateProgress(5, "Patch", true);
        Notification running = await(notifications, n -> n.extras.getInt(Notification.EXTRA_PROGRESS) == 40);
        assertEquals("Patch", running.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("patch 40%", running.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((running.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(R.drawable.push_icon, running.getSmallIcon().getResId());
        assertEquals(MoodoMarble.class.getName(), shadowOf(running.contentIntent).getSavedIntent().getComponent().getClassName());

        Patch.percent = 70;
        await(notifications, n -> n.extras.getInt(Notification.EXTRA_PROGRESS) == 70);
        Patch.done = true;
        Notification finished = await(notifications, n -> "done".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))));
        assertEquals(0, finished.flags & Notification.FLAG_ONGOING_EVENT);

        finished.deleteIntent.send();
        ShadowLooper.idleMainLooper();
        assertTrue(GameSide.called("nativeUserRemoveProgress(5)"));
        LocalNotificationProgress.JniRemoveProgress(5);
        assertNull(notifications.getNotification(5));
    }
}
