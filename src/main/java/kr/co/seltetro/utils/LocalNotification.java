/*
 * Schedules, cancels and shows local notifications. SendNotification, CancelNotification and
 * CancelNotifications pass the work to the LocalNotificationManager singleton and then call
 * WriteNotifyListFile, so the stored schedule is saved after every change. When an alarm fires,
 * onReceive gets the ACTION_NOTIFICATION broadcast, may post the notification, and removes that
 * entry from the stored list. After a reboot, onReceive re-arms every stored alarm instead. Posted
 * notifications share one channel and one group, and each post is followed by a group summary.
 */
package kr.co.seltetro.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zalvovan.richwars.MoodoMarble;
import com.zalvovan.richwars.R;

        /**
         * Runs as a broadcast receiver; LocalNotificationManager.CreateIntent addresses it by
         * class name in every alarm intent it builds.
         */
        public class LocalNotification extends BroadcastReceiver{
    /**
     * Notification ID of the group summary; with one fixed ID, each new summary replaces the last
     * one instead of adding another.
     */
    public static  final int GMB_SUMMARY_ID = 2000;
    public static final String GMB_DEFAULT_GROUP_ID = "default";
    public static final String GMB_DEFAULT_CHANNEL_ID = "default";
    /**
     * Action set on every alarm intent by LocalNotificationManager.CreateIntent; onReceive uses it
     * to tell alarm broadcasts apart from the boot broadcast.
     */
    public static final String ACTION_NOTIFICATION = "ACTION_NOTIFICATION";
    /**
     * notiTime is a delay in seconds, turned into absolute wall-clock milliseconds: a delay of 60
     * gives now plus 60000 ms. A null or empty message schedules nothing. Passing null to
     * GetInstance makes a first-time construction use Gateway.GetMainActivity() as its context.
     */
    public static void SendNotification(int pushID, long notiTime, String title, String message) {
        if(message != null && !message.equals("")) {
            long time = System.currentTimeMillis() + (1000*notiTime);
            LocalNotificationManager ntfyMgr = LocalNotificationManager.GetInstance(null);
            ntfyMgr.ScheduleNotification(pushID, time, title, message);
            ntfyMgr.WriteNotifyListFile();
        }
    }

    /**
     * Cancels the alarm for one push ID and drops its entry; an ID that was never scheduled leaves
     * the list as it was, and the file is rewritten anyway.
     */
    public static void CancelNotification(int pushID){
        LocalNotificationManager ntfyMgr = LocalNotificationManager.GetInstance(null);
        ntfyMgr.CancelNofitication(pushID);
        ntfyMgr.WriteNotifyListFile();
    }
    /**
     * Cancels every alarm still in the list, empties the list, then writes the empty list so a
     * later reboot re-arms nothing.
     */
    public static void CancelNotifications(){
        LocalNotificationManager ntfyMgr = LocalNotificationManager.GetInstance(null);
        ntfyMgr.CancelAllNotifications();
        ntfyMgr.WriteNotifyListFile();
    }

    /**
     * The system creates receivers through a public no-argument constructor.
     */
    public LocalNotification() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            // Alarms do not survive a reboot, so every stored entry is armed again. Passing true
            // keeps entries whose time has already passed and fires them shortly after, instead of
            // dropping them.
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                LocalNotificationManager ntfyMgr = LocalNotificationManager.GetInstance(context);
                ntfyMgr.RegisterAllNotications(true);
                ntfyMgr.WriteNotifyListFile();
            } else if (intent.getAction().equals(ACTION_NOTIFICATION)) {
                // Falls back to -1 when the extra is missing.
                int requestCode = intent.getIntExtra("request_code_value", -1);
                // The notification is shown only while Gateway.mIsActive is false; the list entry
                // is removed below in both cases.
                if (!Gateway.mIsActive) {
                    String title = intent.getStringExtra("title_value");
                    String message = intent.getStringExtra("message_value");
                    // "@cancel@" is the title that CancelAllNotifications writes into cancelled
                    // intents, so such a broadcast posts nothing.
                    if (title != null && message != null && title.compareTo("@cancel@") != 0) {
                        generateLocalNotification(context, requestCode, title, message);
                    }
                }
                // The alarm has fired, so its entry leaves both the list and the file; if it
                // stayed, the next reboot would fire it again.
                LocalNotificationManager ntfyMgr = LocalNotificationManager.GetInstance(context);
                ntfyMgr.RemoveNotifyList(requestCode);
                ntfyMgr.WriteNotifyListFile();
            }
        }
    }

    /**
     * Posts an empty group summary on API 24 and higher so grouped notifications fold under one
     * entry; on older versions it posts nothing.
     */
    public static void generateSummaryNotification(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, GMB_DEFAULT_CHANNEL_ID);
            builder.setSmallIcon(MoodoMarble.GetPushIcon())
                    .setGroup(GMB_DEFAULT_GROUP_ID)
                    .setGroupSummary(true)
                    .setAutoCancel(true);
            notificationManager.notify(GMB_SUMMARY_ID, builder.build());
        }
    }

    /**
     * Builds and posts one notification that uses requestCode as its ID, so a later notification
     * for the same push ID replaces the earlier one. Any exception is caught and discarded, so
     * nothing reaches the caller.
     */
    private void generateLocalNotification(Context context, int requestCode, String title, String message) {
        long times = System.currentTimeMillis();
        try {
            // An empty title is replaced by the app name; null titles never get here because
            // onReceive filters them out.
            if (title.equals("")) {
                title = MoodoMarble.GetAppName();
            }
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Intent notificationIntent = new Intent(context, MoodoMarble.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT means all notifications share one
            // PendingIntent. Tapping any of them opens MoodoMarble, and SINGLE_TOP reuses the
            // instance if it is already on top.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Channels exist from API 26 on; the lookup keeps an existing channel as it is and
            // creates the channel only when it is absent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = notificationManager.getNotificationChannel(GMB_DEFAULT_CHANNEL_ID);
                if (channel == null) {
                    int importance = NotificationManager.IMPORTANCE_HIGH;
                    channel = new NotificationChannel(GMB_DEFAULT_CHANNEL_ID, GMB_DEFAULT_CHANNEL_ID, importance);
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                    channel.setLightColor(Color.GREEN);
                    channel.enableLights(true);
                    channel.enableVibration(true);
                    notificationManager.createNotificationChannel(channel);
                }
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, GMB_DEFAULT_CHANNEL_ID);

            builder.setContentTitle(title)
                    .setContentText(message)
                    .setSmallIcon(MoodoMarble.GetPushIcon())
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(contentIntent)
                    .setWhen(times);

            // Grouping and the large icon are applied only from API 24, the same check
            // generateSummaryNotification uses.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setGroup(GMB_DEFAULT_GROUP_ID);
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon);
                builder.setLargeIcon(icon);
            }
            builder.setDefaults(Notification.DEFAULT_ALL);
            notificationManager.notify(requestCode, builder.build());
            // The summary is posted again after each notification so it includes the new one.
            generateSummaryNotification(context);

        } catch (Exception e) {
        }
    }
}
