/*
 * Turns incoming Firebase data messages into Android notifications. onMessageReceived first
 * reports receipt through ZalvovanLog and makes sure the notification channel exists. It then
 * copies the message's data map into a NotificationPayload, letting the content-data JSON override
 * the plain keys. Unless Gateway.mIsActive is set, it routes the payload by the URLs it carries:
 * straight to showNotification, or through one or two background bitmap downloads whose callbacks
 * then call showNotification. showNotification picks a style from the payload type, applies shared
 * options and a tap intent built from the full data map, and refreshes one group summary.
 */
package kr.co.seltetro.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.push.FcmListenerService;
import com.zalvovan.richwars.MoodoMarble;
import com.zalvovan.richwars.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomFcmListenerService extends FcmListenerService {
    public static final String VERSION = "1.0.1.190107.1";

    private static final String TAG = "CustomFCM";
    /**
     * Channel ID used both when registering the channel on API 26+ and by every builder in
     * showNotification and notifyGroupNotification, so the two stay matched through this one
     * constant; the name and description are what users see in the system's channel settings.
     */
    private static final String NOTIFICATION_DEFAULT_CHANNEL_ID = "default";
    private static final String NOTIFICATION_DEFAULT_CHANNEL_NAME = "Default channel";
    private static final String NOTIFICATION_DEFAULT_CHANNEL_DESCRIPTION = "this is default channel.";

    /**
     * Mutable holder for one message's display data: onMessageReceived fills it, the download
     * callbacks add bitmaps, and showNotification and applyBasicOption read it. String fields
     * start as empty strings, so TextUtils.isEmpty checks on URLs that were never set return true
     * rather than meeting null.
     */
    class NotificationPayload
    {
        /**
         * Type codes matched against the integer "type" in the content-data JSON.
         * onMessageReceived only adopts IMAGE, ANIMATION and EXPANDED from that JSON, so any other
         * code there leaves the type at DEFAULT, or at IMAGE when pushImageFilePath set it.
         */
        static final int DEFAULT = 0;
        static final int IMAGE = 1;
        static final int ANIMATION = 2;
        static final int MOVIE = 3;
        static final int EXPANDED = 10;

        /**
         * Group keys and the notify IDs for their summaries. Every branch of showNotification and
         * applyBasicOption uses DEFAULT_GROUP and DEFAULT_GROUP_ID, so every posted message joins
         * the one Default group.
         */
        static final String DEFAULT_GROUP = "Default";
        static final String IMAGE_GROUP = "Image";
        static final String ANIMATION_GROUP = "Animation";
        static final String MOVIE_GROUP = "Movie";
        static final String EXPANDED_GROUP = "Expanded";

        static final int DEFAULT_GROUP_ID = 200000000;
        static final int IMAGE_GROUP_ID = 200000001;
        static final int ANIMATION_GROUP_ID = 200000002;
        static final int MOVIE_GROUP_ID = 200000003;
        static final int EXPANDED_GROUP_ID = 200000010;

        private String title = "";
        private String alert = "";
        private String sound = "";
        private String largeIconUrl = "";
        private int type = DEFAULT;
        private String url = "";
        private String imageUrl = "";
        private String bigTitle = "";
        private String bigAlert = "";
        /**
         * Copied from the service field just before display and used as the notify ID, so a later
         * notification posted with the same value replaces the earlier one on screen.
         */
        private int notificationID = 0;

        /**
         * Set in the main-thread callbacks of LoadBitmapAsyncTask. Null means the download was
         * skipped or failed, and showNotification and applyBasicOption then leave out the picture
         * or the large icon.
         */
        private Bitmap imageBitmap;
        private Bitmap largeIconBitmap;
        public NotificationPayload() {}

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAlert() {
            return alert;
        }

        public void setAlert(String alert) {
            this.alert = alert;
        }
        public String getSound() {
            return sound;
        }

        public void setSound(String sound) {
            this.sound = sound;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getBigTitle() {
            return bigTitle;
        }

        public void setBigTitle(String bigTitle) {
            this.bigTitle = bigTitle;
        }

        public String getBigAlert() {
            return bigAlert;
        }

        public void setBigAlert(String bigAlert)  {
            this.bigAlert = bigAlert;
        }
        public String getLargeIconUrl() {
            return largeIconUrl;
        }

        public void setLargeIconUrl(String largeIconUrl) {
            this.largeIconUrl = largeIconUrl;
        }

        public String getImageUrl()   {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl)  {
            this.imageUrl = imageUrl;
        }

        public Bitmap getImageBitmap() {
            return imageBitmap;
        }

        public void setImageBitmap(Bitmap bitmap) {
            this.imageBitmap = bitmap;
        }

        public Bitmap getLargeIconBitmap() {
            return largeIconBitmap;
        }

        public void setLargeIconBitmap(Bitmap bitmap)   {
            this.largeIconBitmap = bitmap;
        }

    }

    /**
     * Runs once per received message, and the order of steps matters. The receipt log is sent
     * first, so it is recorded even when Gateway.mIsActive later suppresses display. The channel
     * is created before any builder posts to it, because on API 26+ a notification on a channel
     * that does not exist is not shown.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        if (remoteMessage == null)
            return;

        String from = remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();
        Log.d(TAG, "+++++++++++++++++ From= " + from);
        Log.d(TAG, "+++++++++++++++++ Data= " + data);

        // 수신 로그
        sendReceiveLog(data);

        createNotificationChannel();

        NotificationPayload notificationPayload = new NotificationPayload();

        // Title and alert are URL-decoded, and an empty or missing value gets placeholder text so
        // the notification still has content. The other fields, big-title and big-alert included,
        // are stored without decoding.
        String title = data.get("title");
        if (!TextUtils.isEmpty(title))  {
            notificationPayload.setTitle(decodeString(title));
        } else {
            notificationPayload.setTitle("title is empty.");
        }

        String alert = data.get("alert");
        if (!TextUtils.isEmpty(alert)) {
            notificationPayload.setAlert(decodeString(alert));
        } else {
            notificationPayload.setAlert("alert is empty.");
        }

        String largeIconUrl = data.get("large-icon");
        if (!TextUtils.isEmpty(largeIconUrl))   {
            notificationPayload.setLargeIconUrl(largeIconUrl);
        }

        // A non-empty pushImageFilePath makes this an IMAGE payload; the content-data below may
        // still overwrite both the type and the image URL.
        String pushImageFilePath = data.get("pushImageFilePath");
        if (!TextUtils.isEmpty(pushImageFilePath)) {
            notificationPayload.setImageUrl(pushImageFilePath);
            notificationPayload.setType(NotificationPayload.IMAGE);
        }

        // content-data is a JSON string. If it does not parse, the exception is printed and
        // jsonObject stays null, so the finally block skips all of it and the plain keys above
        // stand.
        String contentData = data.get("content-data");
        if (!TextUtils.isEmpty(contentData))    {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(contentData);
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (jsonObject != null) {
                    int type = jsonObject.optInt("type", 0);
                    // Example: {"type":10,"big-title":"A"} gives type EXPANDED, bigTitle "A" and
                    // placeholder text for bigAlert. For IMAGE and ANIMATION, an empty url keeps
                    // any imageUrl already taken from pushImageFilePath.
                    switch (type) {
                        case NotificationPayload.IMAGE: {
                            notificationPayload.setType(type);
                            String url = jsonObject.optString("url", "");
                            if (!TextUtils.isEmpty(url))
                                notificationPayload.setImageUrl(url);
                            }
                            break;
                        case NotificationPayload.ANIMATION:{
                            notificationPayload.setType(type);
                            String url = jsonObject.optString("url", "");
                            if (!TextUtils.isEmpty(url))
                                notificationPayload.setImageUrl(url);
                        }
                        break;
                        case NotificationPayload.EXPANDED: {
                            notificationPayload.setType(type);
                            String bigTitle = jsonObject.optString("big-title", "");
                            if (!TextUtils.isEmpty(bigTitle))
                                notificationPayload.setBigTitle(bigTitle);
                            else
                                notificationPayload.setBigTitle("bigTitle is empty.");

                            String bigAlert = jsonObject.optString("big-alert", "");
                            if (!TextUtils.isEmpty(bigAlert))
                                notificationPayload.setBigAlert(bigAlert);
                            else
                                notificationPayload.setBigAlert("bigAlert is empty.");
                            }
                            break;
                        default :
                            break;
                    }
                    // execute-data is an optional nested object whose url is stored as the payload
                    // url. getJSONObject throws when the key is missing or is not an object; that
                    // exception is caught, so the message still displays.
                    JSONObject executeJsonObject = null;
                    try {
                        executeJsonObject = jsonObject.getJSONObject("execute-data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        if (executeJsonObject != null)  {
                            int custom_type = executeJsonObject.optInt("type", 0);
                            String url = executeJsonObject.optString("url", "");
                            if (!TextUtils.isEmpty(url))
                                notificationPayload.setUrl(url);
                        }
                    }
                }
            }
        }

        // From N on, each message takes the next persisted counter value; below N the field is
        // left as it is, 0 on a new instance. The counter advances even when the Gateway check
        // below then suppresses display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationID = getNotificationID();
        }
        notificationPayload.notificationID = notificationID;

        // Gateway가 활성 상태이면 알림을 표시하지 않는다.
        if (Gateway.mIsActive)   {
            return;
        }

        // Routing by the URLs present: with neither, the notification is posted at once; with only
        // a large icon, the icon is downloaded first; with an image URL, the image is downloaded
        // and then the icon, if one is set. The download paths post from AsyncTask callbacks, so
        // onMessageReceived returns before those notifications appear.
        if (TextUtils.isEmpty(notificationPayload.getImageUrl()) && TextUtils.isEmpty(notificationPayload.getLargeIconUrl())) {
            showNotification(notificationPayload, data);
        } else if (TextUtils.isEmpty(notificationPayload.getImageUrl()) && !TextUtils.isEmpty(notificationPayload.getLargeIconUrl())) {
            showLargeIconNotification(notificationPayload, data);
        } else {
            showImageNotification(notificationPayload, data);
        }
    }

    /**
     * Reports receipt with the message's pushId ("0" when missing) and the csId, hId and sId from
     * the segmentInfo JSON, each -1 when absent or unparsable. The push type is 3 without
     * pushImageFilePath and 4 with one. Example: segmentInfo {"csId":7} yields csId 7, hId -1, sId
     * -1.
     */
    private void sendReceiveLog(Map<String, String> data) {
        String pushId = "0";
        int pushType = 0;
        int csId = -1;

        long hId = -1;
        long sId = -1;

        ActivityManager.getInstance().setApplicationContext(getApplicationContext());
        pushId = data.get("pushId");
        if (TextUtils.isEmpty(pushId)) {
            pushId = "0";
        }

        String segmentInfo = data.get("segmentInfo");
        if (!TextUtils.isEmpty(segmentInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(segmentInfo);

                csId = jsonObject.optInt("csId", -1);
                hId = jsonObject.optLong("hId", -1);
                sId = jsonObject.optLong("sId", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String pushImageFilePath = data.get("pushImageFilePath");
        if (TextUtils.isEmpty(pushImageFilePath)) {
            pushType = 3;
        } else {
            pushType = 4;
        }

        Log.d(TAG, "receivePush : " + pushId);
        ZalvovanLog.receivePush(pushId, pushType, csId, hId, sId);
    }

    /**
     * Holds the last assigned notification ID across the messages this service instance handles;
     * onMessageReceived copies it into each payload.
     */
    int notificationID = 0;
    /**
     * Returns the stored counter and saves counter + 1 under the "notificationID" key of the
     * "NotificationID" preferences file, so IDs survive restarts. Example: a stored 5 returns 5
     * and stores 6, while a stored Integer.MAX_VALUE is first reset to 0, returning 0 and storing
     * 1, so the +1 never overflows. apply() updates the in-memory value at once, and that is what
     * the next call reads.
     */
    private int getNotificationID() {
        SharedPreferences sharedPreferences = getSharedPreferences("NotificationID", 0);
        int notificationID = sharedPreferences.getInt("notificationID", 0);

        // notificationID가 Integer.MAX_VALUE보다 크거나 같을 경우 0으로 초기화시킨다.
        if (notificationID >= Integer.MAX_VALUE) {
            notificationID = 0;
        }

        // notificationID + 1을 저장하고 notificationID를 리턴한다.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("notificationID", notificationID + 1).apply();

        return notificationID;
    }

    // 큰 이미지 푸시
    private void showImageNotification(final NotificationPayload payload, final Map<String, String> data)   {
        // The image download runs first. Its callback stores the bitmap and, if a large icon URL
        // exists, starts a second download, so the two fetches run one after the other. A failed
        // image (null bitmap) posts at once without trying the icon, and a failed icon still posts
        // with the image. Each path ends in exactly one showNotification call.
        LoadBitmapAsyncTask loadBitmapAsyncTask = new LoadBitmapAsyncTask()  {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);

                if (bitmap != null) {
                    payload.setImageBitmap(bitmap);
                    if (!TextUtils.isEmpty(payload.getLargeIconUrl())) {
                        LoadBitmapAsyncTask loadBitmapAsyncTask = new LoadBitmapAsyncTask() {
                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                super.onPostExecute(bitmap);

                                if (bitmap != null) {
                                    payload.setLargeIconBitmap(bitmap);
                                    showNotification(payload, data);
                                } else {
                                    showNotification(payload, data);
                                }
                            }
                        };
                        loadBitmapAsyncTask.execute(payload.getLargeIconUrl());
                    } else {
                        showNotification(payload, data);
                    }
                } else {
                    showNotification(payload, data);
                }
            }
        };
        loadBitmapAsyncTask.execute(payload.getImageUrl());
    }

    /**
     * Used when there is a large icon but no image. The notification is posted whether or not the
     * icon download succeeds; only the presence of the large icon differs.
     */
    private void showLargeIconNotification(final NotificationPayload payload, final Map<String, String> data) {
        LoadBitmapAsyncTask loadBitmapAsyncTask = new LoadBitmapAsyncTask() {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);

                if (bitmap != null) {
                    payload.setLargeIconBitmap(bitmap);
                    showNotification(payload, data);
                } else {
                    showNotification(payload, data);
                }
            }
        };
        loadBitmapAsyncTask.execute(payload.getLargeIconUrl());
    }

    /**
     * Fetches params[0] over HTTP on a background thread and decodes the response with
     * BitmapFactory. It returns null on a malformed URL, an I/O error, or data that does not
     * decode. Callers override onPostExecute, which AsyncTask runs on the main thread with that
     * result.
     */
    class LoadBitmapAsyncTask extends AsyncTask<String, Void, Bitmap>   {
        @Override
        protected Bitmap doInBackground(String... params) {
            URL url = null;
            HttpURLConnection conn = null;
            Bitmap bitmap = null;
            try {
                url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();

                InputStream inputStream = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (MalformedURLException e)   {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }
    }


    /**
     * Registers the "default" channel with high importance, private lock-screen visibility, a
     * light color, lights and vibration. It runs for every message, and calling it again with the
     * same ID is allowed.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // default channel 생성.
            NotificationChannel defaultChannel = new NotificationChannel(NOTIFICATION_DEFAULT_CHANNEL_ID, NOTIFICATION_DEFAULT_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            defaultChannel.setDescription(NOTIFICATION_DEFAULT_CHANNEL_DESCRIPTION);
            defaultChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            defaultChannel.setLightColor(0xFF00FF00);
            defaultChannel.enableLights(true);
            defaultChannel.enableVibration(true);


            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(defaultChannel);
            }
        }
    }

    /**
     * Every branch posts under the payload's notificationID and then refreshes the single Default
     * group summary, whatever the payload type. MOVIE has no branch of its own and falls to
     * default, which renders like DEFAULT.
     */
    private void showNotification(final NotificationPayload payload, final Map<String, String> data)  {
        // The ID is read from the payload rather than the service field, so a delayed download
        // callback still posts under the ID assigned when its own message arrived.
        Context context = getApplicationContext();
        int notificationID = payload.notificationID;
        switch (payload.getType())  {
            case NotificationPayload.DEFAULT :  {
                // Html.fromHtml renders HTML tags in the alert and title, so markup such as <b> is
                // styled rather than shown literally. BigTextStyle lets the full alert show when
                // the notification is expanded.
                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                bigText.bigText(Html.fromHtml(payload.getAlert()));
                bigText.setBigContentTitle(Html.fromHtml(payload.getTitle()));

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_DEFAULT_CHANNEL_ID)
                        .setStyle(bigText);
                applyBasicOption(context, builder, payload, data);

                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(CustomFcmListenerService.this);
                notificationManagerCompat.notify(notificationID, builder.build());
                notifyGroupNotification(context, NotificationPayload.DEFAULT_GROUP, NotificationPayload.DEFAULT_GROUP_ID);
            }
            break;
            case NotificationPayload.IMAGE :  {
                NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle();
                if (payload.getImageBitmap() != null)
                    bigPicture.bigPicture(payload.getImageBitmap());

                // Passing null to bigLargeIcon hides the large icon in the expanded view, leaving
                // only the picture. Without a downloaded image, the expanded view shows just the
                // title and summary.
                bigPicture.bigLargeIcon(null);
                bigPicture.setBigContentTitle(Html.fromHtml(payload.getTitle()));
                bigPicture.setSummaryText(Html.fromHtml(payload.getAlert()));

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_DEFAULT_CHANNEL_ID)
                        .setStyle(bigPicture);

                applyBasicOption(context, builder, payload, data);

                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(CustomFcmListenerService.this);
                notificationManagerCompat.notify(notificationID, builder.build());
                notifyGroupNotification(context, NotificationPayload.DEFAULT_GROUP, NotificationPayload.DEFAULT_GROUP_ID);
            }
            break;
            case NotificationPayload.ANIMATION:  {
                // Built the same way as IMAGE, as a still BigPictureStyle of whatever bitmap was
                // downloaded.
                NotificationCompat.BigPictureStyle bigPicture = new NotificationCompat.BigPictureStyle();
                if (payload.getImageBitmap() != null)
                    bigPicture.bigPicture(payload.getImageBitmap());

                bigPicture.bigLargeIcon(null);
                bigPicture.setBigContentTitle(Html.fromHtml(payload.getTitle()));
                bigPicture.setSummaryText(Html.fromHtml(payload.getAlert()));

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_DEFAULT_CHANNEL_ID)
                        .setStyle(bigPicture);

                applyBasicOption(context, builder, payload, data);

                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(CustomFcmListenerService.this);
                notificationManagerCompat.notify(notificationID, builder.build());
                notifyGroupNotification(context, NotificationPayload.DEFAULT_GROUP, NotificationPayload.DEFAULT_GROUP_ID);
            }
            break;
            case NotificationPayload.EXPANDED:  {
                // Collapsed, this shows the title and alert set by applyBasicOption; expanded, it
                // shows big-title and big-alert from content-data instead.
                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                bigText.bigText(Html.fromHtml(payload.getBigAlert()));
                bigText.setBigContentTitle(Html.fromHtml(payload.getBigTitle()));

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_DEFAULT_CHANNEL_ID)
                        .setStyle(bigText);
                applyBasicOption(context, builder, payload, data);


                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(CustomFcmListenerService.this);
                notificationManagerCompat.notify(notificationID, builder.build());
                notifyGroupNotification(context, NotificationPayload.DEFAULT_GROUP, NotificationPayload.DEFAULT_GROUP_ID);
            }
            break;
            default : {
                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                bigText.bigText(Html.fromHtml(payload.getAlert()));
                bigText.setBigContentTitle(Html.fromHtml(payload.getTitle()));

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_DEFAULT_CHANNEL_ID)
                        .setStyle(bigText);
                applyBasicOption(context, builder, payload, data);

                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(CustomFcmListenerService.this);
                notificationManagerCompat.notify(notificationID, builder.build());
                notifyGroupNotification(context, NotificationPayload.DEFAULT_GROUP, NotificationPayload.DEFAULT_GROUP_ID);
            }
            break;

        }
    }

    /**
     * Sets what every branch shares: the collapsed title and text, the small icon from
     * MoodoMarble.GetPushIcon(), maximum priority with vibration and lights, the large icon when
     * one was downloaded, and the tap intent. The builder passed in is changed in place, and
     * callers go on to build from it.
     */
    private NotificationCompat.Builder applyBasicOption(Context context, NotificationCompat.Builder builder, final NotificationPayload payload, final Map<String, String> data)   {
        builder.setContentTitle(Html.fromHtml(payload.getTitle()))
                .setContentText(Html.fromHtml(payload.getAlert()))
                .setSmallIcon(MoodoMarble.GetPushIcon())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS);

        // On N and later each message joins DEFAULT_GROUP. GROUP_ALERT_CHILDREN makes the
        // individual messages alert while the summary from notifyGroupNotification stays silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setGroup(NotificationPayload.DEFAULT_GROUP)
                    .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN);
        }

        if (payload.getLargeIconBitmap() != null)   {
            builder.setLargeIcon(payload.getLargeIconBitmap());
        }
        // The tap intent carries the whole data map, and auto-cancel removes the notification once
        // it is tapped.
        builder.setContentIntent(getPendingIntent(data));
        builder.setAutoCancel(true);

        return null;
    }

    /**
     * Builds the tap intent that opens MoodoMarble. Every data entry is copied as a string extra,
     * "isShowPopup" is set to false and, when "custom" is present, its URL-decoded value is added
     * as "RunParam".
     */
    private PendingIntent getPendingIntent(final Map<String, String> data)    {
        final Bundle extras = new Bundle();
        Iterator<Map.Entry<String, String>> it = data.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            extras.putString(entry.getKey(), entry.getValue());
        }

        // The request code comes from a numeric "notificationID" in the data; for example, "42"
        // gives 42, and a missing or non-numeric value gives 20140626. FLAG_CANCEL_CURRENT cancels
        // any earlier PendingIntent with the same code and creates a new one, so the newest
        // message's extras are the ones delivered.
        String notificationID = data.get("notificationID");
        int requestCode = 0;
        if (!TextUtils.isEmpty(notificationID) && TextUtils.isDigitsOnly(notificationID)) {
            requestCode = Integer.valueOf(notificationID);
        } else {
            requestCode = 20140626;
        }

        Intent notifyIntent = new Intent(getApplicationContext(), MoodoMarble.class);
        notifyIntent.putExtras(extras);
        // This puts the raw data value, possibly null, under the same key already copied from the
        // map above.
        notifyIntent.putExtra("notificationID", notificationID);
        notifyIntent.putExtra("isShowPopup", false);

        String param = data.get("custom");
        if (!TextUtils.isEmpty(param))  {
            param = decodeString(param);
            notifyIntent.putExtra("RunParam", param);
        }

        return PendingIntent.getActivity(getApplicationContext(), requestCode, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * On N and later, posts or replaces the group's summary under groupId, so repeated calls leave
     * a single summary. Its text is generic: the group "Default" gives "Default group title" and
     * "Default group text". Below N nothing is posted here.
     */
    private void notifyGroupNotification(Context context, String group, int groupId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String title = String.format("%s group title", group);
            String text = String.format("%s group text", group);

            Notification notification = new NotificationCompat.Builder(context, NOTIFICATION_DEFAULT_CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(MoodoMarble.GetPushIcon())
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setGroup(group)
                    .setGroupSummary(true)
                    .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN)
                    .setAutoCancel(true)
                    .build();

            NotificationManagerCompat.from(CustomFcmListenerService.this).notify(groupId, notification);
        }
    }

    /**
     * URL-decodes as UTF-8, turning "%20" and "+" into spaces. On any exception, such as a
     * malformed "%zz" escape, the input is returned unchanged rather than failing the message.
     */
    private String decodeString(String decodeString) {
        String result = decodeString;
        try {
            result = URLDecoder.decode(decodeString, "UTF-8");
        } catch (Exception e) {
        }

        return result;
    }

    public String getScheme() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("nm");
        stringBuilder.append(R.string.game_code);

        return stringBuilder.toString();
    }
}
