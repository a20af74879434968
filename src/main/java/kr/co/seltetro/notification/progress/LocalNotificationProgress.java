/*
 * Shows Android progress-bar notifications whose values come from native code, reached through
 * static JNI entry points that forward to one lazily created instance. Configuration is set
 * through chained setters. init starts and binds an embedded service. For each request code, a
 * background task registers a dismiss receiver, has the service prepare a notification builder,
 * and starts a polling thread. That thread reads native values about every 60 ms and passes only
 * changed values to the service, which posts the notification. A context must be set before init,
 * and init must run before generateProgress; terminateService or onDestroy stops the threads and
 * the service.
 */
package kr.co.seltetro.notification.progress;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LocalNotificationProgress {

    private static LocalNotificationProgress mInstance = null;
    private Context mContext = null;
    private GLSurfaceView mGLSurfaceView = null;
    /**
     * Small icon resource id for setSmallIcon; the service also uses it as the request code of
     * each delete PendingIntent.
     */
    private int mIcon;
    /**
     * True from a binding init until a successful terminateService; generateProgress does nothing
     * while it is false.
     */
    private boolean mIsInitialize = false;
    private Class<?> mIntentClass = null;
    private Bitmap mLargeIconBitmap = null;

    /**
     * Applied only on API 23 and later, after the bitmap, so it wins when both are set.
     */
    private Icon mLargeIconIcon = null;

    /**
     * Static wrappers let native code call in without holding an instance reference.
     */
    public static void JniInitialize() {
        getInstance().init();
    }

    public static void JniGenerateProgress(int requestCode, String title, boolean isOnGoingEvent, String channelId) {
        getInstance().generateProgress(requestCode, title, isOnGoingEvent, channelId);
    }

    /**
     * Uses the channel id "default", which matters only on API 26 and later.
     */
    public static void JniGenerateProgress(int requestCode, String title, boolean isOnGoingEvent) {
        getInstance().generateProgress(requestCode, title, isOnGoingEvent, "default");
    }

    public static void JniRemoveProgress(int requestCode) {
        getInstance().removeProgress(requestCode);
    }

    public static void JniTerminateService() {
        getInstance().terminateService();
    }

    /**
     * Holder that the native calls receive and fill in place; requestCode names the notification
     * and is left out of equality and copying.
     */
    public class ProgressValue {
        public int requestCode = 0;
        public int max = 0;
        public int progress = 0;
        public String message = "";

        /**
         * This overloads equals rather than overriding Object.equals, and compares max, progress
         * and message only; a null message here throws, and the catch in run then ends the polling
         * thread.
         */
        public boolean equals(ProgressValue value) {
            if (max == value.max && progress == value.progress && message.equals(value.message)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * requestCode is not copied, so each holder keeps the code it was built with.
         */
        public void set(ProgressValue value) {
            max = value.max;
            progress = value.progress;
            message = value.message;
        }

        /**
         * A fresh bar reads 0 of 100 with no text.
         */
        public void setDefault() {
            max = 100;
            progress = 0;
            message = "";
        }
    }

    /**
     * Polls native state for one request code; mLastProgressValue holds the last value handed to
     * the service, so polls with no change post nothing.
     */
    private class ProgressThread implements Runnable {
        private ProgressValue mProgressValue = new ProgressValue();
        private ProgressValue mLastProgressValue = new ProgressValue();

        /**
         * Both holders start equal, so a first poll returning 0 of 100 with empty text posts
         * nothing.
         */
        public ProgressThread(int requestCode) {
            mProgressValue.setDefault();
            mLastProgressValue.setDefault();
            mProgressValue.requestCode = requestCode;
            mLastProgressValue.requestCode = requestCode;
        }

        public void run() {
            try {

                while (true) {

                    // An interrupt that arrives during sleep throws InterruptedException instead;
                    // either path ends the loop.
                    if (Thread.currentThread().isInterrupted() == true) {
                        break;
                    }

                    Thread.sleep(60);

                    // The end check comes before the update call, so updateEnd receives whatever
                    // mProgressValue holds after nativeIsPatchEnd; the final post drops the
                    // ongoing flag and the thread then exits.
                    if (nativeIsPatchEnd(mProgressValue) == true) {
                        mLastProgressValue.set(mProgressValue);
                        mBoundService.updateEnd(mProgressValue);
                        break;
                    }

                    nativeUpdatePatchValue(mProgressValue);

                    // A max of 0 is shown as a full bar: native values of max 0 and progress 37
                    // post as 100 of 100.
                    if (mProgressValue.max == 0) {
                        mProgressValue.max = 100;
                        mProgressValue.progress = 100;
                    }

                    // Only changes reach the service: polls that return 40 of 100 with the same
                    // text twice post once. If mBoundService has become null, the call throws and
                    // the catch ends the thread.
                    if (mProgressValue.equals(mLastProgressValue) == false) {
                        mLastProgressValue.set(mProgressValue);
                        mBoundService.update(mProgressValue);
                    }
                }

            } catch (InterruptedException e) {
            } catch (Exception e) {
            }
        }
    }

    /**
     * Carries the generateProgress arguments into the background task.
     */
    private class GenerateProgressInfo {
        public int requestCode;
        public String title;
        public boolean isOnGoingEvent;
        public String channelId;

        public GenerateProgressInfo(int requestCode, String title, boolean isOnGoingEvent, String channelId) {
            this.requestCode = requestCode;
            this.title = title;
            this.isOnGoingEvent = isOnGoingEvent;
            this.channelId = channelId;
        }
    }

    /**
     * Setup runs off the caller's thread because it may spin until the service connects.
     */
    private class GenerateProgressAsyncTask extends AsyncTask<GenerateProgressInfo, Void, Void> {

        @Override
        protected Void doInBackground(GenerateProgressInfo... params) {
            if (mIsInitialize == true) {
                GenerateProgressInfo info = params[0];
                if (info != null && (mProgressThreadMap.get(info.requestCode) == null)) {

                    // wait until the service connection delivers the bound service
                    while (mBoundService == null) {
                        ;
                    }

                    // The receiver is registered before any notification for this code is posted,
                    // so a dismiss is always heard.
                    setNotificationProgressBroadcastReceiver(info.requestCode);

                    // Only stores a builder; nothing appears until the thread's first changed
                    // value or its end.
                    mBoundService.generateProgress(info.requestCode, mIcon, mLargeIconBitmap, mLargeIconIcon, info.title,
                            mIntentClass, info.isOnGoingEvent, info.channelId);

                    Thread progressThread = new Thread(new ProgressThread(info.requestCode));
                    progressThread.start();
                    // The map entry marks this code as active; later generateProgress calls for it
                    // are ignored until removeProgress or stopProgressThread drops the entry.
                    mProgressThreadMap.put(info.requestCode, progressThread);
                }
            }
            return null;
        }
    }

    /**
     * Prefix of the per-notification delete action; the request code is appended, so code 7 gives
     * LocalNotificationProgressDelete7.
     */
    private final String DELETE_BROADCAST_NAME = "LocalNotificationProgressDelete";
    private HashMap<Integer, BroadcastReceiver> mBroadcastReceiverMap = new HashMap<Integer, BroadcastReceiver>();
    private HashMap<Integer, Thread> mProgressThreadMap = new HashMap<Integer, Thread>();
    private ProgressService mBoundService = null;

    /**
     * Only the first connection assigns mBoundService and runs init, which cancels all of the
     * app's notifications and gives the service an empty builder map; the background task spins
     * until this assignment.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            if (mBoundService == null) {
                mBoundService = ((ProgressService.LocalBinder) service).getService();
                mBoundService.init(DELETE_BROADCAST_NAME);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
        }
    };

    /**
     * The service is both started and bound, so it keeps running after an unbind until
     * stopService; if either call throws, mBoundService stays null.
     */
    private void doBindService() {
        try {
            Intent intent = new Intent(mContext, ProgressService.class);
            mContext.startService(intent);
            mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
        }
    }

    /**
     * Acts only while connected; mBoundService and mIsInitialize are left unchanged.
     */
    private void doUnbindService() {
        if (mBoundService != null) {
            try {
                mContext.unbindService(mConnection);
                mContext.stopService(new Intent(mContext, ProgressService.class));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Native hooks: the user dismissed a notification, fill in the current value, and report
     * whether progress has ended.
     */
    public static native void nativeUserRemoveProgress(int requestCode);

    public static native void nativeUpdatePatchValue(ProgressValue progressValue);

    public static native boolean nativeIsPatchEnd(ProgressValue progressValue);

    /**
     * Lazy creation without synchronization; every JNI entry point goes through here.
     */
    public static LocalNotificationProgress getInstance() {
        if (mInstance == null) {
            mInstance = new LocalNotificationProgress();
        }
        return mInstance;
    }

    private LocalNotificationProgress() {

    }

    /**
     * Setters store values and return the singleton for chaining; mContext must be set before
     * init, and the icons, intent class and surface view are read when each notification is
     * created.
     */
    public LocalNotificationProgress setContext(Context context) {
        mContext = context;
        return mInstance;
    }

    public LocalNotificationProgress setIcon(int icon) {
        mIcon = icon;
        return mInstance;
    }

    public LocalNotificationProgress setLargeIcon(Bitmap icon) {
        mLargeIconBitmap = icon;
        return mInstance;
    }

    public LocalNotificationProgress setLargeIcon(Icon icon) {
        mLargeIconIcon = icon;
        return mInstance;
    }

    public LocalNotificationProgress setIntentClass(Class<?> intentClass) {
        mIntentClass = intentClass;
        return mInstance;
    }

    public LocalNotificationProgress setGLSurfaceView(GLSurfaceView glSurfaceView) {
        mGLSurfaceView = glSurfaceView;
        return mInstance;
    }

    public void init() {
        // Binds at most once until terminateService, and only on API 16 or later; on older devices
        // mIsInitialize stays false and generateProgress does nothing.
        if (mIsInitialize == false && mBoundService == null && Build.VERSION.SDK_INT >= 16) {
            doBindService();
            mIsInitialize = true;
        }
    }

    /**
     * Returns at once; the real setup runs in a GenerateProgressAsyncTask. A request code that
     * already has a thread entry is ignored.
     */
    public void generateProgress(int requestCode, String title, boolean isOnGoingEvent, String channelId) {
        if (mIsInitialize == true && (mProgressThreadMap.get(requestCode) == null)) {

            GenerateProgressInfo info = new GenerateProgressInfo(requestCode, title, isOnGoingEvent, channelId);
            GenerateProgressAsyncTask asyncTask = new GenerateProgressAsyncTask();
            asyncTask.execute(info);
        }
    }

    /**
     * The thread is interrupted before the cancel so it does not repost afterwards; the receiver
     * is then dropped and the service cancels the notification and forgets its builder. Nothing
     * happens while the service is not connected.
     */
    public void removeProgress(int requestCode) {
        if (mBoundService != null) {
            Thread progressThread = mProgressThreadMap.get(requestCode);
            if (progressThread != null && progressThread.isAlive()) {
                progressThread.interrupt();
            }
            mProgressThreadMap.remove(requestCode);

            unregisterNotificationProgressBroadcastReceiver(requestCode);
            mBoundService.remove(requestCode, true);
        }
    }

    /**
     * Cancels every notification before unbinding; clearing mBoundService and mIsInitialize lets a
     * later init bind again. If unbind or stop throws, both stay set.
     */
    public void terminateService() {
        stopProgressThread();

        if (mBoundService != null) {
            mBoundService.remove();
            try {
                mContext.unbindService(mConnection);
                mContext.stopService(new Intent(mContext, ProgressService.class));
                mBoundService = null;
                mIsInitialize = false;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops the threads and unbinds, but leaves notifications and both flags as they are; the
     * service cancels its notifications in its own onDestroy if it is destroyed.
     */
    public void onDestroy() {
        stopProgressThread();
        doUnbindService();
    }

    /**
     * Live threads are interrupted and the map is emptied, so every request code can be generated
     * again.
     */
    private void stopProgressThread() {
        try {
            for (Map.Entry<Integer, Thread> entry : mProgressThreadMap.entrySet()) {
                Thread t = entry.getValue();
                if (t != null && t.isAlive() == true) {
                    t.interrupt();
                }
            }
            mProgressThreadMap.clear();
        } catch (Exception e) {
        }
    }

    /**
     * Unregisters only when a receiver exists for the code; removing an absent key does nothing.
     */
    private void unregisterNotificationProgressBroadcastReceiver(int requestCode) {
        BroadcastReceiver broadcastReceiver = mBroadcastReceiverMap.get(requestCode);
        if (broadcastReceiver != null) {
            mContext.unregisterReceiver(broadcastReceiver);
        }

        mBroadcastReceiverMap.remove(requestCode);
    }

    /**
     * The receiver runs when the user dismisses the notification; with a GLSurfaceView set, the
     * native call is queued onto its render thread, otherwise it runs on the receiver's thread.
     */
    private void setNotificationProgressBroadcastReceiver(final int requestCode) {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (mGLSurfaceView == null) {
                    nativeUserRemoveProgress(requestCode);
                } else {
                    mGLSurfaceView.queueEvent(new Runnable() {
                        public void run() {
                            nativeUserRemoveProgress(requestCode);
                        }
                    });
                }
            }
        };

        // The action is unique for each code, so each receiver sees only its own notification's
        // delete broadcast.
        mContext.registerReceiver(broadcastReceiver, new IntentFilter(DELETE_BROADCAST_NAME + requestCode));
        mBroadcastReceiverMap.put(requestCode, broadcastReceiver);
    }

    /**
     * Builds and posts the notifications; mProgressMap keeps a builder for each request code
     * between updates.
     */
    public static class ProgressService extends Service {
        private NotificationManager mNotificationManager = null;
        HashMap<Integer, ProgressStruct> mProgressMap = null;
        private final IBinder mBinder = new LocalBinder();
        private String mDeleteBroadcastName;

        @Override
        public IBinder onBind(Intent intent) {
            return mBinder;
        }

        /**
         * Must run before generateProgress because it creates the manager and the map; cancelAll
         * clears notifications left from an earlier run.
         */
        public void init(String deleteBroadcastName) {
            mDeleteBroadcastName = deleteBroadcastName;
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mProgressMap = new HashMap<Integer, ProgressStruct>();
            mNotificationManager.cancelAll();
        }

        /**
         * Any failure is swallowed and leaves no map entry, so later updates for this code post
         * nothing.
         */
        public void generateProgress(int requestCode, int icon, Bitmap largeIconBitmap, Icon largeIconIcon, String title,
                                     Class<?> intentClass, boolean isOnGoingEvent, String channelId) {
            try {
                ProgressStruct progressStruct = new ProgressStruct();
                progressStruct.isOnGoingEvent = isOnGoingEvent;

                Intent deleteIntent = new Intent(mDeleteBroadcastName + requestCode);
                // The PendingIntent request code is the icon id rather than requestCode; the
                // per-code action keeps the delete intents apart.
                PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(this, icon, deleteIntent, 0);

                // API 26 and later need a channel and the channel-aware builder constructor.
                if (Build.VERSION.SDK_INT >= 26) {
                    generateNotificationOverO(progressStruct, channelId, title);
                } else {
                    generateNotificationUnderO(progressStruct);
                }

                // The Icon overload of setLargeIcon exists only from API 23.
                if (Build.VERSION.SDK_INT >= 23) {
                    addLargeIconOverM(progressStruct, largeIconBitmap, largeIconIcon);
                } else if (Build.VERSION.SDK_INT >= 11) {
                    addLargeIconOverHONEYCOMB(progressStruct, largeIconBitmap);
                }

                progressStruct.builder.setSmallIcon(icon).setContentTitle(title).setDeleteIntent(pendingDeleteIntent);
                if (intentClass != null) {

                    Intent notificationIntent = new Intent(this, intentClass);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
                    // content PendingIntent, and the newest one replaces earlier extras.
                    PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    progressStruct.builder.setContentIntent(pendingNotificationIntent);
                }
                mProgressMap.put(requestCode, progressStruct);
            } catch (Exception e) {
            }
        }

        private void generateNotificationUnderO(ProgressStruct progressStruct) {
            try {
                if (Build.VERSION.SDK_INT < 26) {
                    progressStruct.builder = new Notification.Builder(this);
                }
            } catch (Exception e) {
            }
        }

        /**
         * Runs for each notification; the platform allows creating a channel whose id already
         * exists. setOnlyAlertOnce stops the repeated progress posts from alerting again.
         */
        @SuppressLint("NewApi")
        private void generateNotificationOverO(ProgressStruct progressStruct, String channelId, String title) {
            try {
                if (Build.VERSION.SDK_INT >= 26) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_DEFAULT);

                        channel.setDescription(title);
                        channel.enableVibration(false);
                        mNotificationManager.createNotificationChannel(channel);
                    }
                    progressStruct.builder = new Notification.Builder(this, channelId);
                    progressStruct.builder.setOnlyAlertOnce(true);
                }
            } catch (Exception e) {
            }
        }

        private void addLargeIconOverHONEYCOMB(ProgressStruct progressStruct, Bitmap largeIconBitmap) {
            if (largeIconBitmap != null) {
                progressStruct.builder.setLargeIcon(largeIconBitmap);
            }
        }

        @SuppressLint("NewApi")
        private void addLargeIconOverM(ProgressStruct progressStruct, Bitmap largeIconBitmap, Icon largeIconIcon) {
            if (largeIconBitmap != null) {
                progressStruct.builder.setLargeIcon(largeIconBitmap);
            }
            if (largeIconIcon != null) {
                progressStruct.builder.setLargeIcon(largeIconIcon);
            }
        }

        public void update(ProgressValue progressValue) {
            update(progressValue, false);
        }

        /**
         * Cancels and then reposts the final state; passing false keeps the builder in the map so
         * update can still find it.
         */
        public void updateEnd(ProgressValue progressValue) {

            remove(progressValue.requestCode, false);
            update(progressValue, true);
        }

        @SuppressLint("NewApi")
        private void update(ProgressValue progressValue, boolean isEnd) {

            ProgressStruct progressStruct = mProgressMap.get(progressValue.requestCode);
            if (progressStruct != null) {
                if (progressStruct.builder != null) {
                    try {
                        // setOngoing(false) is set on every build; ongoing behavior comes only
                        // from the flag added below.
                        progressStruct.builder.setProgress(progressValue.max, progressValue.progress, false).setOngoing(false);
                        progressStruct.builder.setContentText(progressValue.message);

                        Notification notification = progressStruct.builder.build();

                        // The ongoing flag is set only while progress is running, so the finished
                        // notification can be swiped away; the flags build() set are kept.
                        if (progressStruct.isOnGoingEvent == true && isEnd == false) {
                            notification.flags |= Notification.FLAG_ONGOING_EVENT;
                        }

                        mNotificationManager.notify(progressValue.requestCode, notification);
                    } catch (Exception e) {
                    }
                }
            }
        }

        /**
         * With isRemoveMap false the builder is kept, which updateEnd relies on for its repost.
         */
        public void remove(int requestCode, boolean isRemoveMap) {
            if (mNotificationManager != null) {
                mNotificationManager.cancel(requestCode);

                if (isRemoveMap == true) {
                    mProgressMap.remove(requestCode);
                }
            }
        }

        /**
         * Passing false while iterating avoids changing the map during the loop; the map is
         * cleared afterwards.
         */
        public void remove() {
            Set<Integer> keySet = mProgressMap.keySet();
            for (Integer i : keySet) {
                remove(i, false);
            }
            mProgressMap.clear();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            remove();
        }

        /**
         * Hands the service object directly to the client, which works only for a binding in the
         * same process.
         */
        public class LocalBinder extends Binder {
            ProgressService getService() {
                return ProgressService.this;
            }
        }

        /**
         * builder stays null if builder creation threw, and update then skips the entry.
         */
        private class ProgressStruct {
            public Notification.Builder builder = null;
            public boolean isOnGoingEvent = false;
        }
    }

}
