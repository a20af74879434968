/*
 * Posts a local notification each time the service is started with an intent, optionally with
 * custom layouts and a custom sound. onStartCommand reads the text, id and sound name from the
 * intent extras into fields and checks them with checkRequiredParams. It then either stops at once
 * or passes the bundle to setNotification. setNotification builds the notification, adds the
 * folded and unfolded RemoteViews when both the stored preference and the bundle allow it, chooses
 * sound from the notification stream volume, posts it and stops the service.
 */
package com.zalvovan.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.zalvovan.Log;
import com.zalvovan.util.Utils;

import java.util.Set;

public class LocalPushService extends Service {
    private final String TAG = "LocalPushService";

    public final String KEY_MESSAGE = "message";
    public final String KEY_NOTIFICATION_ID = "notificationId";
    /**
     * Names a file in res/raw, such as "chime.mp3"; only the part before the first dot is used.
     */
    public final String KEY_SOUND_FILE_NAME = "soundFileName";

    private static final String NOTIFICATION_CHANNEL_ID = "default";

    private String message;
    private int notificationId;
    /**
     * These fields persist across starts of the same service instance, so an extra left out of a
     * later intent keeps the earlier value.
     */
    private String soundFileName;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Views are found by resource name through Utils, so renaming a view in the layout means
     * changing the matching string here and in foldedView.
     */
    private RemoteViews unfoldedTextView(int imageResourceId, String Title, String message, String backgroundColor) {
        RemoteViews remoteViewsUnfoldedText = null;
        int layoutId = Utils.getLayoutId(getApplicationContext(), "nm_push_custom_notification_unfolded_text_view");
        remoteViewsUnfoldedText = new RemoteViews(getPackageName(), layoutId);

        if (false == TextUtils.isEmpty(backgroundColor)) {
            int bgId = Utils.getViewId(getApplicationContext(), "nm_push_custom_notification");
            // Color.parseColor accepts forms like "#RRGGBB", "#AARRGGBB" or a name such as "red",
            // and throws IllegalArgumentException for other text.
            remoteViewsUnfoldedText.setInt(bgId, "setBackgroundColor", Color.parseColor(backgroundColor));
        }

        int pushTimeId = Utils.getViewId(getApplicationContext(), "nm_push_time");
        // Passes the current time in milliseconds, so the layout shows when the notification was
        // built.
        remoteViewsUnfoldedText.setLong(pushTimeId, "setTime", Utils.getCurrentTimeMillis());

        int pushIconId = Utils.getViewId(getApplicationContext(), "nm_push_icon_image");
        remoteViewsUnfoldedText.setImageViewResource(pushIconId, imageResourceId);

        int titleId = Utils.getViewId(getApplicationContext(), "nm_push_title");
        remoteViewsUnfoldedText.setTextViewText(titleId, Html.fromHtml(Title));

        int contentId = Utils.getViewId(getApplicationContext(), "nm_push_content");
        remoteViewsUnfoldedText.setTextViewText(contentId, Html.fromHtml(message));

        return remoteViewsUnfoldedText;
    }

    private RemoteViews foldedView(int imageResourceId, String Title, String message, String backgroundColor) {
        RemoteViews remoteViewsFoldedView = null;
        int layoutId = Utils.getLayoutId(getApplicationContext(), "nm_push_custom_notification_folded_view");
        remoteViewsFoldedView = new RemoteViews(getPackageName(), layoutId);

        if (false == TextUtils.isEmpty(backgroundColor)) {
            int bgId = Utils.getViewId(getApplicationContext(), "nm_push_custom_notification");
            remoteViewsFoldedView.setInt(bgId, "setBackgroundColor", Color.parseColor(backgroundColor));
        }

        int pushTimeId = Utils.getViewId(getApplicationContext(), "nm_push_time");
        remoteViewsFoldedView.setLong(pushTimeId, "setTime", Utils.getCurrentTimeMillis());

        int pushIconId = Utils.getViewId(getApplicationContext(), "nm_push_icon_image");
        remoteViewsFoldedView.setImageViewResource(pushIconId, imageResourceId);

        int titleId = Utils.getViewId(getApplicationContext(), "nm_push_title");
        remoteViewsFoldedView.setTextViewText(titleId, Html.fromHtml(Title));

        int contentId = Utils.getViewId(getApplicationContext(), "nm_push_content");
        remoteViewsFoldedView.setTextViewText(contentId, Html.fromHtml(message));

        return remoteViewsFoldedView;
    }

