/*
 * Collects device, app, user and crash details into one report record and renders it either as a
 * positional Object array or as a JSON string. Construction fills in device facts. With a Context
 * it also fills app identity, user and location from the core component, plus a name/hash entry
 * for each shared library whose hash can be computed. populate then overwrites the crash, system
 * and platform fields, replacing null strings with empty ones, and returns the same instance so a
 * caller can chain toArray or toJson. Fields not yet populated keep -1 or empty-string
 * placeholders, and setUserKey and setSessionId may change their fields at any time before
 * rendering.
 */
package net.zalvovan.crash.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field starts with a placeholder (-1 for numbers, an empty string or an empty list
 * otherwise), so toArray and toJson see no null unless a setter is given one.
 */
class CrashEventBuilder {
    private final String model;
    private final String os;
    private final String osVersion;
    private final String product;
    private final String brand;
    private final String cpuAbi;
    private final String sdkVersion;
    private final String locale;
    /**
     * 1 when isRooted found a root sign at construction, else 0; toJson exports it under the key
     * "pirated".
     */
    private final int rooted;
    /**
     * Offset from UTC in the form "+HH:MM", computed once by timeZoneOffset.
     */
    private final String timeZone;

    private String appVersion;
    private String appVersionCode;
    private String packageName;

    private String userKey;
    private String deviceId;
    private String gameCode;
    private String unityVersion;
    private String geo;
    private String city;
    /**
     * One encoded entry per hashed shared library, either FlatBuffers bytes or JSON text bytes
     * depending on the constructor flag.
     */
    private ArrayList<byte[]> soFileInfo;

    // Crash특화 정보
    private long crashDatetime;
    private int tag;
    private int type;
    private String exceptionName;
    private String exceptionDetail;
    private String ndkDump;
    /**
     * toJson reads each element as the bytes of one JSON object.
     */
    private ArrayList<byte[]> breadcrumbs;

    // Crash발생시 시스템 정보
    private long memFree;
    private long memTotal;
    private long memFreeVm;
    private long memMaxVm;
    private long diskTotal;
    private long diskFree;
    private long sdTotal;
    private long sdFree;
    private long nativeHeapTotal;
    private long nativeHeapAllocated;
    private long nativeHeapFree;

    private String carrier;
    private int battery;
    private int orientation;

    private String lastLogcat;

    // Platform layer 에러 정보
    private String platformVersion;
    private String platformErrorLocation;
    private String platformErrorApiName;
    private int platformErrorCode;

    /**
     * Starts empty and is not set by populate; toJson emits it, but toArray leaves it out.
     */
    private String sessionId = "";

