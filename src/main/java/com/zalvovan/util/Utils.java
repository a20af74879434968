package com.zalvovan.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.zalvovan.storage.UtilsDataManager;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Utils {

    public interface AdvertisingIdCallback {
        void onReceived(String advertisingId);
    }

    /**
     * Returns the stored id at once; the lookup runs on its own thread, stores its answer and then
     * calls back, also when it fails ("").
     */
    public static String getAdvertisingId(final Context context, final AdvertisingIdCallback callback) {
        final HandlerThread handlerThread = new HandlerThread("AdvertisingId");
        handlerThread.start();
        AdvertisingIdHandler handler = new AdvertisingIdHandler(handlerThread.getLooper(), context, new AdvertisingIdHandler.AdvertisingIdCallback() {
            @Override
            public void onReceived(String advId, boolean isLimitAdTrackingEnabled) {
                UtilsDataManager.setAdvertisingId(context, advId);
                UtilsDataManager.setIsLimitAdTrackingEnabled(context, isLimitAdTrackingEnabled);
                handlerThread.quit();
                if (callback != null) {
                    callback.onReceived(advId);
                }
            }
        });
        handler.sendEmptyMessage(0);
        return UtilsDataManager.getAdvertisingId(context);
    }

    public static boolean checkPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean containsClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static int dpToPixel(float dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return new String();
        }
    }

    public static String getClipData(Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData == null || clipData.getItemCount() == 0 || clipData.getItemAt(0).getText() == null) {
            return new String();
        }
        return clipData.getItemAt(0).getText().toString();
    }

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static String getDeviceModelName() {
        return Build.MODEL;
    }

    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, "drawable", name);
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, "layout", name);
    }

    public static int getStringId(Context context, String name) {
        return getResourceId(context, "string", name);
    }

    public static int getViewId(Context context, String name) {
        return getResourceId(context, "id", name);
    }

    public static int getIconResourceID(Context context) {
        return context.getApplicationInfo().icon;
    }

    private static Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getMD5Digest(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return CryptoUtil.bytes2Hex(digest).toUpperCase(Locale.ENGLISH);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getMetaDataString(Context context, String name) {
        Bundle metaData = getMetaData(context);
        return metaData == null ? null : metaData.getString(name);
    }

    public static int getMetaDataInteger(Context context, String name) {
        Bundle metaData = getMetaData(context);
        return metaData == null ? 0 : metaData.getInt(name);
    }

    public static String getNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo == null || !networkInfo.isConnected()) ? "NONE" : networkInfo.getTypeName();
    }

    public static String getNetworkOperater(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getNetworkOperatorName();
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getTimeZoneOnLog() {
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    public static boolean isAvailableIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean isExistFile(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).exists();
    }

    public static Object toJSON(Object object) {
        return JSONObject.wrap(object);
    }

    public static Map<String, Object> toMap(JSONObject jsonObject) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, jsonObject.opt(key));
        }
        return map;
    }
}
