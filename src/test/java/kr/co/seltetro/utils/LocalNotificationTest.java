package kr.co.seltetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.zalvovan.richwars.GameSide;
import com.zalvovan.richwars.MoodoMarble;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubserver.PlatformServer;

/** Alarm notifications the game schedules through LocalNotification. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = { GameSide.Moodo.class, GameSide.GatewayNatives.class, GameSide.DeviceNatives.class,
        GameSide.TrackerNatives.class, GameSide.SdkNatives.class, GameSide.IapNatives.class,
        GameSide.PlatformNatives.class })
public class LocalNotificationTest {
    private ActivityController<MoodoMarble> game;
    private Application app;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void start() {
        ReflectionHelpers.setStaticField(LocalNotificationManager.class, "mInstance", null);
        PlatformServer.start();
        GameSide.reset();
        game = Robolectric.buildActivity(MoodoMarble.class).setup();
        ShadowLooper.idleMainLooper();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
    }

    private List<?> saved() {
        return (List<?>) new FileManager(app).Read("noti.dat");
    }

    @Test
    public void alarmPostsNotificationWhileGameIsAway() {
        LocalNotification.SendNotification(7, 60, "", "Your castle is ready");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(Math.abs(alarm.getTriggerAtMs() - ShadowSystem.currentTimeMillis() - 60000) < 5000);
        assertEquals(1, saved().size());

        game.pause().stop();
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();

        Notification shown = notifications.getNotification(7);
        assertEquals(MoodoMarble.GetAppName(), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your castle is ready", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MoodoMarble.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(0, saved().size());
    }

    @Test
    public void alarmWhileGameIsActiveShowsNothing() {
        LocalNotification.SendNotification(3, 5, "Title", "Hidden");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        ShadowLooper.idleMainLooper();
        assertNull(notifications.getNotification(3));
        assertEquals(0, saved().size());
    }

    @Test
    public void cancelAndBootRearm() {
        LocalNotification.SendNotification(1, 60, "A", "one");
        LocalNotification.SendNotification(2, 120, "B", "two");
        LocalNotification.SendNotification(2, 90, "B", "two again");
        assertEquals(2, alarms.getScheduledAlarms().size());
        LocalNotification.CancelNotification(1);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(1, saved().size());

        // Reboot: alarms and the process are gone, the saved list stays.
        ShadowAlarmManager.reset();
        ReflectionHelpers.setStaticField(LocalNotificationManager.class, "mInstance", null);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager.ScheduledAlarm rearmed = alarms.peekNextScheduledAlarm();
        Intent intent = shadowOf(rearmed.operation).getSavedIntent();
        assertEquals(2, intent.getIntExtra("request_code_value", -1));
        assertEquals("two again", intent.getStringExtra("message_value"));

        LocalNotification.CancelNotifications();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, saved().size());
    }
}
