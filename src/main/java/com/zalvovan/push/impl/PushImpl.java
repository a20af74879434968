/*
 * Manages a device's push registration on the server, its notification permission flags per player
 * and per world, in-game push sending and locally scheduled notifications, all through one lazily
 * created singleton. Session lifecycle callbacks call updatePush, which loads the stored FCM token
 * into registrationId and runs the one-time migratePush, which may pull the server's permission
 * flags. It then hands off to updatePushInfo, which posts the device only when a fingerprint
 * string, the stored world flags or isForceUpdate show that something changed. The request methods
 * share pushUrl, registrationId and the PushDataManager store, and stop early with an error Result
 * when push is disabled or a required value is empty. Permission flags are seven-digit integers
 * built by generateAllowCode and decoded by createWorldAllowPushNotification. Local notifications
 * are scheduled through AlarmManager or JobScheduler under a generated ID, and the same ID cancels
 * them.
 */
package com.zalvovan.push.impl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.PersistableBundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Push;
import com.zalvovan.Result;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.push.LocalPushJobService;
import com.zalvovan.push.LocalPushService;
import com.zalvovan.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushImpl implements IRequest {
    public static final String TAG = "ZalvovanS.Push";
    /**
     * Operate types are passed through to postDevicesV3, and updatePushInfo compares them
     * case-insensitively. "U" means a world with no stored flag must be sent and then given a
     * default flag; "D" means a world with a stored flag must be sent and then marked with -1.
     */
    static final String NM_PUSH_OPERATE_TYPE_UPDATE = "U";
    static final String NM_PUSH_OPERATE_TYPE_DELETE = "D";
    /**
     * Compared with the stored player-level allow flag in isCanUseNotification. Only an exact
     * stored value of 1 turns notifications off; a flag such as 1000000 still counts as allowed.
     */
    private static final int PUSH_CONFIG_OFF = 1;
    public final int JOB_MAX_SIZE = 100; // JobScheduler 설정 시 최대 개수를 넘어가게 되면 예외가 발생.
    /**
     * The setLocalNotification methods return these negative codes instead of a generated
     * notification ID, so callers must check for these exact values before using the result as an
     * ID to cancel.
     */
    public final int CAN_NOT_USE_NOTIFICATION_ID = -1;
    public final int ACTIVITY_IS_NULL = -2;
    public final int JOB_SCHEDULER_IS_NULL = -3;
    public final int MORE_THAN_MAX_SIZE = -4;
    public final int SCHEDULE_FAILED = -5;

    private InitializeListener initializeListener;
    /**
     * Filled from the session's "pushUrl" entry in onCreatedSession. isExistPushUrl tests this
     * field, and most request methods stop with a "Not initialized" result while it is empty.
     */
    private String pushUrl;
    private String senderId;
    /**
     * Loaded from the stored FCM token by updatePush(context, type) and set through
     * setRegistrationId. Every server request sends it, and each request method refuses to run
     * while it is empty.
     */
    private String registrationId;
    /**
     * When true, updatePushInfo skips its "nothing changed" check and posts the device on every
     * call.
     */
    private boolean isForceUpdate = false;
    private boolean isUsePushUi = true;
    /**
     * setIgnoreTime keeps both hours in the range 0 to 24. This class only stores them and hands
     * them back through the getters.
     */
    private int ignoreStartHour = 0;
    private int ignoreEndHour = 0;
    /**
     * Holds the locale string recorded by the last updatePushInfo that passed its checks. It is
     * null after onInitializedSession, so onConfigurationChanged sends nothing until an update has
     * recorded a locale again.
     */
    private String language = null;
    /**
     * JobService target for setLocalNotificationWithJobScheduler. It is assigned only on Android O
     * and later and stays null below that.
     */
    private ComponentName mServiceComponent;

    /**
     * Holder idiom: the instance is built on the first call, and JVM class initialization
     * guarantees a single construction even when several threads call at once.
     */
    public static PushImpl getInstance() {
        return PushImplHolder.instance;
    }

    private static class PushImplHolder {
        static final PushImpl instance = new PushImpl();
    }

    /**
     * Runs at the first getInstance and reads the application context from ActivityManager at that
     * point. Manifest meta-data may name a custom JobService class. An empty value, or a class
     * that cannot be loaded, falls back to LocalPushJobService, so on O and later
     * mServiceComponent is never left null.
     */
    private PushImpl() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = ActivityManager.getInstance().getApplicationContext();
            String customLocalJobServiceName = Utils.getMetaDataString(context, "net.zalvovan.local.push.custom.jobservice");
            if (TextUtils.isEmpty(customLocalJobServiceName)) {
                mServiceComponent = new ComponentName(context, LocalPushJobService.class);
            } else {
                try {
                    mServiceComponent = new ComponentName(context, Class.forName(customLocalJobServiceName));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    Log.e(TAG, "set Zalvovan LocalPushService");
                    mServiceComponent = new ComponentName(context, LocalPushJobService.class);
                }
            }
        }
    }

    public void setDefaultInitializeListener() {
        this.initializeListener = null;
    }

    public InitializeListener getInitializeListener() {
        return this.initializeListener;
    }

    @Override
    public void onCreatedSession() {
        // Runs on every session creation, so the push URL follows the latest session
        // configuration, and isExistPushUrl becomes true only after this.
        this.pushUrl = SessionImpl.getInstance().getUrl("pushUrl");
    }

    @Override
    public void onInitializedSession() {
        // Clearing the recorded locale means a configuration change between session init and the
        // next device update does not trigger a send.
        this.language = null;
    }

    @Override
    public void onSignedSession() {
        // Registers the device right after sign-in, then stores the customizedPush URL. updatePush
        // may still be waiting on the network when savePushCustomized runs, and the two steps do
        // not depend on each other.
        Context context = ActivityManager.getInstance().getApplicationContext();
        updatePush(context, NM_PUSH_OPERATE_TYPE_UPDATE);
        savePushCustomized();
    }

    @Override
    public void onUpdatedSession(int status) {
        // Statuses 3, 4 and 1 all send the same device update; any other status, for example 2, is
        // ignored.
        if (status == 3) {
            Context context = ActivityManager.getInstance().getApplicationContext();
            updatePush(context, NM_PUSH_OPERATE_TYPE_UPDATE);
        } else if (status == 4) {
            Context context = ActivityManager.getInstance().getApplicationContext();
            updatePush(context, NM_PUSH_OPERATE_TYPE_UPDATE);
        } else if (status == 1) {
            Context context = ActivityManager.getInstance().getApplicationContext();
            updatePush(context, NM_PUSH_OPERATE_TYPE_UPDATE);
        }
    }

    public void onUpdateSession(int call, Map<String, Object> infostruct) {
       // The && short-circuit means infostruct is only read when call is 2. The stored "worldID"
       // value is cast to String and sent as a delete for that world through the worldID overload
       // of updatePush.
       if (call == 2 && infostruct.containsKey("worldID")) {
           String worldID = (String)infostruct.get("worldID");
           Context context = ActivityManager.getInstance().getApplicationContext();
           updatePush(context, NM_PUSH_OPERATE_TYPE_DELETE, worldID);
       }
    }
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Sends only when a locale was recorded and it differs from the current one. For example,
        // "ko_KR" is recorded and the user switches to "en_US": this sends an update, and
        // updatePushInfo records "en_US", so a second change event with the same locale does
        // nothing.
        if (null != language && !language.equals(Locale.getDefault().toString())) {
            Context context = ActivityManager.getInstance().getApplicationContext();
            updatePush(context, NM_PUSH_OPERATE_TYPE_UPDATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void savePushCustomized() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        // Copies the session's "customizedPush" value into the NM_PUSH_CUSTOM preferences. commit
        // writes synchronously before returning, so a reader started after this call sees the new
        // value.
        String customizedPush = SessionImpl.getInstance().getUrl("customizedPush");
        SharedPreferences prefs = context.getSharedPreferences("NM_PUSH_CUSTOM", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("customizedPush", customizedPush);
        editor.commit();
    }

    private void updatePush(final Context context, final String operateType) {
        // With push disabled the whole automatic registration is skipped silently; only a verbose
        // log is written.
        boolean usePush = com.zalvovan.Configuration.getUsePush();
        if (false == usePush) {
            Log.v(TAG, "try to updatePush. but usePush is false");
            return;
        }

        // The device key is the Android ID when one is available, otherwise the session's device
        // key. The same rule is used in getPushInfo, so the registered record and later lookups
        // use the same key.
        String androidID = Utils.getAndroidID(context);
        String deviceKey;
        if (TextUtils.isEmpty(androidID)) {
            Log.w(TAG, "updatePush. AndroidID is null");

            SessionImpl sessionImpl = SessionImpl.getInstance();
            deviceKey = sessionImpl.getDeviceKey();
        } else {
            deviceKey = androidID;
        }

        final String updatePushDeviceKey = deviceKey;

        final SessionImpl sessionImpl = SessionImpl.getInstance();
        final String playerId = sessionImpl.getPlayerID();
        final String gameToken = sessionImpl.getGameToken();
        //registrationId 업데이트
        Log.d(TAG, "loadRegistrationId");
        // The token saved under "FcmRefreshedToken" is written into PushDataManager and read back.
        // The field therefore holds whatever the push store returns, even when the preference is
        // missing and null is saved.
        SharedPreferences pref = context.getSharedPreferences("FcmRefreshedToken", Context.MODE_PRIVATE);
        String fcmRegistrationId = pref.getString("fcmRegistrationId", null);

        PushDataManager sharedPreferencesStorage = new PushDataManager(context);
        sharedPreferencesStorage.saveRegistrationId(fcmRegistrationId);
        registrationId = sharedPreferencesStorage.loadRegistrationId();

        // Migration runs first so that, on the first run, flags fetched from the server are
        // already stored when the callback reads pushAllowFlag for the player.
        migratePush(new MigratePushListener() {
            @Override
            public void onMigrated() {
                PushDataManager sharedPreferencesStorage = new PushDataManager(context);
                // Read inside the callback and not before migratePush, because migration may have
                // just saved a new flag for this player.
                int pushAllowFlag = sharedPreferencesStorage.loadPushAllowFlag(playerId);
                updatePushInfo(context, playerId, pushAllowFlag, updatePushDeviceKey, gameToken, operateType, new UpdatePushListener() {
                    @Override
                    public void onUpdated(Result result) {
                        //default 전송에 대해서는 별다른 처리를 하지 않는다.
                        Log.v(TAG, "updatePushInfo " + result);
                    }
                });
            }
        });
    }

    /**
     * Same flow as the two-argument updatePush, except that registrationId is not reloaded from
     * the FCM preferences and the given worldID is passed on instead of the session's world.
     */
    private void updatePush(final Context context, final String operateType, final String worldID) {
        boolean usePush = com.zalvovan.Configuration.getUsePush();
        if (false == usePush) {
            Log.v(TAG, "try to updatePush. but usePush is false");
            return;
        }

        String androidID = Utils.getAndroidID(context);
        String deviceKey;
        if (TextUtils.isEmpty(androidID)) {
            Log.w(TAG, "updatePush. AndroidID is null");

            SessionImpl sessionImpl = SessionImpl.getInstance();
            deviceKey = sessionImpl.getDeviceKey();
        } else {
            deviceKey = androidID;
        }

        final String updatePushDeviceKey = deviceKey;

        final SessionImpl sessionImpl = SessionImpl.getInstance();
        final String playerId = sessionImpl.getPlayerID();
        final String gameToken = sessionImpl.getGameToken();

        // As in the other overload, the allow flag is read only after migration finishes, and the
        // result is only logged.
        migratePush(new MigratePushListener() {
            @Override
            public void onMigrated() {
                PushDataManager sharedPreferencesStorage = new PushDataManager(context);
                int pushAllowFlag = sharedPreferencesStorage.loadPushAllowFlag(playerId);
                updatePushInfo(context, playerId, pushAllowFlag, updatePushDeviceKey, gameToken, operateType, worldID, new UpdatePushListener() {
                    @Override
                    public void onUpdated(Result result) {
                        //default 전송에 대해서는 별다른 처리를 하지 않는다.
                        Log.v(TAG, "updatePushInfo " + result);
                    }
                });
            }
        });
    }

    /**
     * A null listener is ignored. When an activity exists, the callback is posted to its UI
     * thread, so listeners run there even when called from an HTTP callback. With no activity, the
     * listener runs on the calling thread.
     */
    private void responseOnUpdate(final UpdatePushListener updatePushListener, final Result result) {
        if (null != updatePushListener) {
            Activity activity = ActivityManager.getInstance().getActivity();
            if (null == activity) {
                Log.e(TAG, "activity is null");
                updatePushListener.onUpdated(result);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updatePushListener.onUpdated(result);
                    }
                });
            }
        }
    }
    public interface InitializeListener {
        void onInitialized(final Result result);
    }

    /**
     * The checks run in a fixed order and the first failure decides the reported Result. The
     * listener is called on every path, including the early ones, without a null check, so callers
     * must pass one. The stored flag changes only after the server confirms success.
     */
    public void requestUpdateAllowPush(final Context context, final String userKey, final Push.AllowPushNotification notice, final Push.AllowPushNotification game, final Push.AllowPushNotification nightNotice, final String gameToken, final Push.SetAllowPushNotificationListener listener) {
        boolean usePush = com.zalvovan.Configuration.getUsePush();
        if (false == usePush) {
            String description = "usePush is false. If you use this API, set usePush true first";
            Log.e(TAG, description);

            Result result = new Result(196611, -110102, description);
            listener.onSet(result);
            return;
        }

        boolean isExistPushUrl = isExistPushUrl();
        if (!isExistPushUrl) {
            String description = "Not initialized";
            Log.e(TAG, description);

            Result result = new Result(65537, -110002, description);
            listener.onSet(result);
            return;
        }

        if (null == context) {
            String description = "Context is null";
            Log.e(TAG, description);

            Result result = new Result(196610, -110003, description);
            listener.onSet(result);
            return;
        }

        if (TextUtils.isEmpty(pushUrl)) {
            String description = "pushUrl is null";
            Log.w(TAG, description);

            Result result = new Result(196609, -110002, description);
            listener.onSet(result);
            return;
        }

        if (TextUtils.isEmpty(userKey)) {
            String description = "userKey is null";
            Log.w(TAG, description);

            Result result = new Result(196609, -110103, description);
            listener.onSet(result);
            return;
        }

        if (TextUtils.isEmpty(gameToken)) {
            String description = "gameToken is null";
            Log.w(TAG, description);

            Result result = new Result(196609, -110001, description);
            listener.onSet(result);
            return;
        }

        if (TextUtils.isEmpty(registrationId)) {
            String description = "registrationId is null";
            Log.e(TAG, description);

            Result result = new Result(65538, -110100, description);
            listener.onSet(result);
            return;
        }

        //모두 설정하지 않을 경우 빠르게 종료한다.
        if ((Push.AllowPushNotification.NONE == notice)
                && (Push.AllowPushNotification.NONE == game)
                && (Push.AllowPushNotification.NONE == nightNotice)) {
            String description = "Notice push, game push, night notice push is none";
            Log.e(TAG, description);

            Result result = new Result(65538, -110101, description);
            listener.onSet(result);
            return;
        }

        // An HTTP success is not enough: the body's "success" field must also be true, otherwise
        // its errorCode is reported. The flag is computed and saved under userKey only in the
        // confirmed branch, so a rejected request leaves local state unchanged.
        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean isSuccess = jsonObject.optBoolean("success");
                        if (true == isSuccess) {
                            // NONE keeps the digit that was stored before. For example, notice ON,
                            // game NONE, nightNotice OFF with 1000011 stored gives 100 + 10 + 0 +
                            // 1000000 = 1000110.
                            int pushAllowFlag = generateAllowCode(notice, game, nightNotice);

                            PushDataManager sharedPreferencesStorage = new PushDataManager(context.getApplicationContext());
                            sharedPreferencesStorage.savePushAllowFlag(userKey, pushAllowFlag);

                            listener.onSet(result);
                        } else {
                            // A response with no errorCode field is reported with code -1.
                            int errorCode = jsonObject.optInt("errorCode", -1);
                            Result errorResult = new Result(65538, errorCode, "Push update error code : " + errorCode);
                            listener.onSet(errorResult);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        // A body that is not valid JSON is reported as -110004 with the parser's
                        // message.
                        Result errorResult = new Result(196613, -110004, e.getMessage());
                        listener.onSet(errorResult);
                    }
                } else {
                    Result errorResult = new Result(65538, -110000, "Push update error " + result);
                    listener.onSet(errorResult);
                }
            }
        };

        // The app version is sent with the three settings so the server can tie them to the
        // registration.
        PushNetwork.postAllowPush(pushUrl, registrationId, notice, game, nightNotice, userKey, gameToken, Utils.getAppVersion(context), httpAsyncTaskListener);
    }

    /**
     * A null world makes generateAllowCode merge with the player-level stored flag instead of a
     * per-world flag.
     */
    public int generateAllowCode(final Push.AllowPushNotification notice, final Push.AllowPushNotification game, final Push.AllowPushNotification nightNotice) {
        return generateAllowCode(null, notice, game, nightNotice);
    }

    /**
     * Builds 1000000 + notice*100 + game*10 + nightNotice. ON sets a digit to 1 and OFF leaves it
     * at 0. NONE copies the digit from the previous flag, which is the one stored for the
     * session's player (and world, if given), or 111 when nothing is stored. For example, all
     * three NONE with nothing stored gives 1000111.
     */
    public int generateAllowCode(final String worldID, final Push.AllowPushNotification notice, final Push.AllowPushNotification game, final Push.AllowPushNotification nightNotice) {
        // Parsing the decimal strings gives 1000000 and 111; the mask holds the digit positions
        // apart and is subtracted before the digits are read.
        int mask = Integer.valueOf("1000000");
        int beforeAllow = Integer.valueOf("111");
        int allowCode = 0;

        SessionImpl sessionImpl = SessionImpl.getInstance();
        Context context = ActivityManager.getInstance().getApplicationContext();
        PushDataManager sharedPreferencesStorage = new PushDataManager(context);

        // An empty worldID selects the player-level flag. Otherwise the flag stored for that
        // player and world is used, and if none exists the 111 default stays in place.
        if (TextUtils.isEmpty(worldID)) {
            boolean isContainPushAllowFlag = sharedPreferencesStorage.isContainPushAllowFlag(sessionImpl.getPlayerID());
            if (true == isContainPushAllowFlag) {
                beforeAllow = sharedPreferencesStorage.loadPushAllowFlag(sessionImpl.getPlayerID()) - mask;
            }
        } else {
            boolean isContainPushAllowFlag = sharedPreferencesStorage.isContainPushAllowFlag(sessionImpl.getPlayerID(), worldID);
            if (true == isContainPushAllowFlag) {
                beforeAllow = sharedPreferencesStorage.loadPushAllowFlag(sessionImpl.getPlayerID(), worldID) - mask;
            }
        }

        if (Push.AllowPushNotification.NONE == notice) {
            // Hundreds digit: for a previous value of 101, 101 / 10 / 10 = 1, so 100 is added.
            allowCode += (beforeAllow / 10 / 10) * 100;
        } else if (Push.AllowPushNotification.ON == notice) {
            allowCode += 100;
        }

        if (Push.AllowPushNotification.NONE == game) {
            // Tens digit: for 101, 101 / 10 % 10 = 0, so nothing is added.
            allowCode += (beforeAllow / 10 % 10) * 10;
        } else if (Push.AllowPushNotification.ON == game) {
            allowCode += 10;
        }

        if (Push.AllowPushNotification.NONE == nightNotice) {
            // Units digit: for 101, 101 % 10 = 1, so 1 is added.
            allowCode += beforeAllow % 10;
        } else if (Push.AllowPushNotification.ON == nightNotice) {
            allowCode += 1;
        }

        // The mask is added back so stored and decoded flags keep the seven-digit form that
        // createWorldAllowPushNotification expects.
        allowCode += mask;
        return allowCode;
    }

    /**
     * On an early failure all three settings are reported as OFF, and the listener is called only
     * if it is non-null. This method checks registrationId before userKey, while
     * requestUpdateAllowPush checks them the other way round, so the same bad input can produce
     * different error codes.
     */
    public void requestAllowPush(final Context context, final String userKey, final Push.GetAllowPushNotificationListener listener) {
        boolean usePush = com.zalvovan.Configuration.getUsePush();
        if (false == usePush) {
            String description = "usePush is false. If you use this API, set usePush true first";
            Log.e(TAG, description);

            if (null != listener) {
                Push.AllowPushNotification isUse = Push.AllowPushNotification.OFF;
                Result result = new Result(196611, -111102, description);
                listener.onGet(result, isUse, isUse, isUse);
            }
            return;
        }

        boolean isExistPushUrl = isExistPushUrl();
        if (!isExistPushUrl) {
            String description = "Not initialized";
            Log.e(TAG, description);

            if (null != listener) {
                Push.AllowPushNotification isUse = Push.AllowPushNotification.OFF;
                Result result = new Result(65537, -111002, description);
                listener.onGet(result, isUse, isUse, isUse);
            }
            return;
        }

        if (null == context) {
            String description = "Context is null";
            Log.e(TAG, description);

            if (null != listener) {
                Push.AllowPushNotification isUse = Push.AllowPushNotification.OFF;
                Result result = new Result(196610, -111003, description);
                listener.onGet(result, isUse, isUse, isUse);
            }
            return;
        }

        if (TextUtils.isEmpty(pushUrl)) {
            String description = "push url is null";
            Log.e(TAG, description);

            if (null != listener) {
                Push.AllowPushNotification isUse = Push.AllowPushNotification.OFF;
                Result result = new Result(196610, -111002, description);
                listener.onGet(result, isUse, isUse, isUse);
            }
            return;
        }

        if (TextUtils.isEmpty(registrationId)) {
            String description = "registrationId is null";
            Log.e(TAG, description);

            if (null != listener) {
                Push.AllowPushNotification isUse = Push.AllowPushNotification.OFF;
                Result result = new Result(196610, -111100, description);
                listener.onGet(result, isUse, isUse, isUse);
            }
            return;
        }

        if (TextUtils.isEmpty(userKey)) {
            String description = "userKey is null";
            Log.e(TAG, description);

            if (null != listener) {
                Push.AllowPushNotification isUse = Push.AllowPushNotification.OFF;
                Result result = new Result(196610, -111103, description);
                listener.onGet(result, isUse, isUse, isUse);
            }
            return;
        }

        // Reads the three settings from the server. Every failing path reports OFF for all three,
        // so callers see the same shape of answer whatever went wrong.
        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean isSuccess = jsonObject.optBoolean("success", false);

                        if (true == isSuccess) {
                            // A success response without a "resultData" object throws here and is
                            // reported through the JSONException branch as -111004.
                            JSONObject resultData = jsonObject.getJSONObject("resultData");

                            Push.AllowPushNotification notice = Push.AllowPushNotification.OFF;
                            // A missing or false field maps to OFF; only an explicit true maps to
                            // ON. NONE is never returned from this method.
                            boolean isUse = resultData.optBoolean("allowNoticePush", false);
                            if (true == isUse) {
                                notice = Push.AllowPushNotification.ON;
                            }

                            Push.AllowPushNotification game = Push.AllowPushNotification.OFF;
                            isUse = resultData.optBoolean("allowGamePush", false);
                            if (true == isUse) {
                                game = Push.AllowPushNotification.ON;
                            }

                            Push.AllowPushNotification nightNotice = Push.AllowPushNotification.OFF;
                            isUse = resultData.optBoolean("allowNightNoticePush", false);
                            if (true == isUse) {
                                nightNotice = Push.AllowPushNotification.ON;
                            }
                            listener.onGet(result, notice, game, nightNotice);
                        } else {
                            // Unlike the update paths, a missing errorCode defaults to 0 here, so
                            // a body with success false and no code is reported with code 0 and a
                            // failing Result.
                            int errorCode = jsonObject.optInt("errorCode");
                            Result errorResult = new Result(65538, errorCode, "get allow push server error. errorCode : " + errorCode);
                            Push.AllowPushNotification isUse = Push.AllowPushNotification.OFF;
                            listener.onGet(errorResult, isUse, isUse, isUse);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Result errorResult = new Result(196613, -111004, e.getMessage());
                        Push.AllowPushNotification isUse = Push.AllowPushNotification.OFF;
                        listener.onGet(errorResult, isUse, isUse, isUse);
                    }
                } else {
                    // A transport failure passes the HTTP layer's Result on unchanged.
                    Push.AllowPushNotification isUse = Push.AllowPushNotification.OFF;
                    listener.onGet(result, isUse, isUse, isUse);
                }
            }
        };

        PushNetwork.getAllowPush(pushUrl, registrationId, userKey, httpAsyncTaskListener);
    }

    /**
     * Uses the session's "columbusPushUrl" instead of pushUrl, and takes the player from the
     * session when the response arrives rather than from a parameter. Each world returned by the
     * server is decoded and also stored locally.
     */
    public void requestWorldsAllowPush(final Context context, final Push.GetWorldsAllowPushNotificationListener listener) {
        SessionImpl sessionImpl = SessionImpl.getInstance();
        // The URL is read before the usePush check, but it is only used after all checks pass.
        final String columbusPushUrl = sessionImpl.getUrl("columbusPushUrl");

        boolean usePush = com.zalvovan.Configuration.getUsePush();
        if (false == usePush) {
            String description = "usePush is false. If you use this API, set usePush true first";
            Log.e(TAG, description);

            if (null != listener) {
                Result result = new Result(196611, -113101, description);
                listener.onGet(result, null);
            }
            return;
        }

        if (TextUtils.isEmpty(columbusPushUrl)) {
            String description = "Not initialized";
            Log.e(TAG, description);

            if (null != listener) {
                Result result = new Result(65537, -113002, description);
                listener.onGet(result, null);
            }
            return;
        }

        if (TextUtils.isEmpty(registrationId)) {
            String description = "registrationId is null";
            Log.e(TAG, description);

            if (null != listener) {
                Result result = new Result(196610, -113100, description);
                listener.onGet(result, null);
            }
            return;
        }

        if (null == context) {
            String description = "Context is null";
            Log.e(TAG, description);

            if (null != listener) {
                Result result = new Result(196610, -113003, description);
                listener.onGet(result, null);
            }
            return;
        }

        // One store instance is created here and captured by the callback, so the context is
        // needed only up to this point.
        final PushDataManager sharedPreferencesStorage = new PushDataManager(context.getApplicationContext());

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean isSuccess = jsonObject.optBoolean("success");

                        if (true == isSuccess) {
                            JSONObject resultData = jsonObject.getJSONObject("resultData");
                            // resultData is expected to map each world ID to an integer flag of
                            // the seven-digit form.
                            Map<String, Object> map = Utils.toMap(resultData);

                            final List<Push.WorldAllowPushNotification> worldAllowList = new ArrayList<>();
                            int pushAllowFlag;
                            for (String worldID : map.keySet()) {
                                // A missing or zero server value falls back to the player-level
                                // flag. For example, {"w1":0,"w2":1000100} gives w1 the player's
                                // stored flag and w2 the value 1000100.
                                pushAllowFlag = sharedPreferencesStorage.loadPushAllowFlag(SessionImpl.getInstance().getPlayerID());
                                if (null != map.get(worldID) && 0 != (Integer) map.get(worldID)) {
                                    pushAllowFlag = (Integer) map.get(worldID);
                                }

                                Push.WorldAllowPushNotification worldAllowPushNotification = createWorldAllowPushNotification(worldID, pushAllowFlag);
                                worldAllowList.add(worldAllowPushNotification);

                                // Each world's flag is stored, so a later generateAllowCode call
                                // for that world merges NONE with the server's value.
                                sharedPreferencesStorage.savePushAllowFlag(SessionImpl.getInstance().getPlayerID(), worldID, pushAllowFlag);
                            }

                            listener.onGet(result, worldAllowList);
                        } else {
                            // On a server failure the "resultData" string becomes the Result's
                            // description and the list is null.
                            String resultData = jsonObject.optString("resultData");
                            int errorCode = jsonObject.optInt("errorCode");

                            Result errorResult = new Result(65538, errorCode, resultData);
                            listener.onGet(errorResult, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        Result errorResult = new Result(196613, -113004, e.getMessage());
                        listener.onGet(errorResult, null);
                    }
                } else {
                    Result errorResult = new Result(65538, -113000, "Push request error " + result);
                    listener.onGet(errorResult, null);
                }
            }
        };

        PushNetwork.getWorldAllowPush(columbusPushUrl, registrationId, httpAsyncTaskListener);
    }

    /**
     * Decodes a seven-digit flag into three settings, treating any non-zero digit as ON. For
     * example, 1000110 minus the mask is 110: 110 / 10 / 10 = 1 gives notice ON, 11 % 10 = 1 gives
     * game ON, and 110 % 10 = 0 gives nightNotice OFF.
     */
    private Push.WorldAllowPushNotification createWorldAllowPushNotification(final String worldID, final int pushAllowCode) {
        int mask = Integer.valueOf("1000000");
        int pushAllowFlag = pushAllowCode - mask;

        Push.AllowPushNotification notice;
        if (0 == ((pushAllowFlag / 10) / 10)) {
            notice = Push.AllowPushNotification.OFF;
        } else {
            notice = Push.AllowPushNotification.ON;
        }

        Push.AllowPushNotification game;
        if (0 == ((pushAllowFlag / 10) % 10)) {
            game = Push.AllowPushNotification.OFF;
        } else {
            game = Push.AllowPushNotification.ON;
        }

        Push.AllowPushNotification nightNotice;
        if (0 == (pushAllowFlag % 10)) {
            nightNotice = Push.AllowPushNotification.OFF;
        } else {
            nightNotice = Push.AllowPushNotification.ON;
        }

        return new Push.WorldAllowPushNotification(worldID, notice, game, nightNotice);
    }

    /**
     * Builds every world's flag before the request and stores the whole map only after the server
     * confirms success. If every entry has an empty world ID, an empty map is still posted.
     */
    public void requestUpdateWorldsAllowPush(final Context context, final List<Push.WorldAllowPushNotification> worldAllowPushNotifications, final Push.SetWorldsAllowPushNotificationListener listener) {
        SessionImpl sessionImpl = SessionImpl.getInstance();
        final String columbusPushUrl = sessionImpl.getUrl("columbusPushUrl");

        boolean usePush = com.zalvovan.Configuration.getUsePush();
        if (false == usePush) {
            String description = "usePush is false. If you use this API, set usePush true first";
            Log.e(TAG, description);

            Result result = new Result(196611, -112102, description);
            listener.onSet(result);
            return;
        }

        if (TextUtils.isEmpty(columbusPushUrl)) {
            String description = "Not initialized";
            Log.e(TAG, description);

            if (null != listener) {
                Result result = new Result(65537, -112002, description);
                listener.onSet(result);
            }
            return;
        }

        if (null == context) {
            String description = "Context is null";
            Log.e(TAG, description);

            Result result = new Result(196610, -112003, description);
            listener.onSet(result);
            return;
        }

        if (TextUtils.isEmpty(registrationId)) {
            String description = "registrationId is null";
            Log.e(TAG, description);

            Result result = new Result(65538, -112100, description);
            listener.onSet(result);
            return;
        }

        // A null or empty list is rejected before any flag is computed.
        if (null == worldAllowPushNotifications || worldAllowPushNotifications.size() == 0) {
            String description = "worldAllowPushNotifications is null or empty";
            Log.e(TAG, description);

            Result result = new Result(196610, -112101, description);
            listener.onSet(result);
            return;
        }

        final Map<String, Object> allowMap = new HashMap<>();
        // Results are keyed by world ID in a HashMap, so if the same world appears twice, the
        // later entry's flag replaces the earlier one.
        for (Push.WorldAllowPushNotification worldAllowPushNotification : worldAllowPushNotifications) {
            String worldID = worldAllowPushNotification.getWorldID();
            if (TextUtils.isEmpty(worldID)) {
                Log.e(TAG, "worldID is null or empty. skip...");
                continue;
            }

            Push.AllowPushNotification notice = worldAllowPushNotification.getNotice();
            Push.AllowPushNotification game = worldAllowPushNotification.getGame();
            Push.AllowPushNotification nightNotice = worldAllowPushNotification.getNightNotice();
            // Passing the world ID makes NONE settings keep that world's stored digits rather than
            // the player-level ones.
            int pushAllowFlag = generateAllowCode(worldID, notice, game, nightNotice);
            allowMap.put(worldID, pushAllowFlag);
        }

        final PushDataManager sharedPreferencesStorage = new PushDataManager(context.getApplicationContext());

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean isSuccess = jsonObject.optBoolean("success", false);

                        if (true == isSuccess) {
                            // The flags are saved under the session's player at response time,
                            // together with the map built before the request.
                            sharedPreferencesStorage.savePushAllowFlag(SessionImpl.getInstance().getPlayerID(), allowMap);
                            listener.onSet(result);
                        } else {
                            String resultData = jsonObject.optString("resultData");
                            int errorCode = jsonObject.optInt("errorCode");

                            Result errorResult = new Result(65538, errorCode, resultData);
                            listener.onSet(errorResult);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        Result errorResult = new Result(196613, -112004, e.getMessage());
                        listener.onSet(errorResult);
                    }
                } else {
                    Result errorResult = new Result(65538, -112000, "Push update error " + result);
                    listener.onSet(errorResult);
                }
            }
        };

        PushNetwork.postWorldsAllowPush(columbusPushUrl, registrationId, allowMap, httpAsyncTaskListener);
    }

    /**
     * Short form of updatePushInfo that always registers with operate type "U" and the session's
     * world.
     */
    public void updatePushInfo(Context context, String userKey, int pushAllowFlag, String deviceKey, String gameToken, UpdatePushListener updatePushListener) {
        updatePushInfo(context, userKey, pushAllowFlag, deviceKey, gameToken, NM_PUSH_OPERATE_TYPE_UPDATE, updatePushListener);
    }

    /**
     * Posts the device registration, using the session's world. Every result, including early
     * failures and the "nothing changed" skip, goes through responseOnUpdate, so listeners run on
     * the UI thread when an activity exists.
     */
    public void updatePushInfo(final Context context, final String userKey, final int pushAllowFlag, final String deviceKey, final String gameToken, final String operateType, final UpdatePushListener updatePushListener) {
        boolean usePush = com.zalvovan.Configuration.getUsePush();
        if (false == usePush) {
            String description = "usePush is false. If you use this API, set usePush true first";
            Log.e(TAG, description);

            Result result = new Result(196611, description);
            responseOnUpdate(updatePushListener, result);
            return;
        }

        boolean isExistPushUrl = isExistPushUrl();
        if (!isExistPushUrl) {
            String description = "Not initialized";
            Log.e(TAG, description);

            Result result = new Result(65537, description);
            responseOnUpdate(updatePushListener, result);
            return;
        }

        if (null == context) {
            String description = "Context is null";
            Log.e(TAG, description);

            Result result = new Result(196610, description);
            responseOnUpdate(updatePushListener, result);
            return;
        }

        if (TextUtils.isEmpty(gameToken)) {
            String description = "gameToken is null";
            Log.e(TAG, description);

            Result result = new Result(196609, description);
            responseOnUpdate(updatePushListener, result);
            return;
        }

        if (TextUtils.isEmpty(userKey)) {
            String description = "userKey is null";
            Log.e(TAG, description);

            Result result = new Result(65538, description);
            responseOnUpdate(updatePushListener, result);
            return;
        }

        if (TextUtils.isEmpty(deviceKey)) {
            String description = "deviceKey is null";
            Log.e(TAG, description);

            Result result = new Result(65538, description);
            responseOnUpdate(updatePushListener, result);
            return;
        }

        if (TextUtils.isEmpty(registrationId)) {
            String description = "registrationId is null";
            Log.e(TAG, description);

            Result result = new Result(65538, description);
            responseOnUpdate(updatePushListener, result);
            return;
        }

        if (TextUtils.isEmpty(operateType)) {
            String description = "operateType is null";
            Log.e(TAG, description);

            Result result = new Result(65538, description);
            responseOnUpdate(updatePushListener, result);
            return;
        }

        //변경 데이터가 없을 경우 업데이트 하지 않는다.
        boolean isEqualsPushInfo = false;
        // The locale is recorded here, before the skip check and the request, so
        // onConfigurationChanged compares against it even when no request is sent or the request
        // fails.
        this.language = Locale.getDefault().toString();
        SessionImpl sessionImpl = SessionImpl.getInstance();
        // The fingerprint does not include deviceKey, pushAllowFlag, gameToken or operateType. A
        // change in only those values does not by itself trigger a send unless the world check or
        // isForceUpdate requires one.
        String pushInfo = "SDKVersion=" + com.zalvovan.Configuration.getSDKVersion()
                + "," + "PlayerID=" + userKey
                + "," + "RegistrationID=" + registrationId
                + "," + "AppVersion=" + Utils.getAppVersion(context)
                + "," + "Locale=" + language
                + "," + "CountryCode=" + sessionImpl.getCountryCode()
                + "," + "JoinedCountryCode=" + sessionImpl.getJoinedCountryCode()
                + "," + "Region=" + sessionImpl.getRegion()
                + "," + "TimeZone=" + Utils.getTimeZoneOnLog();

        final PushDataManager sharedPreferencesStorage = new PushDataManager(context.getApplicationContext());
        String beforePushInfo = sharedPreferencesStorage.loadPushInfo();
        // An empty stored fingerprint never counts as equal, so the first registration on a device
        // is always sent.
        if (!TextUtils.isEmpty(beforePushInfo) && pushInfo.equals(beforePushInfo)) {
            isEqualsPushInfo = true;
        }

        //######### worldID 관련.
        final String worldID = sessionImpl.getWorld();
        // With no session world this stays true. With a world, "U" needs a send when no flag is
        // stored for that world yet, and "D" needs one when a flag is still stored.
        boolean isEqualsWorldInfo = true;
        if (null != worldID) {
            if (operateType.equalsIgnoreCase(NM_PUSH_OPERATE_TYPE_UPDATE)) {
                if (!sharedPreferencesStorage.isContainPushAllowFlag(userKey, worldID)) {
                    isEqualsWorldInfo = false;
                }
            } else if (operateType.equalsIgnoreCase(NM_PUSH_OPERATE_TYPE_DELETE)) {
                if (sharedPreferencesStorage.isContainPushAllowFlag(userKey, worldID)) {
                    isEqualsWorldInfo = false;
                }
            }
        }

        //이전에 등록한 값과 현재 값이 같을 경우 업데이트 하지 않는다.
        if (!isForceUpdate && isEqualsPushInfo && isEqualsWorldInfo) {
            Log.v(TAG, pushInfo + "\n" + "all data is equals. not updated");

            // A skipped send is reported as success code 0, so callers cannot tell it apart from a
            // real update.
            Result result = new Result(0, "Success");
            responseOnUpdate(updatePushListener, result);
            return;
        }

        // Success here means errorCode 0 in the body. A missing errorCode reads as -1 and is
        // reported as an error.
        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errorCode = jsonObject.optInt("errorCode", -1);
                        if (errorCode == 0) {
                            // The token and fingerprint are stored only after the server accepts
                            // them. After a failed send the stored fingerprint still differs, so
                            // the next call sends again.
                            sharedPreferencesStorage.saveRegistrationId(registrationId);
                            sharedPreferencesStorage.savePushInfo(pushInfo);

                            //######### worldID 관련.
                            if (null != worldID) {
                                if (operateType.equalsIgnoreCase(NM_PUSH_OPERATE_TYPE_UPDATE)) {
                                    if (!sharedPreferencesStorage.isContainPushAllowFlag(userKey, worldID)) {
                                        // A newly registered world gets 1000110, which
                                        // createWorldAllowPushNotification decodes as notice ON,
                                        // game ON, nightNotice OFF. The containment check keeps an
                                        // existing per-world flag from being overwritten.
                                        sharedPreferencesStorage.savePushAllowFlag(userKey, worldID, Integer.valueOf("1000110"));
                                    }
                                } else if (operateType.equalsIgnoreCase(NM_PUSH_OPERATE_TYPE_DELETE)) {
                                    if (sharedPreferencesStorage.isContainPushAllowFlag(userKey, worldID)) {
                                        // A deleted world's flag is set to -1 instead of being
                                        // removed.
                                        sharedPreferencesStorage.savePushAllowFlag(userKey, worldID, -1);
                                    }
                                }
                            }

                            // The listener is called before the update is logged through
                            // ZalvovanLog.
                            responseOnUpdate(updatePushListener, result);

                            ZalvovanLog.updatePush();
                        } else {
                            Result errorResult = new Result(65538, "Push update error code : " + errorCode);
                            responseOnUpdate(updatePushListener, errorResult);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        Result errorResult = new Result(196613, e.getMessage());
                        responseOnUpdate(updatePushListener, errorResult);
                    }
                } else {
                    Result errorResult = new Result(65538, "Push update error " + result);
                    responseOnUpdate(updatePushListener, errorResult);
                }
            }
        };

        // The session world, which may be null, is sent together with the operate type so the
        // server can attach the device to that world or detach it.
        PushNetwork.postDevicesV3(pushUrl, registrationId, deviceKey, pushAllowFlag, userKey, gameToken, Utils.getAppVersion(context), operateType, worldID, httpAsyncTaskListener);
    }

    /**
     * Same checks, skip rule and success handling as the seven-argument form, except that the
     * world comes from the caller instead of the session. A null worldID skips every world step.
     */
    public void updatePushInfo(final Context context, final String userKey, final int pushAllowFlag, final String deviceKey, final String gameToken, final String operateType, final String worldID, final UpdatePushListener updatePushListener) {
        boolean usePush = com.zalvovan.Configuration.getUsePush();
        if (false == usePush) {
            String description = "usePush is false. If you use this API, set usePush true first";
            Log.e(TAG, description);

            Result result = new Result(196611, description);
            responseOnUpdate(updatePushListener, result);
            return;
        }

        boolean isExistPushUrl = isExistPushUrl();
        if (!isExistPushUrl) {
            String description = "Not initialized";
            Log.e(TAG, description);

            Result result = new Result(65537, description);
            responseOnUpdate(updatePushListener, result);
            return;
        }

        if (null == context) {
            String description = "Context is null";
            Log.e(TAG, description);

            Result result = new Result(196610, description);
            responseOnUpdate(updatePushListener, result);
            return;
        }

        if (TextUtils.isEmpty(gameToken)) {
            String description = "gameToken is null";
            Log.e(TAG, description);

            Result result = new Result(196609, description);
            responseOnUpdate(updatePushListener, result);
            return;
        }

        if (TextUtils.isEmpty(userKey)) {
            String description = "userKey is null";
            Log.e(TAG, description);

            Result result = new Result(65538, description);
            responseOnUpdate(updatePushListener, result);
            return;
        }

        if (TextUtils.isEmpty(deviceKey)) {
            String description = "deviceKey is null";
            Log.e(TAG, description);

            Result result = new Result(65538, description);
            responseOnUpdate(updatePushListener, result);
            return;
        }

        if (TextUtils.isEmpty(registrationId)) {
            String description = "registrationId is null";
            Log.e(TAG, description);

            Result result = new Result(65538, description);
            responseOnUpdate(updatePushListener, result);
            return;
        }

        if (TextUtils.isEmpty(operateType)) {
            String description = "operateType is null";
            Log.e(TAG, description);

            Result result = new Result(65538, description);
            responseOnUpdate(updatePushListener, result);
            return;
        }

        //변경 데이터가 없을 경우 업데이트 하지 않는다.
        boolean isEqualsPushInfo = false;
        this.language = Locale.getDefault().toString();
        SessionImpl sessionImpl = SessionImpl.getInstance();
        String pushInfo = "SDKVersion=" + com.zalvovan.Configuration.getSDKVersion()
                + "," + "PlayerID=" + userKey
                + "," + "RegistrationID=" + registrationId
                + "," + "AppVersion=" + Utils.getAppVersion(context)
                + "," + "Locale=" + language
                + "," + "CountryCode=" + sessionImpl.getCountryCode()
                + "," + "JoinedCountryCode=" + sessionImpl.getJoinedCountryCode()
                + "," + "Region=" + sessionImpl.getRegion()
                + "," + "TimeZone=" + Utils.getTimeZoneOnLog();

        final PushDataManager sharedPreferencesStorage = new PushDataManager(context.getApplicationContext());
        String beforePushInfo = sharedPreferencesStorage.loadPushInfo();
        if (!TextUtils.isEmpty(beforePushInfo) && pushInfo.equals(beforePushInfo)) {
            isEqualsPushInfo = true;
        }

        //######### worldID 관련.
        boolean isEqualsWorldInfo = true;
        // onUpdateSession reaches this branch with "D" and the world ID from its map, so a world
        // whose flag is still stored is always sent.
        if (null != worldID) {
            if (operateType.equalsIgnoreCase(NM_PUSH_OPERATE_TYPE_UPDATE)) {
                if (!sharedPreferencesStorage.isContainPushAllowFlag(userKey, worldID)) {
                    isEqualsWorldInfo = false;
                }
            } else if (operateType.equalsIgnoreCase(NM_PUSH_OPERATE_TYPE_DELETE)) {
                if (sharedPreferencesStorage.isContainPushAllowFlag(userKey, worldID)) {
                    isEqualsWorldInfo = false;
                }
            }
        }

        //이전에 등록한 값과 현재 값이 같을 경우 업데이트 하지 않는다.
        if (!isForceUpdate && isEqualsPushInfo && isEqualsWorldInfo) {
            Log.v(TAG, pushInfo + "\n" + "all data is equals. not updated");

            Result result = new Result(0, "Success");
            responseOnUpdate(updatePushListener, result);
            return;
        }

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errorCode = jsonObject.optInt("errorCode", -1);
                        if (errorCode == 0) {
                            // Stored only on confirmed success, as in the other overload, so a
                            // failure leads to another attempt on the next call.
                            sharedPreferencesStorage.saveRegistrationId(registrationId);
                            sharedPreferencesStorage.savePushInfo(pushInfo);

                            //######### worldID 관련.
                            if (null != worldID) {
                                if (operateType.equalsIgnoreCase(NM_PUSH_OPERATE_TYPE_UPDATE)) {
                                    if (!sharedPreferencesStorage.isContainPushAllowFlag(userKey, worldID)) {
                                        sharedPreferencesStorage.savePushAllowFlag(userKey, worldID, Integer.valueOf("1000110"));
                                    }
                                } else if (operateType.equalsIgnoreCase(NM_PUSH_OPERATE_TYPE_DELETE)) {
                                    if (sharedPreferencesStorage.isContainPushAllowFlag(userKey, worldID)) {
                                        sharedPreferencesStorage.savePushAllowFlag(userKey, worldID, -1);
                                    }
                                }
                            }

                            responseOnUpdate(updatePushListener, result);

                            ZalvovanLog.updatePush();
                        } else {
                            Result errorResult = new Result(65538, "Push update error code : " + errorCode);
                            responseOnUpdate(updatePushListener, errorResult);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        Result errorResult = new Result(196613, e.getMessage());
                        responseOnUpdate(updatePushListener, errorResult);
                    }
                } else {
                    Result errorResult = new Result(65538, "Push update error " + result);
                    responseOnUpdate(updatePushListener, errorResult);
                }
            }
        };

        // The caller's world ID is sent here, not the session's.
        PushNetwork.postDevicesV3(pushUrl, registrationId, deviceKey, pushAllowFlag, userKey, gameToken, Utils.getAppVersion(context), operateType, worldID, httpAsyncTaskListener);
    }

    public interface UpdatePushListener {
        void onUpdated(final Result result);
    }

    public interface GetRegistedDataListener {
        void onReceived(final Result result, final JSONObject pushInfo);
    }

    /**
     * Looks up the device record by device key only. Unlike the other requests it does not need a
     * registrationId, so it can run before any token is stored.
     */
    public void getPushInfo(final Context context, final GetRegistedDataListener getRegistedDataListener) {
        boolean usePush = com.zalvovan.Configuration.getUsePush();
        if (false == usePush) {
            String description = "usePush is false. If you use this API, set usePush true first";
            Log.e(TAG, description);

            if (null != getRegistedDataListener) {
                Result result = new Result(196611, description);
                getRegistedDataListener.onReceived(result, null);
            }
            return;
        }

        boolean isExistPushUrl = isExistPushUrl();
        if (!isExistPushUrl) {
            String description = "Not initialized";
            Log.e(TAG, description);

            if (null != getRegistedDataListener) {
                Result result = new Result(65537, description);
                getRegistedDataListener.onReceived(result, null);
            }
            return;
        }

        if (null == context) {
            String description = "Context is null";
            Log.e(TAG, description);

            if (null != getRegistedDataListener) {
                Result result = new Result(196610, description);
                getRegistedDataListener.onReceived(result, null);
            }
            return;
        }

        if (TextUtils.isEmpty(pushUrl)) {
            String description = "pushUrl is null";
            Log.e(TAG, description);

            if (null != getRegistedDataListener) {
                Result result = new Result(196610, description);
                getRegistedDataListener.onReceived(result, null);
            }
            return;
        }

        SessionImpl sessionImpl = SessionImpl.getInstance();
        String deviceKey;
        // The device key follows the same Android-ID-first rule as updatePush, so the lookup finds
        // the record that updatePush registered.
        String androidID = Utils.getAndroidID(context);
        if (TextUtils.isEmpty(androidID)) {
            Log.w(TAG, "getPushInfo. AndroidID is null");

            deviceKey = sessionImpl.getDeviceKey();
        } else {
            deviceKey = androidID;
        }

        if (TextUtils.isEmpty(deviceKey)) {
            String description = "deviceKey is null";
            Log.e(TAG, description);

            if (null != getRegistedDataListener) {
                Result result = new Result(196610, description);
                getRegistedDataListener.onReceived(result, null);
            }
            return;
        }

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errorCode = jsonObject.optInt("errorCode", -1);
                        if (errorCode == 0) {
                            // A success response without a "device" object throws here and is
                            // reported as a JSON error with a null pushInfo.
                            JSONObject pushInfo = jsonObject.getJSONObject("device");
                            Log.i(TAG, "pushInfo : " + pushInfo);

                            getRegistedDataListener.onReceived(result, pushInfo);
                        } else {
                            Result errorResult = new Result(65538, "get push data server error. errorCode : " + errorCode);
                            getRegistedDataListener.onReceived(errorResult, null);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        Result errorResult = new Result(196613, e.getMessage());
                        getRegistedDataListener.onReceived(errorResult, null);
                    }
                } else {
                    // Early checks tolerate a null listener, but every response branch calls it
                    // directly, so asynchronous results reach only a non-null listener.
                    getRegistedDataListener.onReceived(result, null);
                }
            }
        };

        PushNetwork.getDevicesV3(pushUrl, deviceKey, httpAsyncTaskListener);
    }

    /**
     * Recipients are sent as one comma-joined string. extras are merged into the message JSON next
     * to "alert", and an extra named "alert" would replace the message. The early checks and the
     * response handler both allow a null listener.
     */
    public void sendPush(final Context context, final String pushMessage, final List<String> toPlayerIDList, final Map<String, Object> extras, final Push.SendPushNotificationListener sendPushNotificationListener) {
        // The checks run in order and each failure has its own error code; the sender's gameToken
        // comes from the session, not from a parameter.
        boolean usePush = com.zalvovan.Configuration.getUsePush();
        if (false == usePush) {
            String description = "usePush is false. If you use this API, set usePush true first";
            Log.e(TAG, description);

            if (null != sendPushNotificationListener) {
                Result result = new Result(196611, -109103, description);
                sendPushNotificationListener.onSend(result);
            }
            return;
        }

        boolean isExistPushUrl = isExistPushUrl();
        if (!isExistPushUrl) {
            String description = "Not initialized";
            Log.e(TAG, description);

            if (null != sendPushNotificationListener) {
                Result result = new Result(65537, -109002, description);
                sendPushNotificationListener.onSend(result);
            }
            return;
        }

        if (null == context) {
            String description = "Context is null";
            Log.e(TAG, description);

            if (null != sendPushNotificationListener) {
                Result result = new Result(196610, -109003, description);
                sendPushNotificationListener.onSend(result);
            }
            return;
        }

        // The game code is part of the request route, so it is checked before anything else about
        // the message.
        String gameCode = com.zalvovan.Configuration.getGameCode();
        if (TextUtils.isEmpty(gameCode)) {
            String description = "gameCode is null";
            Log.e(TAG, description);
            if (null != sendPushNotificationListener) {
                Result result = new Result(196609, -109104, description);
                sendPushNotificationListener.onSend(result);
            }
            return;
        }

        if (TextUtils.isEmpty(pushUrl)) {
            String description = "pushUrl is null";
            Log.e(TAG, description);

            if (null != sendPushNotificationListener) {
                Result result = new Result(196609, -109002, description);
                sendPushNotificationListener.onSend(result);
            }
            return;
        }

        SessionImpl sessionImpl = SessionImpl.getInstance();
        String gameToken = sessionImpl.getGameToken();
        if (TextUtils.isEmpty(gameToken)) {
            String description = "gameToken is null";
            Log.e(TAG, description);

            if (null != sendPushNotificationListener) {
                Result result = new Result(196609, -109001, description);
                sendPushNotificationListener.onSend(result);
            }
            return;
        }

        if (TextUtils.isEmpty(pushMessage)) {
            String description = "pushMessage is null or size 0";
            Log.e(TAG, description);
            if (null != sendPushNotificationListener) {
                Result result = new Result(196610, -109100, description);
                sendPushNotificationListener.onSend(result);
            }
            return;
        }

        if (null == toPlayerIDList || toPlayerIDList.size() == 0) {
            String description = "toPlayerIDList is null or size 0";
            Log.e(TAG, description);

            if (null != sendPushNotificationListener) {
                Result result = new Result(196610, -109101, description);
                sendPushNotificationListener.onSend(result);
            }
            return;
        }

        final Map<String, Object> params = new HashMap<>();
        JSONObject messageJsonObject = new JSONObject();
        // A JSONException stops the merge part way, and the message is still sent with the keys
        // added before the failure.
        try {
            messageJsonObject.put("alert", pushMessage);
            if (null != extras) {
                Set<String> keys = extras.keySet();
                for (String key : keys) {
                    Object value = extras.get(key);
                    messageJsonObject.put(key, value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Recipients are joined without spaces, for example ["p1","p2"] becomes "p1,p2". An empty
        // string in the list still adds its own comma.
        StringBuffer stringBuffer = new StringBuffer();
        for (String playerID : toPlayerIDList) {
            if (0 != stringBuffer.length()) stringBuffer.append(",");
            stringBuffer.append(playerID);
        }

        // The sender is the session's player ID, read at call time.
        params.put("userKey", sessionImpl.getPlayerID());
        params.put("to", stringBuffer.toString());
        params.put("message", messageJsonObject.toString());

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errorCode = jsonObject.optInt("errorCode", -1);
                        String errorMessage = jsonObject.optString("errorMessage");
                        if (errorCode == 0) {
                            if (null != sendPushNotificationListener) {
                                sendPushNotificationListener.onSend(result);
                            }
                            // The recipient string is split again after removing spaces, and one
                            // send event is logged per entry, so "p1,p2" logs two events. This
                            // logging happens only after the listener has been called.
                            final String[] toList = ((String)params.get("to")).replace(" ", "").split(",");
                            for (String receiverUserKey : toList) {
                                ZalvovanLog.sendPush(receiverUserKey);
                            }
                        } else {
                            // Both the server's errorCode and errorMessage go into the error
                            // description.
                            Result errorResult = new Result(65538, errorCode, "send push error. erorrCode : " + errorCode + ", erorMessage : " + errorMessage);
                            if (null != sendPushNotificationListener) {
                                sendPushNotificationListener.onSend(errorResult);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        Result errorResult = new Result(196613, -109004, e.getMessage());
                        if (null != sendPushNotificationListener) {
                            sendPushNotificationListener.onSend(errorResult);
                        }
                    }
                } else if (null != sendPushNotificationListener) {
                    sendPushNotificationListener.onSend(result);
                }
            }
        };

        // gameToken goes with the request as credentials, and the params map carries sender,
        // recipients and message.
        PushNetwork.postMessagesInGame(pushUrl, gameCode, params, gameToken, httpAsyncTaskListener);
    }

    /**
     * Affects only later updatePushInfo calls; pending requests are not re-evaluated.
     */
    public void setIsForceUpdate(boolean isForceUpdate) {
        this.isForceUpdate = isForceUpdate;
    }

    public void setIsUsePushUi(boolean isUsePushUi) {
        this.isUsePushUi = isUsePushUi;
    }

    public boolean getIsUsePushUi() {
        return this.isUsePushUi;
    }

    public String getRegistrationId() {
        return this.registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    /**
     * Each hour must lie in 0 to 24 inclusive; any value outside that range is replaced by 0 on
     * its own. For example, setIgnoreTime(25, 7) stores 0 and 7.
     */
    public void setIgnoreTime(int ignoreStartHour, int ignoreEndHour) {
        if (ignoreStartHour < 0 || 24 < ignoreStartHour) {
            Log.e(TAG, "Wrong value ignoreStartHour : " + ignoreStartHour + "\n"
                    + "set ignoreStartHour 0");
            ignoreStartHour = 0;
        }

        if(ignoreEndHour < 0 || 24 < ignoreEndHour) {
            Log.e(TAG, "Wrong value ignoreEndHour : " + ignoreEndHour + "\n"
                    + "set ignoreEndHour 0");
            ignoreEndHour = 0;
        }

        this.ignoreStartHour = ignoreStartHour;
        this.ignoreEndHour = ignoreEndHour;

         StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("setIgnoreTime Called");
        stringBuffer.append("\nignoreStartHour : ").append(ignoreStartHour);
        stringBuffer.append("\nignoreEndHour : ").append(ignoreEndHour);
        Log.i(TAG, stringBuffer.toString());
    }

    public int getIgnoreStartHour() {
        return this.ignoreStartHour;
    }

    public int getIgnoreEndHour() {
        return this.ignoreEndHour;
    }

    /**
     * Shared readiness check used by most request methods before they send anything.
     */
    private boolean isExistPushUrl() {
        return !TextUtils.isEmpty(pushUrl);
    }

    /**
     * Returns the stored counter plus one and stores the new value, so IDs count upward across app
     * restarts. For example, a stored 41 returns 42 and leaves 42 stored.
     */
    private int generateLocalNotificationID(Context context) {
        PushDataManager sharedPreferencesStorage = new PushDataManager(context);
        int localNotificationID = sharedPreferencesStorage.loadCurrentLocalNotificationID();

        // Only equality can match. Resetting to 0 makes the next ID 1 instead of letting the
        // increment overflow.
        if (Integer.MAX_VALUE <= localNotificationID) {
            Log.d(TAG, "Saved current Local Notification ID is max value. set default");
            localNotificationID = 0;
        }

        // A stored 20140626 is moved to 20140627 before the increment, so that call returns
        // 20140628.
        if (20140626 == localNotificationID) {
            localNotificationID = 20140627;

            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("Saved current Local Notification ID is already defined value. set another value.");
            stringBuffer.append("\ncurrent value : ").append(localNotificationID);
            stringBuffer.append("\nchanged value : ").append(localNotificationID);

            Log.d(TAG, stringBuffer.toString());
        }

        localNotificationID += 1;
        Log.d(TAG, "Generate localNotificationID : " + localNotificationID);

        // The counter is saved before returning, so each call uses up an ID even if the caller
        // then fails to schedule anything.
        sharedPreferencesStorage.saveCurrentLocalNotificationID(localNotificationID);
        return localNotificationID;
    }

    /**
     * Parses the stored JSON array of {"isUse", "notificationID"} objects. An empty or missing
     * value gives an empty list. A malformed entry stops parsing and keeps the entries read before
     * it.
     */
    private static List<Push.UsePush> getUsePushList(Context context) {
        PushDataManager sharedPreferencesStorage = new PushDataManager(context);
        String useLocalNotifications = sharedPreferencesStorage.loadUseLocalNotifications();
        List<Push.UsePush> usePushList = new ArrayList<>();

        if (!TextUtils.isEmpty(useLocalNotifications)) {
            try {
                JSONArray useLocalNotificationsJsonArray = new JSONArray(useLocalNotifications);

                for (int i = 0; i < useLocalNotificationsJsonArray.length(); ++i) {
                    JSONObject useLocalNotificationsJsonObject = useLocalNotificationsJsonArray.getJSONObject(i);

                    boolean isUse = useLocalNotificationsJsonObject.getBoolean("isUse");
                    int notificationID = useLocalNotificationsJsonObject.getInt("notificationID");

                    Push.UsePush usePush = new Push.UsePush(notificationID, isUse);
                    usePushList.add(usePush);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return usePushList;
    }

    /**
     * Defaults to allowed. It returns false only when some saved entry has the same ID and isUse
     * false, so with duplicate entries for one ID, any false entry wins.
     */
    public static boolean isCanUseLocalNotification(Context context, final int notificationId) {
        List<Push.UsePush> usePushList = getUsePushList(context);

        boolean isCanUseLocalNotification = true;
        for (Push.UsePush usePush : usePushList) {
            int savedNotificationID = usePush.getNotificationID();
            if (savedNotificationID == notificationId) {
                boolean isUse = usePush.isUse();
                if (!isUse) {
                    isCanUseLocalNotification = false;
                    break;
                }
            }
        }

        return isCanUseLocalNotification;
    }

    /**
     * Only a stored player flag of exactly PUSH_CONFIG_OFF disables notifications; any other
     * stored value, including the seven-digit flags, allows them.
     */
    public static boolean isCanUseNotification(Context context) {
        PushDataManager sharedPreferencesStorage = new PushDataManager(context);
        SessionImpl sessionImpl = SessionImpl.getInstance();

        boolean isCanUseNotification;
        int pushAllowFlag = sharedPreferencesStorage.loadPushAllowFlag(sessionImpl.getPlayerID());
        if (PUSH_CONFIG_OFF == pushAllowFlag) {
            isCanUseNotification = false;
        } else {
            isCanUseNotification = true;
        }

        return isCanUseNotification;
    }

    /**
     * Returns the generated ID on success and CAN_NOT_USE_NOTIFICATION_ID when the setting blocks
     * the notification, when the time is in the past or when the alarm cannot be set.
     */
    public int setLocalNotification(Context context, int sec, String message, int notificationId, String soundFileName, Map<String, Object> extras) {
        boolean isCanUseLocalNotification = PushImpl.isCanUseLocalNotification(context, notificationId);
        if (!isCanUseLocalNotification) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("Can not excute setLocalNotification. cause of setting.");
            stringBuffer.append("\nnotificationId=").append(notificationId)
                    .append(", isUse=false");

            Log.d(TAG, stringBuffer.toString());
            return CAN_NOT_USE_NOTIFICATION_ID;
        }

        Intent intent;
        // Manifest meta-data may name a custom service class. cancelLocalNotification resolves the
        // same class, so both methods must agree for a cancel to match.
        String customLocalServiceName = Utils.getMetaDataString(context, "net.zalvovan.local.push.custom");
        if (TextUtils.isEmpty(customLocalServiceName)) {
            intent = new Intent(context, LocalPushService.class);
        } else {
            try {
                intent = new Intent(context, Class.forName(customLocalServiceName));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG, "set Zalvovan LocalPushService");
                intent = new Intent(context, LocalPushService.class);
            }
        }
        // The fixed extras are set first, so an extras entry named "message", "notificationId" or
        // "soundFileName" replaces them.
        intent.putExtra("message", message);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("soundFileName", soundFileName);
        if (null != extras) {
            Set<String> keys = extras.keySet();
            for (String key : keys) {
                Object value = extras.get(key);
                // Supported types keep their type. Any other value is stored as a string,
                // including null, which becomes "null".
                if (value instanceof String) {
                    String valueString = (String) value;
                    intent.putExtra(key, valueString);
                } else if (value instanceof Integer) {
                    int valueInteger = (Integer) value;
                    intent.putExtra(key, valueInteger);
                } else if (value instanceof Long) {
                    long valueLong = (Long) value;
                    intent.putExtra(key, valueLong);
                } else if (value instanceof Boolean) {
                    boolean valueBoolean = (boolean) value;
                    intent.putExtra(key, valueBoolean);
                } else {
                    intent.putExtra(key, String.valueOf(value));
                }
            }
        }

        // The ID is generated before the time check, so a rejected call still advances the
        // counter.
        int localNotificationID = generateLocalNotificationID(context);

        // The ID is the PendingIntent request code. Because extras are not part of Intent
        // matching, each alarm is told apart by this code, and cancelling needs the same ID.
        PendingIntent pendingIntent = PendingIntent.getService(context, localNotificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long currentTimeMillis = System.currentTimeMillis();
        // 1000L makes the multiplication run in long, so a large int sec cannot overflow before it
        // is added.
        long triggerAtMillis = currentTimeMillis + (sec * 1000L);

        // Rejects times in the past. For example, sec = -5 puts the trigger 5000 ms before now, so
        // -1 is returned and no alarm is set.
        if(currentTimeMillis > triggerAtMillis){
            Log.e(TAG, "Can not excute setLocalNotification. cause of paramter[sec]. sec is too big.");
            return CAN_NOT_USE_NOTIFICATION_ID;
        }

        AlarmManager alarmManager;
        try {
            // A SecurityException from the alarm service is turned into the -1 return code.
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } catch (SecurityException e) {
            e.printStackTrace();
            return CAN_NOT_USE_NOTIFICATION_ID;
        }

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("alarmManager setting.");
        stringBuffer.append("\ncurrentTimeMillis : ").append(currentTimeMillis);
        stringBuffer.append("\ntriggerAtMillis : ").append(triggerAtMillis);
        stringBuffer.append("\nlocalNotificationID : ").append(localNotificationID);

        Log.d(TAG, stringBuffer.toString());

        return localNotificationID;
    }

    /**
     * Schedules the notification as a JobScheduler job whose job ID is the generated local
     * notification ID. It needs a current activity and returns -1 to -5 on the failing paths.
     * Unlike setLocalNotification, it does not pass a sound file name, and it skips null extras.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @SuppressLint("MissingPermission")
    public int setLocalNotificationWithJobScheduler(Context context, int sec, String message, int notificationId, Map<String, Object> extras) {
        boolean isCanUseLocalNotification = PushImpl.isCanUseLocalNotification(context, notificationId);
        if (!isCanUseLocalNotification) {
            if (com.zalvovan.Configuration.getUseLog()) {
                Log.d(TAG, String.format(Locale.US, "Can not excute setLocalNotification. cause of setting.\nnotificationId=%d, isUse=false", notificationId));
            }
            return CAN_NOT_USE_NOTIFICATION_ID;
        }

        // Scheduling a job with an ID that is already pending replaces that job. The counter keeps
        // IDs apart between calls.
        int localNotificationID = generateLocalNotificationID(context);
        // sec is stored in seconds and converted to milliseconds when the job is built.
        long latency = sec * 1; //seconds
        long deadline = 60; //seconds
        // A server "deadline" outside 0 to 600 seconds, or one that cannot be parsed, leaves 60.
        // For example, sec = 30 and deadline "120" give a minimum latency of 30000 ms and an
        // override deadline of 150000 ms.
        String deadlineString = SessionImpl.getInstance().getUrl("deadline");
        if (!TextUtils.isEmpty(deadlineString)) {
            try {
                long serverDeadline = Long.parseLong(deadlineString);
                if (serverDeadline < 0) {
                    deadline = 60;
                } else if (serverDeadline > 600) {
                    deadline = 60;
                } else {
                    deadline = serverDeadline;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // The job ID and the returned notification ID are the same value, so
        // cancelLocalNotificationWithJobScheduler can take what this method returns.
        JobInfo.Builder builder = new JobInfo.Builder(localNotificationID, mServiceComponent);

        //이 값이 설정되면 해당 값 이상의 시간 이후 jobService 가 바인딩된다. 단위 milliseconds
        builder.setMinimumLatency(latency * 1000); // wait at least

        //이 값이 설정되면 해당 값 이후 jobService 가 바인딩된다. 단위 milliseconds
        builder.setOverrideDeadline((latency + deadline) * 1000); // maximum delay

        //Android 시스템이 다시 시작된 후 작업이 예약될 수 있도록 android.permission.RECEIVE_BOOT_COMPLETED 권한을 획득해야합니다.
        Activity activity = ActivityManager.getInstance().getActivity();
        // Both the permission check and the scheduler lookup use the foreground activity. Without
        // one, ACTIVITY_IS_NULL is returned and no job is built.
        if (null != activity) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECEIVE_BOOT_COMPLETED) == PackageManager.PERMISSION_GRANTED) {
                builder.setPersisted(true);
            } else {
                builder.setPersisted(false);
            }


            PersistableBundle persistableBundle = new PersistableBundle();
            persistableBundle.putString("message", message);
            persistableBundle.putInt("notificationId", notificationId);
            // Null values are skipped here. Other values follow the same type rules as
            // setLocalNotification, and keys matching "message" or "notificationId" overwrite
            // them.
            if (null != extras) {
                Set<String> keys = extras.keySet();
                for (String key : keys) {
                    Object value = extras.get(key);
                    if (null == value) {
                        continue;
                    }
                    if (value instanceof String) {
                        String valueString = (String) value;
                        persistableBundle.putString(key, valueString);
                    } else if (value instanceof Integer) {
                        int valueInteger = (Integer) value;
                        persistableBundle.putInt(key, valueInteger);
                    } else if (value instanceof Long) {
                        long valueLong = (Long) value;
                        persistableBundle.putLong(key, valueLong);
                    } else if (value instanceof Boolean) {
                        boolean valueBoolean = (boolean) value;
                        persistableBundle.putBoolean(key, valueBoolean);
                    } else {
                        persistableBundle.putString(key, String.valueOf(value));
                    }
                }
            }

            builder.setExtras(persistableBundle);

            Log.d(TAG, "Scheduling job");
            if (null != activity) {
                JobScheduler jobScheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (null != jobScheduler) {
                    // Pending jobs are counted against JOB_MAX_SIZE before scheduling; at 100
                    // pending jobs or more, MORE_THAN_MAX_SIZE is returned.
                    List<JobInfo> jobInfoList = jobScheduler.getAllPendingJobs();
                    if (jobInfoList.size() < JOB_MAX_SIZE) {
                        int result = jobScheduler.schedule(builder.build());
                        if (result == JobScheduler.RESULT_SUCCESS) {
                            if (com.zalvovan.Configuration.getUseLog()) {
                                Log.d(TAG, String.format(Locale.US, "JobScheduler setting.\nsetMinimumLatency : %d \nsetOverrideDeadline : %d \nlocalNotificationID : %d", latency, latency + deadline, localNotificationID));
                            }
                        } else {
                            Log.d(TAG, "jobScheduler result is failure.");
                            // A failed schedule returns SCHEDULE_FAILED, and the generated ID is
                            // lost.
                            localNotificationID = SCHEDULE_FAILED;
                        }
                    } else {
                        Log.d(TAG, "Apps may not schedule more than 100 distinct jobs");
                        localNotificationID = MORE_THAN_MAX_SIZE;
                    }
                } else {
                    Log.d(TAG, "jobScheduler is null");
                    localNotificationID = JOB_SCHEDULER_IS_NULL;
                }
            } else {
                Log.d(TAG, "activity is null");
                localNotificationID = ACTIVITY_IS_NULL;
            }
        } else {
            Log.d(TAG, "activity is null");
            localNotificationID = ACTIVITY_IS_NULL;
        }


        return localNotificationID;
    }

    /**
     * Rebuilds the same Intent component and request code that setLocalNotification used so that
     * AlarmManager matches the alarm. It returns true whenever it returns normally, whether or not
     * an alarm existed.
     */
    public boolean cancelLocalNotification(Context context, int localNotificationID) {
        Intent intent;
        String customLocalServiceName = Utils.getMetaDataString(context, "net.zalvovan.local.push.custom");
        if (TextUtils.isEmpty(customLocalServiceName)) {
            intent = new Intent(context, LocalPushService.class);
        } else {
            try {
                intent = new Intent(context, Class.forName(customLocalServiceName));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG, "set Zalvovan LocalPushService");
                intent = new Intent(context, LocalPushService.class);
            }
        }

        // FLAG_UPDATE_CURRENT creates the PendingIntent if no matching one exists, so cancelling
        // an unknown ID does nothing and still reports success.
        PendingIntent pendingIntent = PendingIntent.getService(context, localNotificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        Log.v(TAG, "Cancel local notification success");
        return true;
    }

    /**
     * Cancelling an ID with no pending job is not an error; true means only that a scheduler was
     * reached through the current activity.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean cancelLocalNotificationWithJobScheduler(int localNotificationID) {
        boolean cancelResult = false;
        Activity activity = ActivityManager.getInstance().getActivity();
        if (null != activity) {
            JobScheduler jobScheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (null != jobScheduler) {
                jobScheduler.cancel(localNotificationID);
                Log.v(TAG, "Cancel local notification success");
                cancelResult = true;
            } else {
                Log.v(TAG, "Cancel local notification failed. job scheduler is null");
            }
        } else {
            Log.v(TAG, "Cancel local notification failed. activity is null");
        }

        return cancelResult;
    }

    /**
     * Removes every notification this app has shown, whether remote or local. Pending alarms and
     * jobs are not cancelled.
     */
    public void deleteAllNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Stores the per-ID setting that isCanUseLocalNotification reads on later scheduling calls.
     * The listener is called synchronously with success and must not be null.
     */
    public void setUseLocalPushNotification(Context context, boolean use, int notificationID, Push.SetUsePushNotificationListener setUsePushNotificationListener) {
        PushDataManager sharedPreferencesStorage = new PushDataManager(context);
        sharedPreferencesStorage.saveUseLocalNotifications(use, notificationID);

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Saved usePushNotification")
                .append(" use : ").append(use)
                .append(", notificationID : ").append(notificationID);
        Log.d(TAG, stringBuffer.toString());

        Result result = new Result(0, "Success");
        setUsePushNotificationListener.onSet(result);
    }

    /**
     * Reads the stored settings synchronously. A missing or unreadable store gives an empty list
     * with a success Result.
     */
    public void getUseLocalPushNotificationList(Context context, Push.GetUsePushNotificationListListener getUsePushNotificationListListener) {
        List<Push.UsePush> usePushList = PushImpl.getUsePushList(context);
        Result result = new Result(0, "Success");
        getUsePushNotificationListListener.onGet(result, usePushList);
    }

    public interface MigratePushListener {
        void onMigrated();
    }

    /**
     * One-time step before the first device update. It copies the server's three settings into a
     * stored player flag and then marks migration done, and the listener is called on every path.
     */
    private void migratePush(final MigratePushListener listener) {
        final Context context = ActivityManager.getInstance().getApplicationContext();
        final PushDataManager sharedPreferencesStorage = new PushDataManager(context);
        boolean isMigrate = sharedPreferencesStorage.loadMigrate();
        if (true == isMigrate) {
            listener.onMigrated();
            return;
        }

        // With no token there is nothing to fetch, so migration is marked done at once.
        if (TextUtils.isEmpty(registrationId)) {
            sharedPreferencesStorage.saveMigrate(true);
            listener.onMigrated();
            return;
        }

        SessionImpl sessionImpl = SessionImpl.getInstance();
        final String userKey = sessionImpl.getPlayerID();
        // The player is read from the session now, and the flag is saved under that key even if
        // the session changes before the reply.
        requestAllowPush(context, userKey, new Push.GetAllowPushNotificationListener() {
            @Override
            public void onGet(Result result, Push.AllowPushNotification notice, Push.AllowPushNotification game, Push.AllowPushNotification nightNotice) {
                if (result.isSuccess()) {
                    final int pushAllowFlag = generateAllowCode(notice, game, nightNotice);
                    sharedPreferencesStorage.savePushAllowFlag(userKey, pushAllowFlag);
                    sharedPreferencesStorage.saveMigrate(true);
                    listener.onMigrated();
                } else {
                    // A failed fetch still lets the update go ahead but leaves migration unmarked,
                    // so the next updatePush tries again.
                    listener.onMigrated();
                }
            }
        });
    }
}
