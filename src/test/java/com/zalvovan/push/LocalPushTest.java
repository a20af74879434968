package com.zalvovan.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;

import com.zalvovan.richwars.GameSide;
import com.zalvovan.richwars.MoodoMarble;
import com.zalvovan.richwars.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import kr.co.seltetro.utils.netmarbles.N2ZalvovanSPush;
import stubserver.PlatformServer;

/** Local pushes the game schedules: a job that LocalPushJobService turns into a notification, and the per-id switches. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = { GameSide.Moodo.class, GameSide.GatewayNatives.class, GameSide.DeviceNatives.class,
        GameSide.TrackerNatives.class, GameSide.SdkNatives.class, GameSide.IapNatives.class,
        GameSide.PlatformNatives.class, PushTest.PushNatives.class })
public class LocalPushTest {
    @Test
    public void localPushIsScheduledShownCancelledAndSwitchedOff() {
        PlatformServer.start();
        GameSide.reset();
        Robolectric.buildActivity(MoodoMarble.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);

        N2ZalvovanSPush.JsetLocalNotification(30, "Energy is <b>full</b>", 5, "bell.mp3", "{\"stage\":\"3\"}");
        ShadowLooper.idleMainLooper();
        JobInfo job = jobs.getAllPendingJobs().get(0);
        assertEquals(30000, job.getMinLatencyMillis());
        assertEquals(90000, job.getMaxExecutionDelayMillis());
        assertEquals(LocalPushJobService.class.getName(), job.getService().getClassName());

        // The system runs the job when it is due.
        Robolectric.buildService(LocalPushJobService.class).create().get().onStartJob(new JobParameters(null, "", job.getId(),
                job.getExtras(), null, null, 0, false, false, false, null, null, null));
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5);
        assertEquals(app.getString(R.string.app_name), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Energy is full", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("3", tap.getStringExtra("stage"));
        assertEquals(MoodoMarble.class.getName(), tap.getComponent().getClassName());

        N2ZalvovanSPush.JcancelPushNotification(job.getId());
        ShadowLooper.idleMainLooper();
        assertEquals(0, jobs.getAllPendingJobs().size());

        N2ZalvovanSPush.JsetUseLocalNotification(false, 5);
        ShadowLooper.idleMainLooper();
        assertTrue(GameSide.calls.get(GameSide.calls.size() - 1).startsWith("nativeSetUsePushNotification(true,"));
        N2ZalvovanSPush.JsetLocalNotification(30, "blocked", 5, "", "{}");
        N2ZalvovanSPush.JsetLocalNotification(30, "other id", 6, "", "{}");
        ShadowLooper.idleMainLooper();
        List<JobInfo> pending = jobs.getAllPendingJobs();
        assertEquals(1, pending.size());
        assertEquals(6, pending.get(0).getExtras().getInt("notificationId"));
        N2ZalvovanSPush.JgetUseLocalPushNotificationList();
        ShadowLooper.idleMainLooper();
        String list = GameSide.calls.get(GameSide.calls.size() - 1);
        assertTrue(list, list.startsWith("nativeGetUsePushNotificationList(true,") && list.contains("\"notificationID\":5,\"isUse\":false"));
    }
}
