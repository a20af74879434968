/*
 * Keeps one shared JSON object of common log fields (device, session, locale, channel and
 * extension-cache values) that log code copies into each record. A lazily built singleton fills
 * the object in its constructor. Session, lifecycle and cache-listener callbacks then queue tasks
 * onto LogManager.LogThread that refresh single fields, and each task calls the registered
 * RequiredLogEventListener once if any value changed. Readers take snapshots through
 * getRequiredLogJSONCopy, which adds a formatted time, a numeric timestamp and a fresh random key
 * to each copy. After construction, requiredLogJSON is changed only inside queued tasks, including
 * the one queued by the advertising-ID callback.
 */
package com.zalvovan.log;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.cache.LogExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IRequest;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets session callbacks through IRequest and extension-cache changes through CacheEventListener;
 * each callback that changes state queues a task rather than editing the JSON on the caller's
 * thread.
 */
public class RequiredLog implements IRequest, LogExtensionCache.CacheEventListener {
    private final static String TAG = RequiredLog.class.getSimpleName();
    /**
     * Holds at most one listener; a later set replaces the earlier one. Every task checks it for
     * null before calling it.
     */
    private RequiredLogEventListener requiredLogEventListener;
    /**
     * Shared base record that every snapshot starts from. Keys are the fixed I_ fields plus any
     * keys copied from LogExtensionCache.
     */
    private JSONObject requiredLogJSON = new JSONObject();

    /**
     * Called from inside a queued task after at least one field changed; it does not say which
     * field, so receivers re-read the whole record.
     */
    public interface RequiredLogEventListener {
        void onUpdated();
    }

    /**
     * Passing null turns notifications off, because each task skips the call when the field is
     * null.
     */
    public void setRequiredLogEventListener(RequiredLogEventListener listener) {
        requiredLogEventListener = listener;
    }

    /**
     * Serializes under the instance monitor, which the callback methods also hold, but only while
     * they queue tasks; the queued tasks write without that lock.
     */
    synchronized String getRequiredLogElements() {
        return requiredLogJSON.toString();
    }
    
    /**
     * Builds the copy by parsing the serialized string, so later changes to the shared object do
     * not reach the copy, and the three per-record fields added here never reach the shared
     * object. If parsing or a put throws, an empty object is returned with none of the fields.
     */
    JSONObject getRequiredLogJSONCopy() {
        JSONObject newJSONObject;
        try {
            // A new formatter on each call, because SimpleDateFormat is not safe to share between
            // threads; Locale.US keeps the digits ASCII, and milliseconds follow a colon after the
            // seconds.
            final DateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
            String curTime = dataFormat.format(Calendar.getInstance().getTime());
            // A random UUID has 36 characters; removing its four hyphens and upper-casing leaves
            // 32 upper-case hex characters, new for each copy.
            String logKey = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
            newJSONObject = new JSONObject(getRequiredLogElements());
            newJSONObject.put("I_Now", curTime);
            newJSONObject.put("I_NMTimestamp", Utils.getCurrentTimeMillis());
            newJSONObject.put("I_LogKey", logKey);
        } catch (JSONException e) {
            e.printStackTrace();
            newJSONObject = new JSONObject();
        }
        return newJSONObject;
    }
    
    @Override
    public synchronized void onCreatedSession() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                final Context context = ActivityManager.getInstance().getApplicationContext();
    