    /**
     * Sets the same defaults as the no-argument constructor, then replaces the app, user, location
     * and library defaults with values from the context and the core component.
     */
    CrashEventBuilder(Context context, boolean isFlatBuffersFormat, CrashCoreComponent coreComponent) {
        model = Build.MODEL;
        os = "android";
        osVersion = Build.VERSION.RELEASE;
        product = Build.PRODUCT;
        brand = Build.BRAND;
        cpuAbi = CrashUtils.getCpuAbi();
        sdkVersion = "v1.2.0";
        locale = Locale.getDefault().toString();
        // Root detection runs once per builder and may start a child process.
        rooted = isRooted() ? 1 : 0;
        timeZone = timeZoneOffset();

        appVersion = "";
        appVersionCode = "";
        packageName = "";

        userKey = "";
        deviceId = "";
        gameCode = "";
        unityVersion = "";
        geo = "";
        city = "";
        soFileInfo = new ArrayList<byte[]>();

        // Populate crash-specific informations
        crashDatetime = -1;
        tag = -1;
        type = -1;
        exceptionName = "";
        exceptionDetail = "";
        ndkDump = "";
        breadcrumbs = new ArrayList<byte[]>(0);

        // Populate crash-specific systemInfo
        memFree = -1;
        memTotal = -1;
        memFreeVm = -1;
        memMaxVm = -1;
        diskTotal = -1;
        diskFree = -1;
        sdTotal = -1;
        sdFree = -1;
        nativeHeapTotal = -1;
        nativeHeapAllocated = -1;
        nativeHeapFree = -1;
        carrier = "";
        battery  = -1;
        orientation = -1;

        lastLogcat = "";

        // Platform에러 정보
        platformVersion = "";
        platformErrorLocation = "";
        platformErrorApiName = "";
        platformErrorCode = -1;

        // A null package info is tolerated here, while packageName is read directly from the
        // context.
        final PackageInfo pi = CrashUtils.getPackageInfo(context);
        // Falls back to "not set" when package info is missing or has no version name, whereas the
        // version code falls back to an empty string.
        appVersion = ((pi == null || pi.versionName == null) ? "not set" : pi.versionName);
        appVersionCode = ((pi == null) ? "" : String.valueOf(pi.versionCode));
        packageName = context.getPackageName();

        // Without READ_PHONE_STATE the device ID becomes the literal "NoPermission" rather than
        // staying empty.
        if (CrashUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            this.deviceId = CrashUtils.getDeviceId(context);
        } else {
            this.deviceId = "NoPermission";
        }

        // Location and city are read once here, so later changes in the core component are not
        // seen by this instance.
        this.geo = coreComponent.getGeoLocation();
        this.city = coreComponent.getIsoCity();

        // Iteration follows HashMap order, so the order of soFileInfo entries is not fixed.
        Map<String, String> libraryHashes = collectLibraryHashes(context);
        JSONArray libHashArray = new JSONArray();
        for (Map.Entry<String, String> entry : libraryHashes.entrySet()) {
            String fileName = entry.getKey();
            String fileHash = entry.getValue();
            // The flag picks one encoding for every entry of this instance: FlatBuffers bytes, or
            // JSON text such as {"name":"libfoo.so","hash":"<md5>"} encoded with the platform
            // default charset.
            if (isFlatBuffersFormat) {
                soFileInfo.add(FlatbuffersUtils.serializeBinaryFileInfo(fileHash, fileName));
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("name", fileName);
                    jsonObject.put("hash", fileHash);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                soFileInfo.add(jsonObject.toString().getBytes());
            }
        }

        // Read last; setUserKey can replace the user key afterward.
        userKey = coreComponent.getUserName();
        gameCode = coreComponent.getClientId();
        unityVersion = coreComponent.getUnityVersion();
    }

    /**
     * Fills only device facts. App, user, location and library fields stay empty because populate
     * covers only crash, system and platform data, so setUserKey and setSessionId are the only
     * other ways to fill identity fields.
     */
    CrashEventBuilder() {
        model = Build.MODEL;
        os = "android";
        osVersion = Build.VERSION.RELEASE;
        product = Build.PRODUCT;
        brand = Build.BRAND;
        cpuAbi = CrashUtils.getCpuAbi();
        sdkVersion = "v1.2.0";
        locale = Locale.getDefault().toString();
        rooted = isRooted() ? 1 : 0;
        timeZone = timeZoneOffset();

        appVersion = "";
        appVersionCode = "";
        packageName = "";

        userKey = "";
        deviceId = "";
        gameCode = "";
        unityVersion = "";
        geo = "";
        city = "";
        soFileInfo = new ArrayList<byte[]>();

        // Populate crash-specific informations
        crashDatetime = -1;
        tag = -1;
        type = -1;
        exceptionName = "";
        exceptionDetail = "";
        ndkDump = "";
        breadcrumbs = new ArrayList<byte[]>(0);

        // Populate crash-specific systemInfo
        memFree = -1;
        memTotal = -1;
        memFreeVm = -1;
        memMaxVm = -1;
        diskTotal = -1;
        diskFree = -1;
        sdTotal = -1;
        sdFree = -1;
        nativeHeapTotal = -1;
        nativeHeapAllocated = -1;
        nativeHeapFree = -1;
        carrier = "";
        battery  = -1;
        orientation = -1;

        lastLogcat = "";

        // Platform에러 정보
        platformVersion = "";
        platformErrorLocation = "";
        platformErrorApiName = "";
        platformErrorCode = -1;
    }

