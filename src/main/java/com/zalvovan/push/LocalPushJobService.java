/*
 * Shows one local notification when the job scheduler runs this job. onStartJob copies the job's
 * persistable extras into a Bundle, reads the text and id into fields and checks them with
 * checkRequiredParams; only then does setNotification build a notification whose tap reopens the
 * app's launch activity with the same extras. On Android 8.0 and later the "default" channel is
 * created first so the builder's channel id resolves. All work ends inside onStartJob.
 */
package com.zalvovan.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.util.Utils;

import java.util.Set;

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
public class LocalPushJobService extends JobService {

    private final String TAG = "LocalPushService";
    /**
     * The scheduling side must use these keys: message must be a non-empty string and
     * notificationId a non-negative int.
     */
    public final String KEY_MESSAGE = "message";
    public final String KEY_NOTIFICATION_ID = "notificationId";

    private static final String NOTIFICATION_CHANNEL_ID = "default";

    private String message;
    /**
     * Both fields keep their last values on this instance, so a missing extra leaves the earlier
     * value (null and 0 on a fresh instance) to be checked.
     */
    private int notificationId;

    private boolean setNotification(Bundle bundle) {
        String packageName = getPackageName();
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (null == intent) {
            return false;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(bundle);

        NotificationManager notificationManager = null;

        // Using notificationId as the request code gives one PendingIntent per id, and
        // FLAG_UPDATE_CURRENT swaps in the newest extras, so posting id 3 twice opens with the
        // second bundle.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        CharSequence applicationLabel = getPackageManager().getApplicationLabel(getApplicationInfo());

        // A result of 0 means no drawable named push_icon exists, so the app icon is used.
        int iconResId = Utils.getDrawableId(getApplicationContext(), "push_icon");
        if (0 == iconResId) {
            iconResId = Utils.getIconResourceID(getApplicationContext());
        }

        NotificationCompat.Builder builder = null;
        builder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
        builder.setSmallIcon(iconResId)
                .setContentTitle(Html.fromHtml((String) applicationLabel))
                .setContentText(Html.fromHtml(message))
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(Html.fromHtml(message))
                        .setBigContentTitle(Html.fromHtml((String) applicationLabel)));

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != notificationManager) {
            notificationManager.notify(notificationId, builder.build());
            return true;
        }
        else {
            Log.d(TAG, "notificationManager is null");
        }

        return false;
    }

    /**
     * Passes only when message has text and notificationId is 0 or more, so an id extra that is
     * not an int fails here because it reads as -1.
     */
    private boolean checkRequiredParams() {
        boolean isPass = true;

        if (TextUtils.isEmpty(message)) {
            isPass = false;
        }

        if (notificationId < 0) {
            isPass = false;
        }

        return isPass;
    }

    private void notificationChannelInit() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (null == manager) {
                Log.e(TAG, "notificationManager is null");
                return;
            }
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, importance);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            manager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "on start job: " + params.getJobId());

        Log.v(TAG, "Local push start");

        notificationChannelInit();

        PersistableBundle extras = params.getExtras();
        // The copy into a plain Bundle lets the extras be attached to the launch intent.
        Bundle bundle = new Bundle(extras);

        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            Object value = bundle.get(key);
            Log.d(TAG, "key : " + key + ", value : " + value);
        }

        if (bundle.containsKey(KEY_MESSAGE)) {
            message = bundle.getString(KEY_MESSAGE);
            Log.i(TAG, "message : " + message);
        }

        if (bundle.containsKey(KEY_NOTIFICATION_ID)) {
            notificationId = bundle.getInt(KEY_NOTIFICATION_ID, -1);
            Log.i(TAG, "notificationId : " + notificationId);
        }

        boolean isPass = checkRequiredParams();
        Log.v(TAG, "isPass : " + isPass);

        if (isPass) {
            boolean isSuccess = setNotification(bundle);
            Log.i(TAG, "setNotification isSuccess : " + isSuccess);
        }

        // Returning false tells the scheduler no work continues in the background, so jobFinished
        // is not needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "on stop job: " + params.getJobId());
        // Returning false asks the scheduler not to reschedule a job stopped early.
        return false;
    }
}