                try {
                    requiredLogJSON.put("I_CountryCD", SessionImpl.getInstance().getCountryCode());
                    requiredLogJSON.put("I_OS", "1");
                    requiredLogJSON.put("I_DeviceOSVersion", Build.VERSION.RELEASE);
                    requiredLogJSON.put("I_DeviceModel", Utils.getDeviceModelName());
                    requiredLogJSON.put("I_PID", SessionImpl.getInstance().getPlayerID());
                    requiredLogJSON.put("I_TimeZone", Utils.getTimeZoneOnLog());
                    requiredLogJSON.put("I_LanguageCD", Locale.getDefault().toString());
                    requiredLogJSON.put("I_SDKVersion", Configuration.getSDKVersion());
                    // Reset to 100, the same value getChannelTypeData returns when no channel is
                    // connected; sign-in and session-update tasks replace it with the real list.
                    requiredLogJSON.put("I_ChannelType", "100");
                    requiredLogJSON.put("I_ConnectIP", getClientIP());
                    requiredLogJSON.put("I_TID", SessionImpl.getInstance().getTrackingID());
                    requiredLogJSON.put("I_GameVersion", Utils.getAppVersion(context));
                    requiredLogJSON.put("I_Region", getRegion());
                    requiredLogJSON.put("I_UDID", getAndroidID(context));
                    requiredLogJSON.put("I_PlatformADID", getAdvertisingID(context));
                    requiredLogJSON.put("I_JoinedCountryCode", getJoinedCountryCode());
                    requiredLogJSON.put("I_World", getWorld());
                    requiredLogJSON.put("I_City", getCity());
                    requiredLogJSON.put("I_GameCode", Configuration.getGameCode());
    
                    // Cache entries are applied after the built-in fields, so a cache key that
                    // equals a built-in name such as I_PID overrides it. Null values are skipped,
                    // leaving any earlier value in place.
                    final Set<String> extensionCacheKeySet = LogExtensionCache.getInstance().keySet();
                    for (final String key : extensionCacheKeySet) {
                        final String element = LogExtensionCache.getInstance().get(key);
                        if (element != null) {
                            requiredLogJSON.put(key, element);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
    
                // Registered only after the cache keys above have been copied, so put, update and
                // remove notifications from then on keep the copy in step.
                LogExtensionCache.getInstance().registerListener(RequiredLog.this);
            }
        };
        
        // Only the queueing happens under the monitor; the fields change later, when the log
        // thread runs the task.
        LogManager.LogThread.getInstance().put(task);
    }
    
    @Override
    public synchronized void onInitializedSession() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                boolean isUpdated = false;
                try {
                    // optString returns an empty string for a missing key, so a missing field
                    // counts as changed unless the current ID is also empty.
                    final String oldPID = requiredLogJSON.optString("I_PID", "");
                    final String curPID = SessionImpl.getInstance().getPlayerID();
                    if (!oldPID.equals(curPID)) {
                        requiredLogJSON.put("I_PID", curPID);
                        isUpdated = true;
                    }
                    
                    final String oldChannelType = requiredLogJSON.optString("I_ChannelType", "100");
                    final String curChannelType = "100";
                    if (!oldChannelType.equals(curChannelType)) {
                        requiredLogJSON.put("I_ChannelType", curChannelType);
                        isUpdated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
    
                // One notification per task, however many fields changed in it.
                if (isUpdated && requiredLogEventListener != null) {
                    requiredLogEventListener.onUpdated();
                }
            }
        };
        