    /**
     * Overwrites every crash, system and platform field in one call and returns this for chaining.
     * Null strings become "" and a null breadcrumb list becomes a new empty list. Numbers are
     * stored as given, so passing -1 keeps a value marked as unknown. The breadcrumbs list is kept
     * by reference, not copied.
     */
    CrashEventBuilder populate(long crashDatetime, int tag, int type,
                               String exceptionName, String exceptionDetail, String ndkDump, ArrayList<byte[]> breadcrumbs,
                               long memFree, long memTotal, long memFreeVm, long memMaxVm,
                               long diskTotal, long diskFree, long sdTotal, long sdFree,
                               long nativeHeapTotal, long nativeHeapAllocated, long nativeHeapFree,
                               String carrier, int battery, int orientation, String lastLogcat,
                               String platformVersion, String platformErrorLocation, String platformErrorApiName, int platformErrorCode) {
        this.crashDatetime = crashDatetime;
        this.tag = tag;
        this.type = type;

        this.exceptionName = ( (exceptionName == null) ? "" : exceptionName);
        this.exceptionDetail = ( (exceptionDetail == null) ? "" : exceptionDetail);
        this.ndkDump = ( (ndkDump == null) ? "" : ndkDump);
        this.breadcrumbs = ( (breadcrumbs == null) ? new ArrayList<byte[]>() : breadcrumbs);

        this.memFree = memFree;
        this.memTotal = memTotal;
        this.memFreeVm = memFreeVm;
        this.memMaxVm = memMaxVm;
        this.diskTotal = diskTotal;
        this.diskFree = diskFree;
        this.sdTotal = sdTotal;
        this.sdFree = sdFree;
        this.nativeHeapTotal = nativeHeapTotal;
        this.nativeHeapAllocated = nativeHeapAllocated;
        this.nativeHeapFree = nativeHeapFree;

        this.carrier = ( (carrier == null) ? "" : carrier);
        this.battery = battery;
        this.orientation = orientation;

        this.lastLogcat = ( (lastLogcat == null) ? "" : lastLogcat);

        // Platform Data
        this.platformVersion = ( (platformVersion == null) ? "" : platformVersion);
        this.platformErrorLocation = ( (platformErrorLocation == null) ? "" : platformErrorLocation);
        this.platformErrorApiName = ( (platformErrorApiName == null) ? "" : platformErrorApiName);
        this.platformErrorCode = platformErrorCode;

        return this;
    }

    /**
     * Packs the fields into a fixed 46-slot array whose order a consumer reads by position. The 46
     * assignments fill it exactly, so adding a field means growing the size and keeping the
     * reader's order aligned. Primitive fields are boxed to Integer or Long, and sessionId is not
     * included.
     */
    Object[] toArray() {
        Object[] args = new Object[46];
        int index = 0;
        args[index++] = model;
        args[index++] = product;
        args[index++] = brand;
        args[index++] = os;
        args[index++] = osVersion;
        args[index++] = cpuAbi;
        args[index++] = sdkVersion;
        args[index++] = locale;
        args[index++] = rooted;
        args[index++] = timeZone;

        args[index++] = appVersion;
        args[index++] = appVersionCode;
        args[index++] = packageName;

        args[index++] = userKey;
        args[index++] = deviceId;
        args[index++] = gameCode;
        args[index++] = unityVersion;
        args[index++] = geo;
        args[index++] = city;
        // The list object itself goes into the slot, with its entries still encoded.
        args[index++] = soFileInfo;

        // Crash특화정보
        args[index++] = crashDatetime;
        args[index++] = tag;
        args[index++] = type;
        args[index++] = exceptionName;
        args[index++] = exceptionDetail;
        args[index++] = ndkDump;
        args[index++] = breadcrumbs;

        // 시스템 정보
        args[index++] = memFree;
        args[index++] = memTotal;
        args[index++] = memFreeVm;
        args[index++] = memMaxVm;
        args[index++] = diskTotal;
        args[index++] = diskFree;
        args[index++] = sdTotal;
        args[index++] = sdFree;
        args[index++] = nativeHeapTotal;
        args[index++] = nativeHeapAllocated;
        args[index++] = nativeHeapFree;

        args[index++] = carrier;
        args[index++] = battery;
        args[index++] = orientation;

        args[index++] = lastLogcat;

        // Platform 에러 정보
        args[index++] = platformVersion;
        args[index++] = platformErrorLocation;
        args[index++] = platformErrorApiName;
        args[index++] = platformErrorCode;

        return args;
    }

