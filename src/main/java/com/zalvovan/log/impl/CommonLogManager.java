/*
 * Keeps one shared JSON object of common log fields (player and device identity, locale, time
 * zone, session ID, channel codes and any extension-cache entries) that other log code copies into
 * every log it builds. Session, lifecycle and cache callbacks mostly queue a task on LogThread
 * that re-reads a few sources and writes only the fields that differ. When something changed, the
 * main-thread listener gets onUpdated and updateLogContext resends the context snapshot under
 * fresh keys, but only once both log states have left STATE_INIT. onCreatedSession also sends a
 * one-off device-data platform log and starts a repeating timer for changeable device data. The
 * session ID is replaced on resume after a background stay longer than a configurable timeout.
 */
package com.zalvovan.log.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.zalvovan.Configuration;
import com.zalvovan.cache.LogExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.LogImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.log.CommonLog;
import com.zalvovan.log.LogManager.LogThread;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that serves both as a session and lifecycle plug-in and as a listener on
 * LogExtensionCache. The callbacks that change fields do not edit commonLogJSON in the caller's
 * thread: they wrap the edit in a Runnable and put it on LogThread, so edits are applied in the
 * order they were queued. The synchronized modifiers on those callbacks guard only the queuing,
 * not the later edit.
 */
public class CommonLogManager implements IRequest, LogExtensionCache.CacheEventListener {
    private static final String TAG = CommonLogManager.class.getSimpleName();
    /**
     * Compared by isNewVersion with the version stored through LogDataManager, so changing this
     * string makes the next onInitializedSession report a new version exactly once per install.
     */
    private static final String VERSION = "1.2.0.4102.4";

    /**
     * Master copy of the common fields. It is never handed out: readers get getCommonLog's string
     * or a JSONObject parsed from it, so later edits here do not leak into logs already built.
     */
    private JSONObject commonLogJSON;

    /**
     * At most one listener; it receives onUpdated on the main thread after any queued task that
     * really changed a field. It may be null, and the posted Runnable checks that when it runs.
     */
    private CommonLog.CommonLogEventListener commonLogEventListener;

    /**
     * Keys of the last context snapshot sent for each log kind. They start empty and are replaced
     * by sendLogContextKey; the success callbacks compare against them so that only the newest
     * send can switch a log kind to STATE_DIET.
     */
    private String gameLogContextKey;
    private String platformLogContextKey;

    /**
     * Set by onStop and read and cleared by onResume; changedBackgroundTime holds the moment the
     * app was seen going to the background, in whole seconds since the epoch.
     */
    private boolean isBackGround = false;
    private long changedBackgroundTime;
    /**
     * A random UUID with hyphens removed and upper-cased: 36 characters minus 4 hyphens gives 32
     * hex characters, for example 123e4567-e89b-... becoming 123E4567E89B.... Written to
     * I_SessionID and regenerated by onResume.
     */
    private String sessionId;