        LogManager.LogThread.getInstance().put(task);
    }
    
    @Override
    public synchronized void onSignedSession() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                boolean isUpdated = false;
                try {
                    final String oldRegion = requiredLogJSON.optString("I_Region", "");
                    final String curRegion = getRegion();
                    if (!oldRegion.equals(curRegion)) {
                        requiredLogJSON.put("I_Region", curRegion);
                        isUpdated = true;
                    }
    
                    final String oldJoinedCountryCode = requiredLogJSON.optString("I_JoinedCountryCode", "");
                    final String curJoinedCountryCode = getJoinedCountryCode();
                    if (!oldJoinedCountryCode.equals(curJoinedCountryCode)) {
                        requiredLogJSON.put("I_JoinedCountryCode", curJoinedCountryCode);
                        isUpdated = true;
                    }
    
                    final String oldChannelType = requiredLogJSON.optString("I_ChannelType", "100");
                    final String curChannelType = getChannelTypeData();
                    if (!oldChannelType.equals(curChannelType)) {
                        requiredLogJSON.put("I_ChannelType", curChannelType);
                        isUpdated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (isUpdated && requiredLogEventListener != null) {
                    requiredLogEventListener.onUpdated();
                }
            }
        };
        
        LogManager.LogThread.getInstance().put(task);
    }
    
    @Override
    public synchronized void onUpdatedSession(final int actionCode) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                boolean isUpdated = false;
                switch (actionCode) {
                    case 1:
                    case 2:
                        try {
                            final String oldWorld = requiredLogJSON.optString("I_World", "");
                            final String curWorld = getWorld();
                            if (!oldWorld.equals(curWorld)) {
                                requiredLogJSON.put("I_World", curWorld);
                                isUpdated = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    // Each comparison is separate, so a change in any one of the four fields is
                    // enough to set isUpdated.
                    case 3:
                    case 4:
                        try {
                            final String oldRegion = requiredLogJSON.optString("I_Region", "");
                            final String curRegion = getRegion();
                            if (!oldRegion.equals(curRegion)) {
                                requiredLogJSON.put("I_Region", curRegion);
                                isUpdated = true;
                            }
                            
                            final String oldJoinedCountryCode = requiredLogJSON.optString("I_JoinedCountryCode", "");
                            final String curJoinedCountryCode = getJoinedCountryCode();
                            if (!oldJoinedCountryCode.equals(curJoinedCountryCode)) {
                                requiredLogJSON.put("I_JoinedCountryCode", curJoinedCountryCode);
                                isUpdated = true;
                            }
                            
                            final String oldChannelType = requiredLogJSON.optString("I_ChannelType", "100");
                            final String curChannelType = getChannelTypeData();
                            if (!oldChannelType.equals(curChannelType)) {
                                requiredLogJSON.put("I_ChannelType", curChannelType);
                                isUpdated = true;
                            }
                            
                            final String oldPID = requiredLogJSON.optString("I_PID", "");
                            final String curPID = SessionImpl.getInstance().getPlayerID();
                            if (!oldPID.equals(curPID)) {
                                requiredLogJSON.put("I_PID", curPID);
                                isUpdated = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5:
                        try {
                            final String oldChannelType = requiredLogJSON.optString("I_ChannelType", "100");
                            final String curChannelType = getChannelTypeData();
                            if (!oldChannelType.equals(curChannelType)) {
                                requiredLogJSON.put("I_ChannelType", curChannelType);
                                isUpdated = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
    
                if (isUpdated && requiredLogEventListener != null) {
                    requiredLogEventListener.onUpdated();
                }
            }
        };
    
        LogManager.LogThread.getInstance().put(task);
    }
    
    @Override
    public synchronized void onResume() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                boolean isUpdated = false;
                try {
                    final String oldTimeZone = requiredLogJSON.optString("I_TimeZone", "");
                    final String curTimeZone = Utils.getTimeZoneOnLog();
                    if (!oldTimeZone.equals(curTimeZone)) {
                        requiredLogJSON.put("I_TimeZone", curTimeZone);
                        isUpdated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
    
                if (isUpdated && requiredLogEventListener != null) {
                    requiredLogEventListener.onUpdated();
                }
            }
        };
        
        LogManager.LogThread.getInstance().put(task);
    }
    
    /**
     * Nothing to refresh on pause, stop or destroy, so these callbacks queue no task.
     */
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
    public synchronized void onConfigurationChanged(android.content.res.Configuration config) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                boolean isUpdated = false;
                try {
                    final String oldLanguageCD = requiredLogJSON.optString("I_LanguageCD", "");
                    final String curLanguageCD = Locale.getDefault().toString();
                    if (!oldLanguageCD.equals(curLanguageCD)) {
                        requiredLogJSON.put("I_LanguageCD", curLanguageCD);
                        isUpdated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (isUpdated && requiredLogEventListener != null) {
                    requiredLogEventListener.onUpdated();
                }
            }
        };
        
        LogManager.LogThread.getInstance().put(task);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    
    }
    
    @Override
    public synchronized void notifyElementRemoved(final Map<String, Object> cache, final String key) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                boolean isUpdated = false;
                if (requiredLogJSON.has(key)) {
                    requiredLogJSON.remove(key);
                    isUpdated = true;
                }
    
                if (isUpdated && requiredLogEventListener != null) {
                    requiredLogEventListener.onUpdated();
                }
            }
        };
        
        LogManager.LogThread.getInstance().put(task);
    }
    
    @Override
    public synchronized void notifyElementPut(final Map<String, Object> cache, final String key) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                boolean isUpdated = false;
                try {
                    if (requiredLogJSON.has(key)) {
                        String oldElement = requiredLogJSON.getString(key);
                        // If the key was removed from the cache before this task runs, newElement
                        // is null, the comparison differs, and JSONObject.put with null removes
                        // the field.
                        String newElement = (String) cache.get(key);
                        if (!oldElement.equals(newElement)) {
                            requiredLogJSON.put(key, newElement);
                            isUpdated = true;
                        }
                    }
                    else {
                        String newElement = (String) cache.get(key);
                        requiredLogJSON.put(key, newElement);
                        isUpdated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
    
                if (isUpdated && requiredLogEventListener != null) {
                    requiredLogEventListener.onUpdated();
                }
            }
        };
        
        LogManager.LogThread.getInstance().put(task);
    }
    
    @Override
    public synchronized void notifyElementUpdated(final Map<String, Object> cache, final String key) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                boolean isUpdated = false;
                try {
                    if (requiredLogJSON.has(key)) {
                        String oldElement = requiredLogJSON.getString(key);
                        String newElement = (String) cache.get(key);
                        if (!oldElement.equals(newElement)) {
                            requiredLogJSON.put(key, newElement);
                            isUpdated = true;
                        }
                    }
                    else {
                        String newElement = (String) cache.get(key);
                        requiredLogJSON.put(key, newElement);
                        isUpdated = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (isUpdated && requiredLogEventListener != null) {
                    requiredLogEventListener.onUpdated();
                }
            }
        };
        
        LogManager.LogThread.getInstance().put(task);
    }
    
    /**
     * Turns a null or empty IP into an empty string, because JSONObject.put with null would remove
     * the key rather than keep it present and blank.
     */
    private String getClientIP() {
        String clientIP = SessionImpl.getInstance().getClientIP();
        if (TextUtils.isEmpty(clientIP)) {
            clientIP = new String();
        }
        return clientIP;
    }

    /**
     * Like getClientIP, turns a null or empty region into an empty string, so the I_Region field
     * stays present.
     */
    private String getRegion() {
        String region = SessionImpl.getInstance().getRegion();
        if (TextUtils.isEmpty(region)) {
            region = new String();
        }
        return region;
    }
    
    /**
     * Also logs an error, so a missing device ID shows in the log and the field is still written
     * as an empty string.
     */
    private String getAndroidID(Context context) {
        String id = Utils.getAndroidID(context);
        if (TextUtils.isEmpty(id)) {
            Log.e(TAG, "ANDROID_ID is null or empty");
            id = new String();
        }
        return id;
    }
    
    /**
     * Returns whatever Utils gives at once, with null or empty becoming an empty string. If Utils
     * later calls the callback, a queued task overwrites I_PlatformADID with the received ID, or
     * with an empty string when none came. That late write does not notify the listener.
     */
    private String getAdvertisingID(Context context) {
        String advertisingID = Utils.getAdvertisingId(context, new Utils.AdvertisingIdCallback() {
            @Override
            public void onReceived(final String advertisingId) {
                // Here this is the anonymous callback object, so the lock is that object and not
                // the RequiredLog instance.
                synchronized (this) {
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (TextUtils.isEmpty(advertisingId)) {
                                    requiredLogJSON.put("I_PlatformADID", new String());
                                }
                                else {
                                    requiredLogJSON.put("I_PlatformADID", advertisingId);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
        
                    LogManager.LogThread.getInstance().put(task);
                }
            }
        });
        
        if (TextUtils.isEmpty(advertisingID)) {
            advertisingID = new String();
        }
        
        return advertisingID;
    }
    
    /**
     * Turns a null or empty joined country code into an empty string before it is stored.
     */
    private String getJoinedCountryCode() {
        String joinedCountryCode = SessionImpl.getInstance().getJoinedCountryCode();
        if (TextUtils.isEmpty(joinedCountryCode)) {
            joinedCountryCode = new String();
        }
        return joinedCountryCode;
    }
    
    /**
     * Turns a null or empty world into an empty string, so old and new values compare as plain
     * strings.
     */
    private String getWorld() {
        String world = SessionImpl.getInstance().getWorld();
        if (TextUtils.isEmpty(world)) {
            world = new String();
        }
        return world;
    }
    
    /**
     * Turns a null or empty city into an empty string before it is stored.
     */
    private String getCity() {
        String city = SessionImpl.getInstance().getCity();
        if (TextUtils.isEmpty(city)) {
            city = new String();
        }
        return city;
    }
    
    /**
     * Joins the codes of every channel that has a non-empty connected ID, comma-separated, in the
     * order getChannelKeys iterates. For example, two connected channels with codes A and B give
     * A,B. With no connected channel, or no keys at all, the result is 100.
     */
    private String getChannelTypeData() {
        StringBuffer channelType = new StringBuffer();
    
        final Context context = ActivityManager.getInstance().getApplicationContext();
        final ChannelManager channelManager = ChannelManager.getInstance();
        boolean isDefault = true;
        Set<String> channelKeys = channelManager.getChannelKeys();
        for (final String channelKey : channelKeys ) {
            String channelID = ChannelDataManager.getConnectedChannelID(context, channelKey);
            if (!TextUtils.isEmpty(channelID)) {
                isDefault = false;
                // A comma goes in only before the second and later codes, so a single connected
                // channel gives just its code.
                if (channelType.length() > 0) {
                    channelType.append(",");
                }
                channelType.append(channelManager.getChannel(channelKey).getCode());
            }
        }
        if (isDefault) {
            channelType.append("100");
        }
        
        return channelType.toString();
    }

    /**
     * Runs once, on the first getInstance call. It does not register with LogExtensionCache; that
     * waits for the onCreatedSession task.
     */
    private RequiredLog() {
        final Context context = ActivityManager.getInstance().getApplicationContext();
        
        try {
            // no application context yet: fill device-dependent fields with empty values
            if (context == null) {
                requiredLogJSON.put("I_CountryCD", new String());
                requiredLogJSON.put("I_PID", new String());
                requiredLogJSON.put("I_TID", new String());
                requiredLogJSON.put("I_GameVersion", new String());
                requiredLogJSON.put("I_UDID", new String());
                requiredLogJSON.put("I_PlatformADID", new String());
                requiredLogJSON.put("I_City", new String());
                requiredLogJSON.put("I_World", new String());
                requiredLogJSON.put("I_Region", new String());
                requiredLogJSON.put("I_JoinedCountryCode", new String());
            }
            else {
                requiredLogJSON.put("I_CountryCD", SessionImpl.getInstance().getCountryCode());
                requiredLogJSON.put("I_PID", SessionImpl.getInstance().getPlayerID());
                requiredLogJSON.put("I_TID", SessionImpl.getInstance().getTrackingID());
                requiredLogJSON.put("I_GameVersion", Utils.getAppVersion(context));
                requiredLogJSON.put("I_UDID", getAndroidID(context));
                requiredLogJSON.put("I_PlatformADID", getAdvertisingID(context));
                requiredLogJSON.put("I_City", getCity());
                requiredLogJSON.put("I_World", getWorld());
                requiredLogJSON.put("I_Region", getRegion());
                requiredLogJSON.put("I_JoinedCountryCode", getJoinedCountryCode());
            }
            
            // These fields do not depend on the application context, so they are written in both
            // branches.
            requiredLogJSON.put("I_OS", "1");
            requiredLogJSON.put("I_DeviceOSVersion", Build.VERSION.RELEASE);
            requiredLogJSON.put("I_DeviceModel", Utils.getDeviceModelName());
            requiredLogJSON.put("I_TimeZone", Utils.getTimeZoneOnLog());
            requiredLogJSON.put("I_LanguageCD", Locale.getDefault().toString());
            requiredLogJSON.put("I_SDKVersion", Configuration.getSDKVersion());
            // Starts at 100 until a session task rebuilds the list from the connected channels.
            requiredLogJSON.put("I_ChannelType", "100");
            requiredLogJSON.put("I_ConnectIP", getClientIP());
            requiredLogJSON.put("I_GameCode", Configuration.getGameCode());

            // Overlays cache entries after the built-in fields, as onCreatedSession does, so
            // matching keys are overwritten by cache values.
            final Set<String> extensionCacheKeySet = LogExtensionCache.getInstance().keySet();
            for (final String key : extensionCacheKeySet) {
                final String element = LogExtensionCache.getInstance().get(key);
                if (element != null) {
                    requiredLogJSON.put(key, element);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reading the holder field triggers the holder's class initialization, which the JVM performs
     * once and thread-safely, so the constructor runs on first use rather than at class load.
     */
    public static RequiredLog getInstance() {
        return RequiredLog.RequiredLogHolder.instance;
    }
    
    /**
     * Holder class for lazy initialization; it has no other members.
     */
    private static class RequiredLogHolder {
        static final RequiredLog instance = new RequiredLog();
    }
}