    // =================================================================================================================
    // Crash private time utility methods
    // =================================================================================================================
    private boolean isRooted() {
        // Checks three signs in order and stops at the first hit: "test-keys" in the build tags,
        // an existing su binary at a known path, then output from "which su".
        String buildTags = Build.TAGS;

        if (buildTags != null && buildTags.contains("test-keys")) {
            return true;
        }

        // Any one of these paths existing counts as rooted.
        String[] paths = {
                "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
                "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
                "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su" };
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }

        Process process = null;
        try {
            // which prints a path only when su is found, so any output line means su is present,
            // while empty output makes readLine return null.
            process = Runtime.getRuntime().exec(new String[] {
                    "/system/xbin/which", "su" });
            return new BufferedReader(new InputStreamReader(process.getInputStream())).readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            // The child process is destroyed on every path, including the early return.
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * The "Z" pattern yields a sign plus four digits, e.g. "+0900" for UTC+9; splitting after
     * three characters gives "+09" and "00", joined as "+09:00".
     */
    private String timeZoneOffset() {
        final Calendar mCalendar = Calendar.getInstance();
        Date mDate = mCalendar.getTime();
        final DateFormat df = new SimpleDateFormat("Z", Locale.US);
        final String timeZone = df.format(mDate);
        return timeZone.substring(0, 3) + ":" + timeZone.substring(3);
    }

    // =================================================================================================================
    // Library private methods
    // =================================================================================================================
    private List<File> findSharedLibraries(File dir) {
        List<File> result = new ArrayList<File>();
        // Recurses depth-first into each subdirectory. A null from listFiles throws
        // NullPointerException, which collectLibraryHashes catches.
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                result.addAll(findSharedLibraries(file));
            } else {
                // Matches only the case-sensitive ".so" suffix.
                if (file.getName().endsWith(".so") == true) {
                    result.add(file);
                }
            }
        }

