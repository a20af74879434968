package net.zalvovan.crash.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

/**
 * Static helpers for device state, time stamps, files and compression used by the components.
 */
class CrashUtils {
    private static final String libraryDir = Build.CPU_ABI;

    /**
     * Date-time as plain digits, e.g. "20240131235959", used in file names and reports.
     */
    static String currentTimestamp() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    static long getTimestamp() {
        return System.currentTimeMillis();
    }

    static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    static String getDeviceId(Context context) {
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The last lines of the device log, "" when logcat cannot be run.
     */
    static String readLogcat(int lines) {
        try {
            Process process = new ProcessBuilder("logcat", "-d", "-t", String.valueOf(lines)).redirectErrorStream(true).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()), getBufferSize());
            StringBuilder log = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                log.append(line).append('\n');
            }
            reader.close();
            return log.toString();
        } catch (IOException e) {
            return "";
        }
    }

    static long availableInternalStorage(Context context) {
        return context.getFilesDir().getUsableSpace();
    }

    static long totalInternalStorage(Context context) {
        return context.getFilesDir().getTotalSpace();
    }

    static long availableExternalStorage() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    static long totalExternalStorage() {
        return Environment.getExternalStorageDirectory().getTotalSpace();
    }

    /**
     * vm true: free bytes of this VM's heap; false: available device memory.
     */
    static long availableRam(boolean vm) {
        return vm ? Runtime.getRuntime().freeMemory() : memInfo("MemAvailable:");
    }

    /**
     * vm true: the most heap this VM may use; false: total device memory.
     */
    static long totalRam(boolean vm) {
        return vm ? Runtime.getRuntime().maxMemory() : memInfo("MemTotal:");
    }

    private static long memInfo(String key) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo")));
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith(key)) {
                        return Long.parseLong(line.substring(key.length()).replace("kB", "").trim()) * 1024;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            CrashLogger.error("Cannot read /proc/meminfo. Error message : " + e.getMessage());
        }
        return -1;
    }

    static int cpuCoreCount(Context context) {
        return Runtime.getRuntime().availableProcessors();
    }

    static int batteryLevel(Context context) {
        BatteryManager battery = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return battery == null ? -1 : battery.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    static String getCpuType() {
        return Build.CPU_ABI;
    }

    static String summarize(String stack) {
        return getExceptionName(stack);
    }

    /**
     * The exception class from the first line of a stack trace, e.g. "java.lang.IllegalStateException"
     * from "java.lang.IllegalStateException: closed".
     */
    static String getExceptionName(String stack) {
        if (stack == null) {
            return "";
        }
        String line = stack.split("\n", 2)[0];
        int colon = line.indexOf(':');
        return (colon < 0 ? line : line.substring(0, colon)).trim();
    }

    static String normalizeNativeStack(String dumpPath) {
        return new String(FileUtils.readFileBytes(new File(dumpPath)), StandardCharsets.UTF_8);
    }

    /**
     * A stored dump value is either the path of the native dump file or the dump text itself.
     */
    static String readNdkDump(String pathOrData) {
        if (pathOrData == null) {
            return "";
        }
        return new File(pathOrData).isFile() ? normalizeNativeStack(pathOrData) : pathOrData;
    }

    /**
     * The platform SDK version, "" when the platform SDK is not in the app.
     */
    static String getPlatformSdkVersion() {
        return platformSetting("getSDKVersion");
    }

    /**
     * Value of a static String getter of the platform SDK's Configuration, "" when it is absent.
     */
    static String platformSetting(String getter) {
        try {
            Object value = Class.forName("com.zalvovan.Configuration").getMethod(getter).invoke(null);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    static String getLibraryDir() {
        return libraryDir;
    }

    static String computeFileHash(File file) {
        return computeFileMd5(file);
    }

    static String computeFileMd5(File file) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream input = new FileInputStream(file);
            byte[] buffer = new byte[getBufferSize()];
            int size;
            while ((size = input.read(buffer)) > 0) {
                md.update(buffer, 0, size);
            }
            input.close();
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    static int getBufferSize() {
        return 8192;
    }

    static String[] resolveAddresses(String host) throws UnknownHostException {
        InetAddress[] addresses = InetAddress.getAllByName(host);
        String[] result = new String[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            result[i] = addresses[i].getHostAddress();
        }
        return result;
    }

    static byte[] gzip(byte[] data) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bytes);
            gzip.write(data);
            gzip.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            CrashLogger.error("Error to compress data. Error message : " + e.getMessage());
            return new byte[0];
        }
    }

    static byte[] gzipBytes(byte[] data) {
        return gzip(data);
    }

    static byte[] gzipString(String text) {
        return gzip(text.getBytes(StandardCharsets.UTF_8));
    }
}