    /**
     * Runs once, from the holder class. Without an application context the identity fields are
     * still created, as empty strings, so that every key exists from the start; with a context
     * they come from SessionImpl, Utils and the helpers below. The context-independent fields
     * follow, and extension-cache entries are copied last, so a cache key with the same name as a
     * built-in field replaces it.
     */
    private CommonLogManager() {
        Log.i(TAG, "[Plug-in Version] Log : " + VERSION);

        commonLogJSON = new JSONObject();
        Context context = ActivityManager.getInstance().getApplicationContext();
        sessionId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
        gameLogContextKey = "";
        platformLogContextKey = "";

        if (context == null) {
            try {
                commonLogJSON.put("I_CountryCD", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                commonLogJSON.put("I_PID", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                commonLogJSON.put("I_TID", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                commonLogJSON.put("I_GameVersion", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                commonLogJSON.put("I_UDID", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                commonLogJSON.put("I_PlatformADID", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                commonLogJSON.put("I_City", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                commonLogJSON.put("I_World", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                commonLogJSON.put("I_Region", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                commonLogJSON.put("I_JoinedCountryCode", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // With a context the values are read from the current session state; each helper turns
            // a null or empty result into an empty string so the key is still written.
            try {
                commonLogJSON.put("I_CountryCD", SessionImpl.getInstance().getCountryCode());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                commonLogJSON.put("I_PID", SessionImpl.getInstance().getPlayerID());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                commonLogJSON.put("I_TID", SessionImpl.getInstance().getTrackingID());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                commonLogJSON.put("I_GameVersion", Utils.getAppVersion(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // getAndroidID logs an error and returns an empty string when no ID is available.
                commonLogJSON.put("I_UDID", getAndroidID(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // Stores whatever advertising ID is at hand now, possibly empty; the callback
                // passed inside getAdvertisingID rewrites this field later on LogThread.
                commonLogJSON.put("I_PlatformADID", getAdvertisingID(context));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                commonLogJSON.put("I_City", getCity());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                commonLogJSON.put("I_World", getWorld());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                commonLogJSON.put("I_Region", getRegion());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                commonLogJSON.put("I_JoinedCountryCode", getJoinedCountryCode());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Fixed value, written the same way in onCreatedSession.
        try {
            commonLogJSON.put("I_OS", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            commonLogJSON.put("I_DeviceOSVersion", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            commonLogJSON.put("I_DeviceModel", Utils.getDeviceModelName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            commonLogJSON.put("I_TimeZone", Utils.getTimeZoneOnLog());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            commonLogJSON.put("I_LanguageCD", Locale.getDefault().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            commonLogJSON.put("I_SDKVersion", Configuration.getSDKVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Initial channel type; it matches what getChannelTypeData returns when no channel has
            // a connected ID, so a guest session shows no change at sign-in.
            commonLogJSON.put("I_ChannelType", "100");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // I_ConnectIP and I_NMMobileIP are both filled from getClientIP and so hold the same
            // value, empty when the session has no client IP yet.
            commonLogJSON.put("I_ConnectIP", getClientIP());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            commonLogJSON.put("I_GameCode", Configuration.getGameCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            commonLogJSON.put("I_SessionID", sessionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            commonLogJSON.put("I_NMMobileIP", getClientIP());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Manufacturer and model get their first letter upper-cased by capitalize; these two
            // fields and I_SessionID are not refreshed by onCreatedSession.
            commonLogJSON.put("I_NMManufacturer", capitalize(Build.MANUFACTURER));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            commonLogJSON.put("I_NMModel", capitalize(Build.MODEL));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Entries whose cached value is null are skipped rather than written, since putting null
        // into a JSONObject removes the key instead of storing it.
        Set<String> cacheKeys = LogExtensionCache.getInstance().keySet();
        for(String key : cacheKeys) {
            String value = LogExtensionCache.getInstance().get(key);
            if(value != null) {
                try {
                    commonLogJSON.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setCommonLogEventListener(CommonLog.CommonLogEventListener commonLogEventListener) {
        this.commonLogEventListener = commonLogEventListener;
    }

    /**
     * The snapshot is read on LogThread rather than at once, so it includes every field change
     * queued before this call; the result is then delivered on the main thread. An empty snapshot
     * is reported as "{}".
     */
    public void getElements(final CommonLog.ElementListener elementListener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String elements = getCommonLog();
                if (TextUtils.isEmpty(elements))
                    elements = "{}";
                responseElementsOnMainThread(elementListener, elements);
            }
        };
        LogThread.getInstance().put(runnable);
    }

    /**
     * Serialises the master object under this instance's lock. Callers that need an object parse
     * the string back, which gives them an independent copy.
     */
    synchronized String getCommonLog() {
        return commonLogJSON.toString();
    }

    /**
     * Builds a per-log copy of the common fields plus four per-log values: I_Now as local time in
     * the pattern below, I_NMTimestamp and I_NMEventTime from the same single millisecond reading
     * so they always match, and a fresh lower-case 32-character I_LogKey. If parsing or a put
     * fails, an empty object is returned, never null.
     */
    JSONObject getCommonLogJSONCopy() {
        JSONObject commonLogCopy;

        try {
            // Note the colon, not a dot, before the milliseconds, so the value ends in
            // seconds:milliseconds.
            DateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
            String curTime = dataFormat.format(Calendar.getInstance().getTime());
            String logKey = UUID.randomUUID().toString().replace("-", "").toLowerCase(Locale.ENGLISH);

            commonLogCopy = new JSONObject(getCommonLog());
            commonLogCopy.put("I_Now", curTime);

            long currentTimeMillis = Utils.getCurrentTimeMillis();
            commonLogCopy.put("I_NMTimestamp", currentTimeMillis);
            commonLogCopy.put("I_LogKey", logKey);
            commonLogCopy.put("I_NMEventTime", currentTimeMillis);

        } catch (JSONException e) {
            e.printStackTrace();
            commonLogCopy = new JSONObject();
        }

        return commonLogCopy;
    }

    /**
     * A new Handler on the main looper is created per call. The listener field is read when the
     * Runnable runs, not when it is posted, so the latest registered listener is the one told.
     */
    private void responseUpdateEventOnMainThread() {
        Looper mainLooper = Looper.getMainLooper();
        Handler handler = new Handler(mainLooper);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (commonLogEventListener != null) {
                    commonLogEventListener.onUpdated();
                }
            }
        });
    }

    /**
     * The elements string is captured at post time; a null listener simply drops the result.
     */
    private void responseElementsOnMainThread(final CommonLog.ElementListener elementListener, final String elements) {
        Looper mainLooper = Looper.getMainLooper();
        Handler handler = new Handler(mainLooper);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (elementListener != null) {
                    elementListener.onGetElements(elements);
                }
            }
        });
    }

    @Override
    public synchronized void onCreatedSession() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // May be null; the two platform-log sends below check it, while the field getters
                // receive it as is.
                final Context context = ActivityManager.getInstance().getApplicationContext();

                try {
                    commonLogJSON.put("I_CountryCD", SessionImpl.getInstance().getCountryCode());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    commonLogJSON.put("I_OS", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    commonLogJSON.put("I_DeviceOSVersion", Build.VERSION.RELEASE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    commonLogJSON.put("I_DeviceModel", Utils.getDeviceModelName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    commonLogJSON.put("I_PID", SessionImpl.getInstance().getPlayerID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    commonLogJSON.put("I_TimeZone", Utils.getTimeZoneOnLog());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    commonLogJSON.put("I_LanguageCD", Locale.getDefault().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    commonLogJSON.put("I_SDKVersion", Configuration.getSDKVersion());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    commonLogJSON.put("I_ChannelType", "100");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    commonLogJSON.put("I_ConnectIP", getClientIP());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    commonLogJSON.put("I_TID", SessionImpl.getInstance().getTrackingID());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    commonLogJSON.put("I_GameVersion", Utils.getAppVersion(context));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    commonLogJSON.put("I_Region", getRegion());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    commonLogJSON.put("I_UDID", getAndroidID(context));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    commonLogJSON.put("I_PlatformADID", getAdvertisingID(context));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    commonLogJSON.put("I_JoinedCountryCode", getJoinedCountryCode());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    commonLogJSON.put("I_World", getWorld());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    commonLogJSON.put("I_City", getCity());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    commonLogJSON.put("I_GameCode", Configuration.getGameCode());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    commonLogJSON.put("I_NMMobileIP", getClientIP());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Extension entries are re-copied after the built-in fields, so a cache key named
                // like a built-in field again wins.
                Set<String> cacheKeys = LogExtensionCache.getInstance().keySet();
                for (String key : cacheKeys) {
                    String value = LogExtensionCache.getInstance().get(key);
                    if (value != null) {
                        try {
                            commonLogJSON.put(key, value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // From here on, puts, updates and removals in LogExtensionCache reach
                // notifyElementPut, notifyElementUpdated and notifyElementRemoved; before this
                // point only the copies made in the constructor and just above carry cache values.
                LogExtensionCache.getInstance().registerListener(CommonLogManager.this);

                if (context != null) {
                    // One-off full device snapshot from getDeviceData; the periodic sender below
                    // uses the same first code with a different second code and only the
                    // changeable subset.
                    LogImpl.getInstance().sendPlatformLog(7, 1, getDeviceData(context));
                }

                final Handler mainHandler = new Handler(Looper.getMainLooper());
                // Interval in seconds, read once per onCreatedSession call; it sets both the start
                // delay and the tick period below.
                final long deviceDataTimeInterval = getDeviceDataTimeInterval();

                // periodically report the changeable device data
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The timer's total span is Long.MAX_VALUE milliseconds, so it effectively
                        // never ends and ticks at the interval; with the default of 300 seconds
                        // that is a tick every 300000 ms after the 300-second start delay.
                        // onFinish restarts it should the span ever run out.
                        CountDownTimer countDownTimer = new CountDownTimer(Long.MAX_VALUE, deviceDataTimeInterval * 1000L) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (context != null) {
                                    LogImpl.getInstance().sendPlatformLog(7, 2, getChangeableDeviceData(context));
                                }
                            }

                            @Override
                            public void onFinish() {
                                start();
                            }
                        };

                        countDownTimer.start();
                    }
                }, 1000L * deviceDataTimeInterval);
            }
        };

        LogThread.getInstance().put(runnable);
    }

    @Override
    public synchronized void onInitializedSession() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isUpdated = false;
                try {
                    // Only a real change of player ID counts as an update, so an identical ID
                    // triggers no listener call or context resend.
                    String oldPID = commonLogJSON.optString("I_PID", "");
                    String pid = SessionImpl.getInstance().getPlayerID();
                    if (!oldPID.equals(pid)) {
                        commonLogJSON.put("I_PID", pid);
                        isUpdated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Forces the channel type back to the guest value "100", for example when a
                    // previous signed session left a list of channel codes here.
                    String oldChannelType = commonLogJSON.optString("I_ChannelType", "100");
                    String channelType = "100";
                    if (!oldChannelType.equals(channelType)) {
                        commonLogJSON.put("I_ChannelType", channelType);
                        isUpdated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (isUpdated) {
                    responseUpdateEventOnMainThread();
                    updateLogContext();
                }
            }
        };

        LogThread.getInstance().put(runnable);

        // isNewVersion also stores the current version, so the new-version report is sent only on
        // the first initialisation after VERSION changes.
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            String kitName = "Log";
            String version = VERSION;
            String gameCode = ConfigurationImpl.getInstance().getGameCode();

            CommonVersionLog.sendNewVersion(kitName, version, gameCode);
        }
    }

    /**
     * Returns true and records VERSION as the stored version when the stored value differs from
     * it; every later call with the same VERSION then returns false.
     */
    boolean isNewVersion(Context context) {
        boolean isNewVersion = false;

        String oldVersion = LogDataManager.getVersion(context);
        String currentVersion = VERSION;

        if (!(oldVersion).equals(currentVersion)) {
            LogDataManager.setVersion(context, currentVersion);
            isNewVersion = true;
        }

        return isNewVersion;
    }

    /**
     * Samples values that change while the app runs. A key is present only when its API level and
     * system service allow it, and booleans are stored as 1 or 0, so consumers must treat missing
     * keys as unknown.
     */
    public Map<String, Object> getChangeableDeviceData(Context context) {
        Map<String, Object> map = new HashMap<>();

        if (Build.VERSION.SDK_INT >= 21) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);

            if (batteryManager != null) {
                int batteryPropertyCapacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                int batteryPropertyChargeCounter = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
                int batteryPropertyCurrentAverage = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
                int batteryPropertyCurrentNow = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                long batteryPropertyEnergyCounter = batteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER);

                map.put("batteryPropertyCapacity", batteryPropertyCapacity);
                map.put("batteryPropertyChargeCounter", batteryPropertyChargeCounter);
                map.put("batteryPropertyCurrentAverage", batteryPropertyCurrentAverage);
                map.put("batteryPropertyCurrentNow", batteryPropertyCurrentNow);
                map.put("batteryPropertyEnergyCounter", batteryPropertyEnergyCounter);

                if (Build.VERSION.SDK_INT >= 23) {
                    map.put("isCharging", batteryManager.isCharging() ? 1 : 0);
                }

                if (Build.VERSION.SDK_INT >= 26) {
                    map.put("batteryPropertyStatus", batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS));
                }
            }
        }

        // Memory figures come from one getMemoryInfo call: available memory, the low-memory
        // threshold and the low-memory flag; totalMem is added only from API 16.
        android.app.ActivityManager activityManager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            android.app.ActivityManager.MemoryInfo outInfo = new android.app.ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(outInfo);

            long availMem = outInfo.availMem;
            long threshold = outInfo.threshold;
            boolean lowMemory = outInfo.lowMemory;

            map.put("availMem", availMem);
            map.put("threshold", threshold);
            map.put("lowMemory", lowMemory ? 1 : 0);

            if (Build.VERSION.SDK_INT >= 16) {
                long totalMem = outInfo.totalMem;
                map.put("totalMem", totalMem);
            }
        }

        // Both storage figures are in bytes for the data partition; see the two StatFs helpers
        // below.
        map.put("availableInternalMemorySize", getAvailableInternalMemorySize());
        map.put("totalInternalMemorySize", getTotalInternalMemorySize());

        // CPU time used by this process so far, in milliseconds.
        map.put("elapsedCpuTime", android.os.Process.getElapsedCpuTime());

        return map;
    }

    /**
     * Collects mostly stable device and settings values, then merges getChangeableDeviceData at
     * the end, so this map is a superset of the periodic one. Settings that cannot be read default
     * to -1, which keeps them distinct from a real 0.
     */
    public Map<String, Object> getDeviceData(Context context) {
        Map<String, Object> map = new HashMap<>();

        String packageName = context.getPackageName();
        map.put("packageName", packageName);

        try {
            // If the package is not found, the install and update times are left out and
            // collection carries on.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

            long firstInstallTime = packageInfo.firstInstallTime;
            long lastUpdateTime = packageInfo.lastUpdateTime;

            map.put("firstInstallTime", firstInstallTime);
            map.put("lastUpdateTime", lastUpdateTime);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);

            // Pixel sizes and density DPI are widened to long; xdpi, ydpi and density stay float.
            long widthPixels = metrics.widthPixels;
            long heightPixels = metrics.heightPixels;

            long densityDpi = metrics.densityDpi;

            float xdpi = metrics.xdpi;
            float ydpi = metrics.ydpi;

            float density = metrics.density;

            map.put("widthPixels", widthPixels);
            map.put("heightPixels", heightPixels);
            map.put("densityDpi", densityDpi);
            map.put("xdpi", xdpi);
            map.put("ydpi", ydpi);
            map.put("density", density);
        }

        // From API 17 these settings are read from Settings.Global; older devices read them from
        // Settings.System or Settings.Secure. Both branches write the same map keys, so the output
        // layout does not depend on the API level.
        if (Build.VERSION.SDK_INT >= 17) {
            int autoTime = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, -1);
            int autoTimeZone = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, -1);
            int airPlaneModeOn = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, -1);
            int bluetoothOn = Settings.Global.getInt(context.getContentResolver(), Settings.Global.BLUETOOTH_ON, -1);
            int adbEnabled = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, -1);
            int dataRoaming = Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING, -1);
            int wifiOn = Settings.Global.getInt(context.getContentResolver(), Settings.Global.WIFI_ON, -1);
            int developmentSettingEnabled = Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, -1);
            int wifiSleepPolicy = Settings.Global.getInt(context.getContentResolver(), Settings.Global.WIFI_SLEEP_POLICY, -1);
            int wifiMaxDhcpRetryCount = Settings.Global.getInt(context.getContentResolver(), Settings.Global.WIFI_MAX_DHCP_RETRY_COUNT, -1);

            map.put("autoTime", autoTime);
            map.put("autoTimeZone", autoTimeZone);
            map.put("airplaneModeOn", airPlaneModeOn);
            map.put("bluetoothOn", bluetoothOn);
            map.put("adbEnabled", adbEnabled);
            map.put("dataRoaming", dataRoaming);
            map.put("wifiOn", wifiOn);
            map.put("developmentSettingEnabled", developmentSettingEnabled);
            map.put("wifiSleepPolicy", wifiSleepPolicy);
            map.put("wifiMaxDhcpRetryCount", wifiMaxDhcpRetryCount);
        } else {
            int autoTime = Settings.System.getInt(context.getContentResolver(), Settings.System.AUTO_TIME, -1);
            int autoTimeZone = Settings.System.getInt(context.getContentResolver(), Settings.System.AUTO_TIME_ZONE, -1);
            int airPlaneModeOn = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, -1);
            int bluetoothOn = Settings.System.getInt(context.getContentResolver(), Settings.System.BLUETOOTH_ON, -1);
            int adbEnabled = Settings.System.getInt(context.getContentResolver(), Settings.System.ADB_ENABLED, -1);
            int dataRoaming = Settings.System.getInt(context.getContentResolver(), Settings.System.DATA_ROAMING, -1);
            int wifiOn = Settings.System.getInt(context.getContentResolver(), Settings.System.WIFI_ON, -1);
            int developmentSettingEnabled = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, -1);
            int wifiSleepPolicy = Settings.System.getInt(context.getContentResolver(), Settings.System.WIFI_SLEEP_POLICY, -1);
            int wifiMaxDhcpRetryCount = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.WIFI_MAX_DHCP_RETRY_COUNT, -1);

            map.put("autoTime", autoTime);
            map.put("autoTimeZone", autoTimeZone);
            map.put("airplaneModeOn", airPlaneModeOn);
            map.put("bluetoothOn", bluetoothOn);
            map.put("adbEnabled", adbEnabled);
            map.put("dataRoaming", dataRoaming);
            map.put("wifiOn", wifiOn);
            map.put("developmentSettingEnabled", developmentSettingEnabled);
            map.put("wifiSleepPolicy", wifiSleepPolicy);
            map.put("wifiMaxDhcpRetryCount", wifiMaxDhcpRetryCount);
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int streamMusic = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int streamRing = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            int streamNotification = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            int streamVoiceCall = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            int streamSystem = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            int streamAlarm = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            int streamDtmf = audioManager.getStreamVolume(AudioManager.STREAM_DTMF);

            map.put("streamMusic", streamMusic);
            map.put("streamRing", streamRing);
            map.put("streamNotification", streamNotification);
            map.put("streamVoiceCall", streamVoiceCall);
            map.put("streamSystem", streamSystem);
            map.put("streamAlarm", streamAlarm);
            map.put("streamDtmf", streamDtmf);
        }

        // Font scale is read as a float with -1 as the default; the other display and text
        // settings below are integers.
        float fontScale = Settings.System.getFloat(context.getContentResolver(), Settings.System.FONT_SCALE, -1);
        int screenBrightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
        int userRotation = Settings.System.getInt(context.getContentResolver(), Settings.System.USER_ROTATION, -1);
        int textAutoCaps = Settings.System.getInt(context.getContentResolver(), Settings.System.TEXT_AUTO_CAPS, -1);
        int textAutoPunctuate = Settings.System.getInt(context.getContentResolver(), Settings.System.TEXT_AUTO_PUNCTUATE, -1);
        int textAutoReplace = Settings.System.getInt(context.getContentResolver(), Settings.System.TEXT_AUTO_REPLACE, -1);

        map.put("fontScale", fontScale);
        map.put("screenBrightness", screenBrightness);
        map.put("userRotation", userRotation);
        map.put("textAutoCaps", textAutoCaps);
        map.put("textAutoPunctuate", textAutoPunctuate);
        map.put("textAutoReplace", textAutoReplace);

        // Power flags are added by API level: interactive from 20, power-save from 21, idle mode
        // and the battery-optimisation exemption for this package from 23.
        if (Build.VERSION.SDK_INT >= 20) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                map.put("isInteractive", powerManager.isInteractive() ? 1 : 0);

                if (Build.VERSION.SDK_INT >= 21) {
                    map.put("isPowerSaveMode", powerManager.isPowerSaveMode() ? 1 : 0);
                }

                if (Build.VERSION.SDK_INT >= 23) {
                    boolean isDeviceIdleMode = powerManager.isDeviceIdleMode();
                    boolean isIgnoringBatteryOptimizations = powerManager.isIgnoringBatteryOptimizations(packageName);

                    map.put("isDeviceIdleMode", isDeviceIdleMode ? 1 : 0);
                    map.put("isIgnoringBatteryOptimizations", isIgnoringBatteryOptimizations ? 1 : 0);
                }
            }
        }

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        if (notificationManagerCompat != null) {
            map.put("areNotificationsEnabled", notificationManagerCompat.areNotificationsEnabled() ? 1 : 0);
        }

        // putAll would overwrite any key of the same name with the changeable value; the two key
        // sets shown here do not overlap.
        map.putAll(getChangeableDeviceData(context));

        return map;
    }

    @SuppressWarnings("deprecation")
    private long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());

        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();

        long totalInternalMemorySize = totalBlocks * blockSize;

        return totalInternalMemorySize;
    }

    @SuppressWarnings("deprecation")
    private long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());

        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long internalMemorySize = availableBlocks * blockSize;

        return internalMemorySize;
    }

    @Override
    public synchronized void onSignedSession() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isUpdated = false;

                try {
                    String oldRegion = commonLogJSON.optString("I_Region", "");
                    String region = getRegion();
                    if (!oldRegion.equals(region)) {
                        commonLogJSON.put("I_Region", region);
                        isUpdated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    String oldJoinedCountryCode = commonLogJSON.optString("I_JoinedCountryCode", "");
                    String joinedCountryCode = getJoinedCountryCode();
                    if (!oldJoinedCountryCode.equals(joinedCountryCode)) {
                        commonLogJSON.put("I_JoinedCountryCode", joinedCountryCode);
                        isUpdated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    String oldChannelType = commonLogJSON.optString("I_ChannelType", "100");
                    String channelType = getChannelTypeData();
                    if (!oldChannelType.equals(channelType)) {
                        commonLogJSON.put("I_ChannelType", channelType);
                        isUpdated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (isUpdated) {
                    responseUpdateEventOnMainThread();
                    // While either state is still STATE_INIT this call only logs and sends
                    // nothing; the block below does the first send after switching the states.
                    updateLogContext();
                }

                // Runs only while a log state is still STATE_INIT, so later sign-ins skip it and
                // rely on updateLogContext instead. The diet flags are read before the state
                // change, and both states become STATE_ORIGIN before reprocessing starts, so
                // reprocessed logs go out in full form until a context send succeeds.
                if (LogManager.getInstance().getGameLogState() == LogManager.STATE_INIT || LogManager.getInstance().getPlatformLogState() == LogManager.STATE_INIT) {
                    boolean isDietGameLog = LogConfiguration.isDietGameLog();
                    boolean isDietPlatformLog = LogConfiguration.isDietPlatformLog();

                    LogManager.getInstance().changeGameLogState(LogManager.STATE_ORIGIN);
                    LogManager.getInstance().changePlatformLogState(LogManager.STATE_ORIGIN);
                    LogManager.getInstance().startReprocessLog();

                    if (isDietGameLog || isDietPlatformLog) {
                        sendLogContextKey(isDietGameLog, isDietPlatformLog);
                    }
                }
            }
        };

        LogThread.getInstance().put(runnable);
    }

    @Override
    public synchronized void onUpdatedSession(final int actionCode) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isUpdated = false;

                switch (actionCode) {
                    case 1:
                    case 2:
                        try {
                            String oldWorld = commonLogJSON.optString("I_World", "");
                            String world = getWorld();
                            if (!oldWorld.equals(world)) {
                                commonLogJSON.put("I_World", world);
                                isUpdated = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                    case 4:
                        try {
                            String oldRegion = commonLogJSON.optString("I_Region", "");
                            String region = getRegion();
                            if (!oldRegion.equals(region)) {
                                commonLogJSON.put("I_Region", region);
                                isUpdated = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            String oldJoinedCountryCode = commonLogJSON.optString("I_JoinedCountryCode", "");
                            String joinedCountryCode = getJoinedCountryCode();
                            if (!oldJoinedCountryCode.equals(joinedCountryCode)) {
                                commonLogJSON.put("I_JoinedCountryCode", joinedCountryCode);
                                isUpdated = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            String oldChannelType = commonLogJSON.optString("I_ChannelType", "100");
                            String channelType = getChannelTypeData();
                            if (!oldChannelType.equals(channelType)) {
                                commonLogJSON.put("I_ChannelType", channelType);
                                isUpdated = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            String oldPID = commonLogJSON.optString("I_PID", "");
                            String pid = SessionImpl.getInstance().getPlayerID();
                            if (!oldPID.equals(pid)) {
                                commonLogJSON.put("I_PID", pid);
                                isUpdated = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case 5:
                        try {
                            String oldChannelType = commonLogJSON.optString("I_ChannelType", "100");
                            String channelType = getChannelTypeData();
                            if (!oldChannelType.equals(channelType)) {
                                commonLogJSON.put("I_ChannelType", channelType);
                                isUpdated = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                }

                if (isUpdated) {
                    responseUpdateEventOnMainThread();
                    updateLogContext();
                }
            }
        };

        LogThread.getInstance().put(runnable);
    }

    @Override
    public synchronized void onResume() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isUpdated = false;

                try {
                    String oldTimeZone = commonLogJSON.optString("I_TimeZone", "");
                    String timeZone = Utils.getTimeZoneOnLog();
                    if (!oldTimeZone.equals(timeZone)) {
                        commonLogJSON.put("I_TimeZone", timeZone);
                        isUpdated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The flag is cleared before the timeout check, so only the first resume after a
                // background stop can rotate the ID.
                if (isBackGround) {
                    isBackGround = false;

                    long now = System.currentTimeMillis() / 1000L;

                    // Both times are in whole seconds since the epoch, matching
                    // getSessionIdTimeout's unit.
                    if (now - changedBackgroundTime > getSessionIdTimeout()) {
                        sessionId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);

                        try {
                            commonLogJSON.put("I_SessionID", sessionId);
                            isUpdated = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (isUpdated) {
                    responseUpdateEventOnMainThread();
                    updateLogContext();
                }
            }
        };

        LogThread.getInstance().put(runnable);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
        // in the background
        Context context = ActivityManager.getInstance().getApplicationContext();
        android.app.ActivityManager activityManager = (android.app.ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 the running-task list holds only this app's own tasks, so the
            // importance of this process decides whether the app has left the foreground.
            android.app.ActivityManager.RunningAppProcessInfo processInfo = new android.app.ActivityManager.RunningAppProcessInfo();
            android.app.ActivityManager.getMyMemoryState(processInfo);
            // Any importance other than foreground counts as background; the early return skips
            // the older task-based check.
            if (processInfo.importance != android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isBackGround = true;
                changedBackgroundTime = System.currentTimeMillis() / 1000L;
            }
            return;
        }
        // Before API 21 the top activity of the most recent running task shows which app is in
        // front.
        List<android.app.ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);

        if (taskInfo != null && taskInfo.size() != 0) {

            ComponentName topActivity = taskInfo.get(0).topActivity;
            String packageName = topActivity.getPackageName();

            // A top activity from this app's own package means another of its screens is showing,
            // so the app is not marked as backgrounded.
            if (!packageName.equals(context.getPackageName())) {
                isBackGround = true;
                changedBackgroundTime = System.currentTimeMillis() / 1000L;
            }
        } else {
            // With no task information the background state is left as it was.
            com.zalvovan.Log.d(TAG, "onStop. taskInfo is null or empty");
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public synchronized void onConfigurationChanged(final android.content.res.Configuration newConfig) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isUpdated = false;

                try {
                    String oldLanguageCD = commonLogJSON.optString("I_LanguageCD", "");
                    String languageCD = Locale.getDefault().toString();
                    if (!oldLanguageCD.equals(languageCD)) {
                        commonLogJSON.put("I_LanguageCD", languageCD);
                        isUpdated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (isUpdated) {
                    responseUpdateEventOnMainThread();
                    updateLogContext();
                }
            }
        };
        LogThread.getInstance().put(runnable);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

    }

    @Override
    public synchronized void notifyElementRemoved(final Map<String, Object> cache, final String key) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                boolean isUpdated = false;

                if (commonLogJSON.has(key)) {
                    commonLogJSON.remove(key);
                    isUpdated = true;
                }

                if (isUpdated) {
                    responseUpdateEventOnMainThread();
                    updateLogContext();
                }
            }
        };
        LogThread.getInstance().put(runnable);
    }

    @Override
    public synchronized void notifyElementPut(final Map<String, Object> cache, final String key) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isUpdated = false;
                try {
                    if (commonLogJSON.has(key)) {
                        String oldElement = commonLogJSON.getString(key);
                        String element = (String) cache.get(key);
                        if (!oldElement.equals(element)) {
                            commonLogJSON.put(key, element);
                            isUpdated = true;
                        }
                    } else {
                        String element = (String) cache.get(key);
                        commonLogJSON.put(key, element);
                        isUpdated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (isUpdated) {
                    responseUpdateEventOnMainThread();
                    updateLogContext();
                }
            }
        };
        LogThread.getInstance().put(runnable);
    }

    @Override
    public synchronized void notifyElementUpdated(final Map<String, Object> cache, final String key) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                boolean isUpdated = false;
                try {
                    if (commonLogJSON.has(key)) {
                        String oldElement = commonLogJSON.getString(key);
                        String element = (String) cache.get(key);
                        if (!oldElement.equals(element)) {
                            commonLogJSON.put(key, element);
                            isUpdated = true;
                        }
                    } else {
                        String element = (String) cache.get(key);
                        commonLogJSON.put(key, element);
                        isUpdated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (isUpdated) {
                    responseUpdateEventOnMainThread();
                    updateLogContext();
                }
            }
        };
        LogThread.getInstance().put(runnable);
    }

    /**
     * While either log kind is still STATE_INIT no context is sent; onSignedSession makes the
     * first send after leaving that state, and later changes come through here.
     */
    private void updateLogContext() {
        if (LogManager.getInstance().getGameLogState() == LogManager.STATE_INIT || LogManager.getInstance().getPlatformLogState() == LogManager.STATE_INIT) {
            com.zalvovan.Log.d(TAG, "cannot update: current state is init state");
        } else {
            boolean isDietGameLog = LogConfiguration.isDietGameLog();
            boolean isDietPlatformLog = LogConfiguration.isDietPlatformLog();

            sendLogContextKey(isDietGameLog, isDietPlatformLog);
        }
    }

    private void sendLogContextKey(boolean isDietGameLog, boolean isDietPlatformLog) {
        // Both states are forced to STATE_ORIGIN before a new snapshot goes out, so logs are
        // written in full form until the server confirms the new context and a success callback
        // switches that kind to STATE_DIET.
        if (LogManager.getInstance().getGameLogState() != LogManager.STATE_ORIGIN) {
            LogManager.getInstance().changeGameLogState(LogManager.STATE_ORIGIN);
        }

        if (LogManager.getInstance().getPlatformLogState() != LogManager.STATE_ORIGIN) {
            LogManager.getInstance().changePlatformLogState(LogManager.STATE_ORIGIN);
        }

        // Chooses by diet flags: both kinds share one send with two keys, a single kind uses the
        // boolean form of send (true for game, false for platform), and with neither flag nothing
        // is sent and both states stay STATE_ORIGIN.
        if (isDietGameLog && isDietPlatformLog) {
            JSONObject gameLogContext = getGameLogContext();
            JSONObject platformLogContext = getPlatformLogContext();

            if (gameLogContext == null) {
                com.zalvovan.Log.e(TAG, "game log context is null");
            } else if (platformLogContext == null) {
                com.zalvovan.Log.e(TAG, "platform log context is null");
            } else {
                // Each kind gets its own fresh key on every send, so a success reply for an older
                // key no longer matches and is ignored.
                gameLogContextKey = generateLogContextKey();
                platformLogContextKey = generateLogContextKey();

                LogContextSender sender = createLogContextSender();
                sender.send(gameLogContextKey, platformLogContextKey, gameLogContext, platformLogContext);
            }
        } else if (isDietGameLog && !isDietPlatformLog) {
            JSONObject gameLogContext = getGameLogContext();

            if (gameLogContext == null) {
                com.zalvovan.Log.e(TAG, "game log context is null");
            } else {
                gameLogContextKey = generateLogContextKey();

                LogContextSender sender = createLogContextSender();
                sender.send(true, gameLogContextKey, gameLogContext);
            }
        } else if (!isDietGameLog && isDietPlatformLog) {
            JSONObject platformLogContext = getPlatformLogContext();

            if (platformLogContext == null) {
                com.zalvovan.Log.e(TAG, "platform log context is null");
            } else {
                platformLogContextKey = generateLogContextKey();

                LogContextSender sender = createLogContextSender();
                sender.send(false, platformLogContextKey, platformLogContext);
            }
        } else {
            com.zalvovan.Log.d(TAG, "game & platform Log is origin Log");
        }
    }

    /**
     * Returns the key of the latest send attempt, which may not be confirmed yet; a non-empty key
     * does not mean the game log is in STATE_DIET.
     */
    public String getGameLogContextKey() {
        return gameLogContextKey;
    }

    public String getPlatformLogContextKey() {
        return platformLogContextKey;
    }

    /**
     * A parsed copy of the common fields; null only if parsing fails, which sendLogContextKey
     * checks before sending.
     */
    private JSONObject getGameLogContext() {
        JSONObject object;
        try {
            object = new JSONObject(getCommonLog());
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    /**
     * Same copy as the game context, but I_GameCode is overwritten with a fixed platform code.
     */
    private JSONObject getPlatformLogContext() {
        JSONObject object;
        try {
            object = new JSONObject(getCommonLog());
            object.put("I_GameCode", "netmarbles");
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }

    /**
     * Success replies are moved onto LogThread so the key comparison and state change are ordered
     * with the field updates. Failure replies do nothing, leaving that log kind in STATE_ORIGIN
     * until a later send succeeds.
     */
    private LogContextSender createLogContextSender() {
        LogContextSender sender = new LogContextSender();
        sender.setOnSendListener(new LogContextSender.OnSendListener() {
            @Override
            public void onSuccessGame(final String logContextKey) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Example: a send with key A is followed by a field change that sends key
                        // B; when A's success arrives, A no longer equals the current key B, so
                        // the state stays STATE_ORIGIN until B's success comes back.
                        if (logContextKey.equals(gameLogContextKey)) {
                            LogManager.getInstance().changeGameLogState(LogManager.STATE_DIET);
                        }
                    }
                };

                LogThread.getInstance().put(runnable);
            }

            @Override
            public void onFailureGame() {

            }

            @Override
            public void onSuccessPlatform(final String logContextKey) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (logContextKey.equals(platformLogContextKey)) {
                            LogManager.getInstance().changePlatformLogState(LogManager.STATE_DIET);
                        }
                    }
                };

                LogThread.getInstance().put(runnable);
            }

            @Override
            public void onFailurePlatform() {

            }
        });

        return sender;
    }

    /**
     * 32 lower-case hex characters, unlike the upper-case session ID.
     */
    private String generateLogContextKey() {
        return UUID.randomUUID().toString().replace("-", "").toLowerCase(Locale.ENGLISH);
    }

    /**
     * This helper and the similar ones below turn a null or empty value into an empty string, so
     * the key is stored instead of being dropped, since putting null into a JSONObject removes the
     * key.
     */
    private String getClientIP() {
        String clientIP = SessionImpl.getInstance().getClientIP();
        if (TextUtils.isEmpty(clientIP)) {
            clientIP = "";
        }
        return clientIP;
    }

    private String getRegion() {
        String region = SessionImpl.getInstance().getRegion();
        if (TextUtils.isEmpty(region)) {
            region = "";
        }
        return region;
    }

    private String getAndroidID(Context context) {
        String androidID = Utils.getAndroidID(context);
        if (TextUtils.isEmpty(androidID)) {
            com.zalvovan.Log.e(TAG, "ANDROID_ID is null or empty");
            androidID = "";
        }
        return androidID;
    }

    /**
     * Returns the ID that Utils can give right away, empty when none; if the callback delivers an
     * ID later, it is written on LogThread without notifying the listener or resending the
     * context.
     */
    private String getAdvertisingID(Context context) {
        String platformADID = Utils.getAdvertisingId(context, new Utils.AdvertisingIdCallback() {
            @Override
            public void onReceived(String advertisingId) {
                synchronized (this) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (TextUtils.isEmpty(advertisingId)) {
                                    commonLogJSON.put("I_PlatformADID", "");
                                } else {
                                    commonLogJSON.put("I_PlatformADID", advertisingId);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    LogThread.getInstance().put(runnable);
                }
            }
        });

        if (TextUtils.isEmpty(platformADID))
            platformADID = "";
        return platformADID;
    }

    private String getJoinedCountryCode() {
        String joinedCountryCode = SessionImpl.getInstance().getJoinedCountryCode();
        if (TextUtils.isEmpty(joinedCountryCode)) {
            joinedCountryCode = "";
        }
        return joinedCountryCode;
    }

    private String getWorld() {
        String world = SessionImpl.getInstance().getWorld();
        if (TextUtils.isEmpty(world)) {
            world = "";
        }
        return world;
    }

    private String getCity() {
        String city = SessionImpl.getInstance().getCity();
        if (TextUtils.isEmpty(city)) {
            city = "";
        }
        return city;
    }

    /**
     * Builds a comma-separated list of the codes of every channel that has a connected ID, in the
     * iteration order of getChannelKeys; for example channels with codes X and Y connected give
     * "X,Y". With no connected channel the result is the guest value "100". The callers compare it
     * as a string, so a change in order also counts as a change.
     */
    private String getChannelTypeData() {
        StringBuffer sb = new StringBuffer();

        Context context = ActivityManager.getInstance().getApplicationContext();
        ChannelManager channelManager = ChannelManager.getInstance();

        boolean isGuest = true;

        Set<String> channelNames = channelManager.getChannelKeys();
        for (String channelName : channelNames) {
            String channelId = ChannelDataManager.getConnectedChannelID(context, channelName);
            if (!TextUtils.isEmpty(channelId)) {
                isGuest = false;
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(channelManager.getChannel(channelName).getCode());
            }
        }

        if (isGuest) {
            sb.append("100");
        }

        return sb.toString();
    }

    /**
     * Upper-cases only the first character and leaves the rest untouched: "abc" becomes "Abc", an
     * already upper-case first letter returns the string as is, and null or empty gives an empty
     * string.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0)
            return "";
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Period in seconds for the changeable device-data log. It defaults to 300 and accepts a
     * server value only strictly between 60 and 3600: "61" gives 61, "60" or "3600" give 300, and
     * text that does not parse leaves the default because the assignment never happens.
     */
    private long getDeviceDataTimeInterval() {
        String deviceDataTimeIntervalString = SessionImpl.getInstance().getUrl("deviceDataTimeInterval");
        long deviceDataTimeInterval = 5 * 60L;

        if (!TextUtils.isEmpty(deviceDataTimeIntervalString)) {
            try {
                deviceDataTimeInterval = Long.parseLong(deviceDataTimeIntervalString);
                if (deviceDataTimeInterval <= (60L) || deviceDataTimeInterval >= (60L * 60L)) {
                    deviceDataTimeInterval = 5 * 60L;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return deviceDataTimeInterval;
    }

    /**
     * Background time in seconds after which onResume starts a new session ID. It defaults to 1800
     * and accepts values from 1 up to 43199: "0" or "43200" fall back to 1800, and text that does
     * not parse keeps the default.
     */
    private long getSessionIdTimeout() {
        String timeIntervalString = SessionImpl.getInstance().getUrl("sessionIdTimeout");
        long timeInterval = 30 * 60L;

        if (!TextUtils.isEmpty(timeIntervalString)) {
            try {
                timeInterval = Long.parseLong(timeIntervalString);
                if (timeInterval <= 0L || timeInterval >= (12L * 60L * 60L)) {
                    timeInterval = 30 * 60L;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return timeInterval;
    }

    /**
     * The holder class is initialised only on the first getInstance call, and the JVM does that
     * once, so every caller gets the same instance built by the private constructor.
     */
    private static class CommonLogHolder {
        static final CommonLogManager instance = new CommonLogManager();
    }

    public static CommonLogManager getInstance() {
        return CommonLogHolder.instance;
    }
}