        return result;
    }

    /**
     * Maps each library file name to its MD5 hash for every .so file found under the app data
     * directory, leaving out files whose hash is null or empty.
     */
    private Map<String, String> collectLibraryHashes(Context context) {
        Map<String, String> libraries;
        try {
            List<File> sharedLibraries = findSharedLibraries(new File(
                    context.getApplicationInfo().dataDir));
            libraries = new HashMap<String, String>();
            for (File each : sharedLibraries) {
                String fileHash = CrashUtils.computeFileMd5(each);
                if (!TextUtils.isEmpty(fileHash)) {
                    // Keyed by file name alone, so two libraries with the same name in different
                    // subdirectories keep only the one visited last.
                    libraries.put(each.getName(), fileHash);
                }
            }
        } catch (Exception e) {
            // Any failure while scanning or hashing discards the partial result and yields an
            // empty map, so the constructor still completes.
            libraries = new HashMap<String, String>();
        }

        return libraries;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // JSON
    // ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    String toJson() {
        String report;
        // Most numeric fields are written as strings via String.valueOf, e.g. -1 becomes "-1";
        // platformErrorCode is the only one put as a JSON number.
        JSONObject details = new JSONObject();
        try {
            details.put("packageName", packageName);
            details.put("tag", String.valueOf(tag));
            details.put("locale", locale);
            details.put("crashDatetime", String.valueOf(crashDatetime));
            details.put("sdtotal", String.valueOf(sdTotal));
            details.put("versionCode", appVersionCode);
            details.put("timeZone", timeZone);
            details.put("type", String.valueOf(type));
            details.put("exceptionDetail", exceptionDetail);

            JSONArray breadcrumbsInfo = new JSONArray();
            // A breadcrumb whose bytes are not a JSON object throws JSONException to the outer
            // catch, so one bad breadcrumb turns the whole report into an empty string.
            for (byte[] data : this.breadcrumbs) {
                breadcrumbsInfo.put(new JSONObject(new String(data)));
            }
            details.put("breadcrumbs", breadcrumbsInfo);

            details.put("version", appVersion);
            details.put("exceptionName", exceptionName);
            details.put("pirated", String.valueOf(rooted));

            details.put("userKey", userKey);
            details.put("battery", String.valueOf(battery));
            // Written as a literal rather than from the os field, which holds the same text.
            details.put("deviceOs", "android");
            details.put("carrier", carrier);

            JSONObject userInfo = new JSONObject();
            userInfo.put("device", model);
            userInfo.put("os", osVersion);
            userInfo.put("city", this.city);
            userInfo.put("geo", geo);
            details.put("userInfo", userInfo);

            details.put("diskfree", String.valueOf(diskFree));
            details.put("orientation", String.valueOf(orientation));
            details.put("sdfree", String.valueOf(sdFree));
            details.put("memtotal", String.valueOf(memTotal));
            details.put("memFreeVm", String.valueOf(memFreeVm));
            // Written as a literal rather than from sdkVersion, which holds the same text.
            details.put("SDKVer", "v1.2.0");
            details.put("product", product);
            details.put("unityVersion", unityVersion);
            details.put("gameCd", gameCode);
            details.put("disktotal", String.valueOf(diskTotal));
            details.put("memMaxVm", String.valueOf(memMaxVm));
            details.put("ndkDump", ndkDump);

            JSONArray fileInfoArray = new JSONArray();
            for (byte[] data : this.soFileInfo) {
                // Unlike breadcrumbs, an soFileInfo entry that does not parse is logged and
                // skipped, and the rest of the report is kept.
                try {
                    fileInfoArray.put(new JSONObject(new String(data)));
                } catch (JSONException e) {
                    CrashLogger.error("Cannot parse breadcrumb data because of Flatbuffers Breadcrumb file.");
                }
            }
            details.put("soFileInfo", fileInfoArray);

            details.put("memfree", String.valueOf(memFree));
            details.put("cpuType", cpuAbi);
            details.put("lastLogcat", lastLogcat);

            details.put("nativeHeapTotalSize", String.valueOf(nativeHeapTotal));
            details.put("nativeHeapAllocatedSize", String.valueOf(nativeHeapAllocated));
            details.put("nativeHeapFreeSize", String.valueOf(nativeHeapFree));

            details.put("platformVersion", platformVersion);
            details.put("platformErrorCode", platformErrorCode);
            details.put("platformErrorLocation", platformErrorLocation);
            details.put("platformErrorApiName", String.valueOf(platformErrorApiName));
            details.put("sessionId", sessionId);

        } catch (JSONException ignored) {
            // Callers get "" rather than partial JSON when any put or parse fails.
            report = "";
            return report;
        }

        report = details.toString();
        return report;
    }

    /**
     * Replaces the user name taken from the core component. Unlike populate, it does not turn null
     * into "".
     */
    public void setUserKey(String userKey) { this.userKey = userKey; }

    /**
     * Can be called before or after populate, since populate does not touch sessionId.
     */
    void setSessionId(String sessionId) { this.sessionId = sessionId; }
}