    /**
     * Only the exact stored string "true" enables custom layouts, so "True", "1" or a missing
     * value all count as false.
     */
    private boolean getCustomizedPush() {
        Context context = getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("NM_PUSH_CUSTOM", Context.MODE_PRIVATE);
        String customizedPush = sharedPreferences.getString("customizedPush", "");
        if (!(TextUtils.isEmpty(customizedPush)) && (true == customizedPush.equals("true")))
            return true;
        return false;
    }

    private void setNotification(Bundle bundle) {
        String packageName = getPackageName();
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (null == intent) {
            // Without a launch activity there is nothing to open on tap, so the service stops
            // without posting.
            stopSelf();
            return;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(bundle);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The id doubles as the request code, so each id gets its own PendingIntent and
        // FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        CharSequence applicationLabel = getPackageManager().getApplicationLabel(getApplicationInfo());

        int iconResId = Utils.getDrawableId(getApplicationContext(), "push_icon");
        if (0 == iconResId) {
            iconResId = Utils.getIconResourceID(getApplicationContext());
        }

        NotificationCompat.Builder builder = null;
        builder = new NotificationCompat.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);

        // A bundle without isCustomized counts as allowing custom layouts, so the preference alone
        // decides.
        boolean isCustomized = bundle.getBoolean("isCustomized", true);
        String backgroundColor = bundle.getString("backgroundColor");

        if ((true == getCustomizedPush()) && (true == isCustomized)) {
            // Custom layouts are only applied on API 16 to 23.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M)) {
                RemoteViews remoteViewsUnfoldedText = null;
                remoteViewsUnfoldedText = unfoldedTextView(iconResId, applicationLabel.toString(), message, backgroundColor);

                RemoteViews remoteViewsFolded = null;
                remoteViewsFolded = foldedView(iconResId, applicationLabel.toString(), message, backgroundColor);

                // The folded view serves both as the collapsed content and as the heads-up
                // content.
                builder.setCustomBigContentView(remoteViewsUnfoldedText)
                        .setCustomContentView(remoteViewsFolded)
                        .setCustomHeadsUpContentView(remoteViewsFolded);
            }
        }

        // These fields are set even with custom views, so outside API 16 to 23, or when either
        // switch is off, the app label shows as title and the message in big-text style.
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

        // Check Notification volume.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // When the notification stream volume is 0, the sound steps below are skipped and the
        // builder keeps only the vibrate and lights defaults.
        int volume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        Log.d(TAG, "streamNotificationVolume : " + volume);

        // Use the custom sound file from res/raw if one is given.
        if(volume != 0){

            if(!TextUtils.isEmpty(soundFileName)){
                String uriSchema = "android.resource://" + getApplicationContext().getPackageName() + "/" + "raw" + "/";

                String[] listFileName = soundFileName.split("\\.");
                String uri = uriSchema + listFileName[0];

                int soundResourceId = Utils.getResourceId(getApplicationContext(), "raw", listFileName[0]);
                // An id of 0 means no such raw file exists, and DEFAULT_ALL then replaces the
                // vibrate and lights defaults with all defaults, including the default sound.
                if(soundResourceId == 0){
                    Log.d("ZalvovanS.Push", "Sound file not setting. set default.");
                    builder.setDefaults(Notification.DEFAULT_ALL);
                }else {
                    builder.setSound(Uri.parse(uri));
                }
            }
        }else{
            Log.d("ZalvovanS.Push", "streamNotificationVolume is 0. no sound.");
        }

        // Posting under an existing id replaces that notification, and stopSelf ends the service
        // after this one notification.
        notificationManager.notify(notificationId, builder.build());
        stopSelf();
    }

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

    /**
     * Runs only on Android 8.0 and later, where notifications need a channel. It registers the
     * "default" channel that the builder names, with high importance, private lock-screen
     * visibility, green lights and vibration.
     */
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
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "Local push start");

        notificationChannelInit();

        // With no extras the fields keep earlier values, which on a fresh instance are null and 0,
        // so checkRequiredParams then fails on the empty message.
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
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
                // A present key whose value is not an int reads as -1, which checkRequiredParams
                // rejects.
                notificationId = bundle.getInt(KEY_NOTIFICATION_ID, -1);
                Log.i(TAG, "notificationId : " + notificationId);
            }

            if (bundle.containsKey(KEY_SOUND_FILE_NAME)) {
                soundFileName = bundle.getString(KEY_SOUND_FILE_NAME);
                Log.i(TAG, KEY_SOUND_FILE_NAME + " : " + soundFileName);
            }
        }

        boolean isPass = checkRequiredParams();

        if (!isPass) {
            stopSelf();
        }
        else {
            setNotification(bundle);
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
