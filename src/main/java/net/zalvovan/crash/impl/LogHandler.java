/*
 * Collects and ships diagnostic data for a crash reporter. On init it empties the app-load
 * directory, uploads network-log files left from earlier runs, handles stored console logs and
 * posts a gzipped device description to the app-load URL. recordNetworkError and saveNetworkLog
 * write one file per network event and arm a one-shot timer that batches those files to the
 * latency URL. buildCrashReport assembles a crash event with device metrics, stack traces and
 * breadcrumbs as flatbuffers or JSON bytes. Response headers, handled in the two callbacks, can
 * stop further logging, set the retry delay or start console tracking.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.zalvovan.crash.impl.CrashTypes.CrashKind;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the inherited context field and componentEnabled flag; the package-level entry points log
 * an error and return early while the flag is false.
 */
class LogHandler extends BaseComponent {

    /**
     * Source of the upload URLs, tuning params such as logcat_line, networklog_count and
     * console_file, and the app and device identity values put into payloads.
     */
    private CrashCoreComponent config;

    /**
     * Its isFlatbuffersInstalled answer chooses between flatbuffers and JSON for every payload and
     * file name written here.
     */
    private CrashReportNDKSupport ndkSupport;

    /**
     * Read into crash reports, cleared after some crash kinds, and given one network breadcrumb
     * per saved network event.
     */
    private BreadcrumbComponent breadcrumbs;

    /**
     * Appended as a zero-padded three-digit suffix to network log file names, so events sharing
     * one timestamp still get distinct files; for example, the value 7 becomes ".007". It only
     * counts up, and values past 999 print with more digits.
     */
    private AtomicInteger networkLogCounter;

    /**
     * True from when a latency timer is scheduled until that send finishes or gives up; while it
     * is true, scheduleLatencySend schedules nothing.
     */
    private AtomicBoolean latencySending;

    /**
     * Set by responseCallback from the status code of the last app-load response; sendAppload does
     * nothing while it is false.
     */
    private boolean uploadSucceeded;

    /**
     * Delay for the next latency timer, in milliseconds. It starts at 0 and is set from a numeric
     * Retry-When header in seconds.
     */
    private long retryDelayMillis;

    /**
     * Only ever cleared in this class, on a Retry-When value of "never". Once it is false,
     * saveNetworkLog stops saving events.
     */
    private AtomicBoolean loggingEnabled;

    /**
     * Set when an app-load response carries no Retry-When header; it is read only through
     * isRetryStopped.
     */
    private AtomicBoolean retryStopped;

    /**
     * Null until an app-load response asks for console tracking; flushConsole skips it while it is
     * null.
     */
    private ConsoleMonitoringComponent consoleHandler;

    private CrashEventBuilder crashEventBuilder;

    private LatencyLogBatch latencyBuffer;

    /**
     * Throws a plain Exception when context or ndkSupport is null or when config or breadcrumbs
     * fails ComponentValidator. It does no file or network work; that begins in init.
     */
    LogHandler(final Context context,
               final CrashCoreComponent config,
               final CrashReportNDKSupport ndkSupport,
               final BreadcrumbComponent breadcrumbs) throws Exception {
        this.consoleHandler = null;
        this.networkLogCounter = new AtomicInteger();
        this.latencySending = new AtomicBoolean(false);
        this.uploadSucceeded = false;
        this.retryDelayMillis = 0;
        this.loggingEnabled = new AtomicBoolean(true);
        this.retryStopped = new AtomicBoolean(false);
        // Placeholder builder and batch, replaced in init by instances built from the context and
        // config.
        this.crashEventBuilder = new CrashEventBuilder();
        this.latencyBuffer = new LatencyLogBatch();
        if (context == null || !ComponentValidator.isValid(config)
                || ndkSupport == null || !ComponentValidator.isValid(breadcrumbs)) {
            throw new Exception("Invalid construct arguments.");
        }
        this.context = context;
        this.config = config;
        this.ndkSupport = ndkSupport;
        this.breadcrumbs = breadcrumbs;
    }

    @Override
    public void init() {
        try {
            // A second init on an enabled component does not run again. It logs an error and
            // leaves the component disabled.
            if (this.isComponentEnabled()) {
                CrashLogger.error("Exception occurred during BreadcrumbComponent initializing. Exception Message : Already enabled component.");
                disable();
            } else {
                // Emptying the load directory first makes the device-info file that sendApploadLog
                // writes below the only file there, and sendAppload later reads whatever is at
                // index 0.
                clearLoadFiles();
                this.crashEventBuilder = new CrashEventBuilder(this.context, this.ndkSupport.isFlatbuffersInstalled(), this.config);
                this.latencyBuffer = new LatencyLogBatch(this.context, this.config);
                // Must run after latencyBuffer is rebuilt above, because it loads the leftover
                // network logs into that batch.
                sendNetworkLogs();
                moveConsoleLogs();
                sendApploadLog();
                // The flag is set only after every step above has finished. An exception in any
                // step reaches the catch, which disables the component instead.
                this.componentEnabled.set(true);
                CrashLogger.info(LogHandler.class.getSimpleName() + " :::: Initializing Successfully Completed :::: ");
            }
        } catch (Exception e) {
            CrashLogger.error("Exception occurred during LogHandlerComponent initializing. Exception Message : " + e.getMessage());
            disable();
        }
    }

    @Override
    public void disable() {
        // Only clears the flag. Timers already scheduled and requests already in flight still run
        // their callbacks.
        this.componentEnabled.set(false);
    }

    /**
     * Flushes the console monitor's buffer, if responseCallback has created one.
     */
    void flushConsole() {
        if (!isComponentEnabled()) {
            CrashLogger.error("LogHandlerComponent is not available.");
            return;
        }
        if (this.consoleHandler != null) {
            this.consoleHandler.flushBuffer();
        }
    }

    /**
     * Re-posts the stored app-load file, but only after an earlier app-load response reported a
     * nonzero status. It returns true once the request is handed to ReportSender, not when it is
     * delivered.
     */
    boolean sendAppload() {
        if (!isComponentEnabled()) {
            CrashLogger.error("LogHandlerComponent is not available.");
            return false;
        } else if (!this.uploadSucceeded) {
            return false;
        } else {
            String appLoadURL = "";
            if (ComponentValidator.isValid(this.config)) {
                appLoadURL = this.config.getAppLoadUrl();
            }
            if (TextUtils.isEmpty(appLoadURL)) {
                CrashLogger.error("Invalid ApploadURL. Do nothing.");
                // Also clears the latency flag, so an empty app-load URL does not block a later
                // latency schedule.
                this.latencySending.set(false);
                return false;
            }
            // The directory that saveLoadFile writes and clearLoadFiles empties. Its files are
            // already gzipped, which matches the Content-Encoding header below.
            File listpath = new File(this.context.getFilesDir(), "/nmscrash//load/");
            if (listpath.listFiles().length < 1) {
                return false;
            }
            File needSendFile = listpath.listFiles()[0];
            byte[] body = FileUtils.readFileBytes(needSendFile);
            HashMap<String, String> headers = new HashMap();
            headers.put("Content-Encoding", "gzip");
            // saveLoadFile puts ".fbs" in the names of flatbuffers payloads, so the name alone
            // picks the content type.
            if (needSendFile.getName().contains("fbs")) {
                headers.put("Content-Type", "application/flatbuffers; charset=utf-8");
            } else {
                headers.put("Content-Type", "application/json; charset=utf-8");
            }
            ReportSender.sendRaw(appLoadURL, "POST", body, headers, this.responseCallback);
            return true;
        }
    }

    /**
     * Returns an empty array when the component is disabled, or when an NDK crash's native info
     * normalizes to nothing. Otherwise it gathers logcat and device metrics, picks the stack
     * trace, summary and breadcrumb session by kind, derives the error type, and serializes
     * through crashEventBuilder.
     */
    byte[] buildCrashReport(Boolean onFlatBuffer, Context context, CrashKind kind, long errorTime, Throwable throwable, String additionalInfo, int errorType, String nativeCrashInfo, String platformVersion, String platformErrorLocation, String platformErrorApiName, int platformErrorCode) {


        if (!isComponentEnabled()) {
            CrashLogger.error("LogHandlerComponent is not available.");
            return new byte[0];
        } else {
            // The default "0" turns logcat capture off. A non-numeric logcat_line value throws
            // NumberFormatException, which this method does not catch.
            int logcatLineCount = Integer.parseInt(this.config.getParam("logcat_line", "0"));
            String logcat;
            // Logcat is read only when three things hold: a positive line count, API level 16 or
            // higher, and logcat reporting enabled in a copy of the config.
            if (logcatLineCount > 0 && Build.VERSION.SDK_INT >= 16 && this.config.copyConfig().getLogcatLogReporting()) {
                logcat = CrashUtils.readLogcat(logcatLineCount);
            } else {
                logcat = "";
            }

            long availableInternalStorage = CrashUtils.availableInternalStorage(context);
            long totalInternalStorage = CrashUtils.totalInternalStorage(context);
            long availableExternalStorage = CrashUtils.availableExternalStorage();
            long totalExternalStorage = CrashUtils.totalExternalStorage();
            long availableRam = CrashUtils.availableRam(false);
            long totalRam = CrashUtils.totalRam(false);
            long availableSwap = CrashUtils.availableRam(true);
            long totalSwap = CrashUtils.totalRam(true);
            long totalHeapSize = Debug.getNativeHeapSize();
            long allocatedHeapSize = Debug.getNativeHeapAllocatedSize();
            // Free native heap is total minus allocated; for example, 64 MB total with 48 MB
            // allocated gives 16 MB.
            long availableHeapSize = totalHeapSize - allocatedHeapSize;
            String carrier = CrashCoreComponent.getMccMnc();
            int cpuCount = CrashUtils.cpuCoreCount(context);
            int batteryLevel = CrashUtils.batteryLevel(context);
            int kindCode = CrashKind.toCode(kind);
            // Stays "N/A" for NDK crashes, which get no summary.
            String summary = "N/A";

            String stackTrace = "";

            // For CUSTOM and PLATFORM crashes, the throwable's message becomes the summary and
            // additionalInfo becomes the stack trace as given, so callers must pass a non-null
            // throwable for these kinds.
            if (!(CrashKind.CUSTOM.equals(kind) || CrashKind.PLATFORM.equals(kind))) {
                // For other kinds, the order of preference is the throwable's trace, then
                // additionalInfo when it is non-empty. When both are absent, a trace is built
                // without a throwable, and that is empty unless the kind is NDK.
                if (throwable != null) {
                    stackTrace = buildStackTrace(kind, throwable);

                } else if (TextUtils.isEmpty(additionalInfo)) {
                    stackTrace = buildStackTrace(kind, null);
                } else {
                    stackTrace = additionalInfo;
                }
                if (kind != CrashKind.NDK) {
                    summary = CrashUtils.summarize(stackTrace);
                }
            } else {
                summary = throwable.getMessage();
                stackTrace = additionalInfo;
            }

            // Stays empty when the breadcrumb component fails validation.
            ArrayList<byte[]> breadcrumbList = new ArrayList<byte[]>() {
            };

            // These six kinds attach current-session breadcrumbs. Any other kind, such as NDK or
            // JAVA_UNCHECKED, attaches the previous session's.
            if (CrashKind.ANR.equals(kind) || CrashKind.JAVA_CHECKED.equals(kind) || CrashKind.UNITY_CHECKED.equals(kind) || CrashKind.UNITY_UNCHECKED.equals(kind) || CrashKind.CUSTOM.equals(kind) || CrashKind.PLATFORM.equals(kind)) {
                if (ComponentValidator.isValid(this.breadcrumbs)) {
                    breadcrumbList = this.breadcrumbs.readBreadcrumbs(BreadcrumbComponent.BreadcrumbSession.CURRENT_SESSION_BREADCRUMB);
                }
            } else if (ComponentValidator.isValid(this.breadcrumbs)) {
                breadcrumbList = this.breadcrumbs.readBreadcrumbs(BreadcrumbComponent.BreadcrumbSession.PREVIOUS_SESSION_BREADCRUMB);
            }


            // After reading, the previous session is cleared for these three kinds.
            // UNITY_UNCHECKED clears it even though it read the current session above.
            if (CrashKind.NDK.equals(kind) || CrashKind.UNITY_UNCHECKED.equals(kind) || CrashKind.JAVA_UNCHECKED.equals(kind)) {
                if (ComponentValidator.isValid(this.breadcrumbs)) {
                    this.breadcrumbs.clearPreviousSession();
                }
            }

            // An NDK crash with any errorType other than -1 is marked native out-of-memory, so
            // errorType 3 also becomes that code. A throwable whose canonical name is exactly
            // java.lang.OutOfMemoryError is marked VM out-of-memory. Every other case passes
            // errorType through unchanged.
            int type = 0;
            if (CrashKind.NDK.equals(kind) && errorType != -1) {
                type = CrashTypes.OutOfMemoryType.NATIVE_OUT_OF_MEMORY.code;
            } else if (throwable != null && throwable.getClass().getCanonicalName().equals("java.lang.OutOfMemoryError")) {
                type = CrashTypes.OutOfMemoryType.VM_OUT_OF_MEMORY.code;
            } else {
                type = errorType;
            }

            String crash_minidump = "";
            // An NDK crash with a null nativeCrashInfo keeps an empty minidump. One whose info
            // normalizes to an empty string abandons the whole report.
            if (nativeCrashInfo != null && CrashKind.NDK.equals(kind)) {
                crash_minidump = CrashUtils.normalizeNativeStack(nativeCrashInfo);
                if (TextUtils.isEmpty(crash_minidump)) {
                    return new byte[0];
                }
            }
            // The user key is taken from config again on every report, so a user name changed
            // after init still reaches the event.
            this.crashEventBuilder.setUserKey(this.config.getUserName());
            // Both branches pass the same values and differ only in serialization. A null
            // onFlatBuffer would throw when it is unboxed here.
            if (onFlatBuffer) {
                return FlatbuffersUtils.serializeCrashLog(this.crashEventBuilder.populate(errorTime, type, kindCode, summary, stackTrace, crash_minidump, breadcrumbList
                        , availableRam, totalRam,
                        availableSwap, totalSwap
                        , totalInternalStorage
                        , availableInternalStorage
                        , totalExternalStorage
                        , availableExternalStorage
                        , totalHeapSize,
                        allocatedHeapSize, availableHeapSize,
                        carrier,
                        batteryLevel, context.getResources().getConfiguration().orientation,
                        logcat, platformVersion, platformErrorLocation, platformErrorApiName, platformErrorCode).toArray());
            }
            // The JSON text is encoded with the platform's default charset.
            return this.crashEventBuilder.populate(errorTime, type, kindCode, summary, stackTrace, crash_minidump, breadcrumbList
                    , availableRam, totalRam,
                    availableSwap, totalSwap, totalInternalStorage,
                    availableInternalStorage
                    , totalExternalStorage
                    , availableExternalStorage
                    , totalHeapSize,
                    allocatedHeapSize, availableHeapSize,
                    carrier,
                    batteryLevel, context.getResources().getConfiguration().orientation,
                    logcat, platformVersion, platformErrorLocation, platformErrorApiName, platformErrorCode).toJson().getBytes();
        }
    }

    /**
     * Splits the URL into its parts and hands them to saveNetworkLog. responseTime becomes
     * latency, bytesSent becomes request volume and bytesRead becomes response volume; the DNS
     * fields are left empty and the current network type is added.
     */
    void recordNetworkError(String method, URL target, int responseTime, long bytesRead, long bytesSent, int responseCode, Exception exception) {


        if (!isComponentEnabled()) {
            CrashLogger.error("LogHandlerComponent is not available.");
            return;
        }

        // target must be non-null; its protocol, host, path and query become separate event
        // fields.
        String protocol = target.getProtocol();
        String host = target.getHost();
        String path = target.getPath();
        String query = target.getQuery();
        saveNetworkLog(protocol, host, path, query, method, responseCode, responseTime, bytesSent, bytesRead, exception, "", "", CrashCoreComponent.getNetworkType());

    }

    /**
     * Synchronized on this, like sendLatencyLogs, so a batch is never read from the network
     * directory while this method is writing a file there. It returns true only when a file was
     * written.
     */
    synchronized boolean saveNetworkLog(String protocol, String host, String path, String query,
                                        String method, int statusCode, int latency, long requestVolume,
                                        long responseVolume, Exception ex, String dnsCName,
                                        String dnsARecord, String networkKind) {

        if (!isComponentEnabled()) {
            CrashLogger.error("LogHandlerComponent is not available.");
            return false;
        }

        boolean status = false;
        if (!isLoggingEnabled()) {
            return false;
        }
        // Events with a latency of 30000 ms or more are dropped without being saved.
        if (latency >= 30000) {

            return false;
        }
        // The same timestamp string starts the file name below, so an empty value stops the save.
        String startDate = currentTimestamp();
        if (TextUtils.isEmpty(startDate)) {
            return false;
        }
        if (ex != null) {
            // An exception replaces the caller's statusCode. Its class name is looked up in the
            // shared code table, and 1 is used when it is not listed.
            Integer statusCodeInteger = NetworkRequestData.exceptionCodes.get(ex.getClass().getCanonicalName());
            statusCode = statusCodeInteger != null ? statusCodeInteger : 1;
        }
        // For example, path "/api" with query "a=1" is stored as "/api?a=1".
        if (query != null) {
            path = path + "?" + query;
        }
        NetworkEvent event = new NetworkEvent(protocol, host, path, method, statusCode, "", latency,
                requestVolume, responseVolume, networkKind, CrashUtils.currentTimestamp
                (),
                dnsCName, dnsARecord);
        // The breadcrumb is left before serialization, so it is recorded even when the file write
        // below fails.
        if (ComponentValidator.isValid(this.breadcrumbs)) {
            this.breadcrumbs.leaveBreadcrumb(null, BreadcrumbComponent.BreadcrumbType.BREADCRUMB_NETWORK_EVENT, event);
        }

        // With the counter at 12, the file name ends in ".fbs.012" for flatbuffers or ".012" for
        // JSON. The ".fbs" marker is what the batch senders check later.
        byte[] logData = serializeNetworkEvent(event, this.ndkSupport.isFlatbuffersInstalled());
        File logFile = null;
        // An empty serialization returns false without writing a file or scheduling a send.
        if (logData != null && logData.length > 0) {
            if (this.ndkSupport.isFlatbuffersInstalled()) {
                logFile = new File(this.context.getFilesDir(), "/nmscrash//network/" +
                        startDate + ".fbs." + String
                        .format("%03d", this.networkLogCounter.getAndIncrement()));
            } else {
                logFile = new File(this.context.getFilesDir(), "/nmscrash//network/" +
                        startDate + "." + String.format
                        ("%03d", this
                                .networkLogCounter.getAndIncrement()));
            }
            try {
                FileUtils.writeFile(logData, logFile);
                // A send is scheduled only after a successful write, so every scheduled run has at
                // least one new file to count.
                scheduleLatencySend();
                status = true;
            } catch (IOException ioe) {
                status = false;
                CrashLogger.error("Error to save networkLogData!");
            }
        }
        return status;
    }

    /**
     * The flatbuffers choice here follows ndkSupport directly. The JSON form is a positional
     * array, so reordering the puts changes what each position means to the receiver.
     */
    private byte[] serializeNetworkEvent(NetworkEvent event, boolean onFlatBuffer) {

        byte[] data = new byte[0];
        if (ndkSupport.isFlatbuffersInstalled()) {
            data = FlatbuffersUtils.serializeNetworkLogData(event);
        } else {

            JSONArray log = new JSONArray();
            log.put(event.getMethod());
            log.put(event.getProtocol());
            log.put(event.getHost());
            log.put(event.getPath());
            log.put(event.getStatusCode());
            // A fixed empty string fills the sixth slot.
            log.put("");

            log.put(event.getLatency());
            log.put(event.getStartTime());
            log.put(event.getEndTime());
            log.put(event.getRequestVolume());
            log.put(event.getResponseVolume());
            log.put(event.getDnsCName());
            log.put(event.getTimestamp());
            data = log.toString().getBytes();
        }

        return data;
    }


    /**
     * Names the file with the current timestamp, adding ".fbs" for flatbuffers; sendAppload reads
     * that suffix to pick its content type.
     */
    private void saveLoadFile(boolean isFlatbuffers, byte[] data) throws IOException {

        if (data != null && data.length >= 0) {
            String createDate = currentTimestamp();
            File logFile = null;
            if (isFlatbuffers) {
                logFile = new File(this.context.getFilesDir(), "/nmscrash//load/" + createDate + ".fbs");
            } else {
                logFile = new File(this.context.getFilesDir(), "/nmscrash//load/" + createDate);
            }

            FileUtils.writeFile(data, logFile);
        }
    }

    /**
     * Builds the device info, gzips it, stores the gzipped bytes so sendAppload can post them
     * again unchanged, and then posts it with responseCallback. If storing fails, nothing is sent
     * and the method returns false.
     */
    private boolean sendApploadLog() {
        String appLoadURL = "";
        if (ComponentValidator.isValid(this.config)) {
            appLoadURL = this.config.getAppLoadUrl();
        }
        if (TextUtils.isEmpty(appLoadURL)) {
            CrashLogger.error("Invalid ApploadURL. Do nothing.");
            return false;
        } else {
            // An empty result, which either serializer returns on failure, ends the method with
            // false before anything is stored.
            byte[] data = buildDeviceInfo(this.ndkSupport.isFlatbuffersInstalled());
            if (data == null || data.length <= 0) {
                return false;
            }
            byte[] body = CrashUtils.gzipBytes(data);
            try {
                saveLoadFile(this.ndkSupport.isFlatbuffersInstalled(), body);
            } catch (IOException e) {
                CrashLogger.error("Error to save ApploadLog");
                return false;
            }
            HashMap<String, String> headers = new HashMap();
            headers.put("Content-Encoding", "gzip");
            if (this.ndkSupport.isFlatbuffersInstalled()) {
                headers.put("Content-Type", "application/flatbuffers; charset=utf-8");
            } else {
                headers.put("Content-Type", "application/json; charset=utf-8");
            }
            ReportSender.sendRaw(appLoadURL, "POST", body, headers, this.responseCallback);
            return true;
        }
    }

    /**
     * Describes the app, device and user in one of two formats. The flatbuffers form needs the
     * timestamp as a long, and the JSON form sends the same timestamp as a string.
     */
    private byte[] buildDeviceInfo(boolean isFlatbuffers) {
        byte[] data = new byte[0];
        if (isFlatbuffers) {
            try {
                String date = currentTimestamp();
                // A timestamp that is not numeric throws here, which lands in the catch and yields
                // an empty payload.
                long breportDatetime = Long.parseLong(date);
                data = FlatbuffersUtils.serializeApploadLog(
                        this.config.getDeviceModel(),
                        "android",
                        this.config.getOsRelease(),
                        "v1.2.0",
                        this.config.getAppVersionName(),
                        this.config.getPackageName(),
                        this.config.getUserName(),
                        this.config.getClientId(),
                        this.config.getCountryCode(),
                        this.config.getIsoCity(),
                        breportDatetime,
                        "", CrashCoreComponent.getMccMnc());
            } catch (Exception e) {
                data = new byte[0];
            }
        } else {
            JSONObject device = new JSONObject();
            try {
                device.put("gameCd", this.config.getClientId());
                device.put("packageName", this.config.getPackageName());
                device.put("appVersion", this.config.getAppVersionName());
                device.put("deviceOs", "android");
                device.put("deviceModel", this.config.getDeviceModel());
                device.put("deviceOsVer", this.config.getOsRelease());
                device.put("geoLocation", this.config.getCountryCode());
                device.put("city", this.config.getIsoCity());
                device.put("userKey", this.config.getUserName());
                device.put("carrier", CrashCoreComponent.getMccMnc());
                device.put("sdkVersion", "v1.2.0");
                device.put("reportDatetime", currentTimestamp());

                data = device.toString().getBytes();
            } catch (JSONException e) {
                data = new byte[0];
            }
        }
        return data;
    }

    /**
     * Deletes every file in the load directory. It runs at init and whenever an app-load response
     * reports status 0, after which sendAppload has nothing to post.
     */
    private void clearLoadFiles() {
        File listpath = new File(this.context.getFilesDir(), "/nmscrash//load/");
        File[] all = listpath.listFiles();
        for (File f : all) {
            f.delete();
        }
    }

    /**
     * Runs on a timer thread. When fewer files exist than networklog_count (default 1), it clears
     * the flag and sends nothing, and the next saved event schedules it again.
     */
    private synchronized void sendLatencyLogs() {
        int limits = Integer.parseInt(this.config.getParam("networklog_count", "1"));
        File[] listFiles = listNetworkFiles();
        if (listFiles.length < limits) {
            this.latencySending.set(false);
            return;
        }
        // The URL is checked after the count, so an empty latency URL leaves the files on disk for
        // a later attempt.
        String latencyURL = "";
        if (ComponentValidator.isValid(this.config)) {
            latencyURL = this.config.getLatencyUrl();
        }
        if (TextUtils.isEmpty(latencyURL)) {
            this.latencySending.set(false);
            CrashLogger.error("Invalid LatencyURL. Do nothing.");
            return;
        }
        List<byte[]> latencyDataList = new ArrayList();
        // Reads the first limits entries in reverse index order; with limits 3 it reads
        // listFiles[2], then [1], then [0].
        for (int cnt = 0; cnt < limits; cnt++) {
            latencyDataList.add(FileUtils.readFileBytes(listFiles[(limits - 1) - cnt]));
        }
        this.latencyBuffer.setLogs(latencyDataList);


        // Only the files read into the batch are deleted; those past `limits` wait for a later
        // batch. Deletion also happens before the send, so a failed upload loses the batch.
        deleteFiles(Arrays.copyOf(listFiles, Math.max(limits, 0)));

        // The first listed file's name decides the format of the whole batch.
        sendLatencyBatch(listFiles[0].getName().contains("fbs"), this.latencyBuffer);
    }

    /**
     * Posts the batch to the latency URL. Flatbuffers is used only when the library is installed
     * and the batch is flagged as flatbuffers; every other case sends the batch's JSON, gzipped.
     */
    private void sendLatencyBatch(boolean isFlatbuffers, LatencyLogBatch latencyBuffer) {

        String latencyURL = "";
        if (ComponentValidator.isValid(this.config)) {
            latencyURL = this.config.getLatencyUrl();
        }
        if (TextUtils.isEmpty(latencyURL)) {
            this.latencySending.set(false);
            CrashLogger.error("Invalid LatencyURL. Do nothing.");
            return;
        }
        HttpClient.ResponseCallback responseCallBack = new HttpClient.ResponseCallback() {

            // Clears the sending flag after every response, so the next saved event can schedule
            // another send.
            @Override
            public void onResponse(HttpResponse response, Map<String, List<String>> headers, String body) {

                // "Retry-When" is either "never" or a delay in seconds
                if (headers != null && headers.get("Retry-When") != null) {
                    String tempValue = headers.get("Retry-When").get(0);
                    if (!TextUtils.isEmpty(tempValue)) {
                        // Compared case-insensitively in the default locale. A value of "never"
                        // stops all further network logging.
                        if (tempValue.toLowerCase(Locale.getDefault()).equals("never")) {
                            LogHandler.this.setLoggingEnabled(false);
                        } else {
                            try {
                                // For example, "45" sets a 45000 ms delay before the next timer. A
                                // non-numeric value resets the delay to 0, so the next run starts
                                // at once.
                                LogHandler.this.retryDelayMillis = Long.parseLong(tempValue) * 1000;
                            } catch (NumberFormatException nfe) {
                                LogHandler.this.retryDelayMillis = 0;
                            }
                        }
                    }
                }

                LogHandler.this.latencySending.set(false);

            }
        };
        HashMap<String, String> headers = new HashMap();

        headers.put("Content-Encoding", "gzip");
        byte[] data = null;
        if (this.ndkSupport.isFlatbuffersInstalled() && isFlatbuffers) {
            headers.put("Content-Type", "application/flatbuffers; charset=utf-8");
            data = CrashUtils.gzipBytes(FlatbuffersUtils.serializeNetworkLog(latencyBuffer.getLogs()));
        } else {
            headers.put("Content-Type", "application/json; charset=utf-8");
            data = CrashUtils.gzipString(latencyBuffer.toJson());
        }
        ReportSender.sendRaw(latencyURL, "POST", data, headers, responseCallBack);
    }

    /**
     * Runs only when console_file is configured. When console_current holds files, the last listed
     * one is kept and moved into console_last, the other current files and the old last files are
     * deleted, and the kept file is uploaded. When only console_last holds files, its last listed
     * file is uploaded and the rest are deleted.
     */
    private void moveConsoleLogs() {
        String consoleURL = this.config.getParam("console_file", null);
        if (!TextUtils.isEmpty(consoleURL)) {
            File currentPath = new File(this.context.getFilesDir(), "/nmscrash//console_current/");
            File lastPath = new File(this.context.getFilesDir(), "/nmscrash//console_last/");
            File[] currentLogs = currentPath.listFiles();
            File[] lastLogs = lastPath.listFiles();
            if (currentLogs != null && currentLogs.length > 0) {
                File needSendFile;
                if (currentLogs.length > 1) {
                    for (int i = 0; i < currentLogs.length - 1; i++) {
                        FileUtils.deleteFile(currentLogs[i]);
                    }
                }
                if (lastLogs != null && lastLogs.length > 0) {
                    for (File f : lastLogs) {
                        FileUtils.deleteFile(f);
                    }
                }

                needSendFile = currentLogs[currentLogs.length - 1];
                File destFile = new File(this.context.getFilesDir(), "/nmscrash//console_last/" + needSendFile.getName());
                needSendFile.renameTo(destFile);
                // From here on, needSendFile refers to the file's path in console_last.
                needSendFile = destFile;

                StringBuilder url = new StringBuilder();
                // For example, base "B", client "c1" and user "u" give "B/c1/android/u".
                url.append(consoleURL).append("/").append(this.config.getClientId())
                        .append("/").append("android").append("/")
                        .append(this.config.getUserName());


                ReportSender.uploadConsoleLog(url.toString(), needSendFile);
                return;

            } else if (lastLogs != null && lastLogs.length > 0) {
                File needSendFile;
                if (lastLogs.length > 1) {
                    for (int i = 0; i < lastLogs.length - 1; i++) {
                        FileUtils.deleteFile(lastLogs[i]);
                    }
                }

                needSendFile = lastLogs[lastLogs.length - 1];
                StringBuilder url = new StringBuilder();
                url.append(consoleURL).append("/").append(this.config.getClientId())
                        .append("/").append("android").append("/")
                        .append(this.config.getUserName());
                ReportSender.uploadConsoleLog(url.toString(), needSendFile);
            }
        }
    }

    /**
     * Each call that finds no pending send creates its own Timer, whose background thread runs
     * sendLatencyLogs once after retryDelayMillis. With the initial delay of 0, that run starts at
     * once.
     */
    private void scheduleLatencySend() {
        TimerTask sendTask = new TimerTask() {
            @Override
            public void run() {
                LogHandler.this.sendLatencyLogs();
            }
        };
        // While a send is pending, saved files simply wait to be picked up by that run.
        if (!this.latencySending.get()) {
            Timer timer = new Timer();
            timer.schedule(sendTask, this.retryDelayMillis);
            this.latencySending.set(true);

        }
    }

    /**
     * Handles responses to the app-load posts from sendApploadLog and sendAppload. Its results are
     * read elsewhere through retryStopped, loggingEnabled, consoleHandler and uploadSucceeded.
     */
    private HttpClient.ResponseCallback responseCallback = new HttpClient.ResponseCallback() {

        @Override
        public void onResponse(HttpResponse response, Map<String, List<String>> headers, String body) {


            // A missing Retry-When header marks retry as stopped; a value other than "never" is
            // ignored here.
            if (headers == null || headers.get("Retry-When") == null) {
                LogHandler.this.retryStopped.set(true);
            } else {
                String tempValue = headers.get("Retry-When").get(0);
                // The condition is true only for a non-empty value equal to "never" in any case,
                // which turns off network logging.
                if (!(TextUtils.isEmpty(tempValue) || !tempValue.toLowerCase(Locale.getDefault()).equals("never"))) {
                    LogHandler.this.setLoggingEnabled(false);
                }
            }


            // Console tracking needs API level 14 or higher. "realtime" starts a monitor only when
            // console_udp is set, and "file" only when console_file is set; a later response
            // replaces any monitor created earlier.
            if (headers != null && headers.get("Console-Tracking") != null &&
                    14 <= Build.VERSION.SDK_INT) {
                String consoleTracking = headers.get("Console-Tracking").get(0);
                if (!TextUtils.isEmpty(consoleTracking)) {
                    if (consoleTracking.equals("realtime")) {
                        String console_udp = LogHandler.this.config.getParam("console_udp", null);
                        if (!TextUtils.isEmpty(console_udp)) {


                            LogHandler.this.consoleHandler = new ConsoleMonitoringComponent(LogHandler.this.context,
                                    LogHandler.this.config, ConsoleWatchDog.ConsoleOutputMode.REALTIME, console_udp);
                            LogHandler.this.consoleHandler.enable();
                        }
                    }
                    if (consoleTracking.equals("file")) {
                        String console_file = LogHandler.this.config.getParam("console_file", null);
                        if (!TextUtils.isEmpty(console_file)) {
                            LogHandler.this.consoleHandler = new ConsoleMonitoringComponent(LogHandler.this.context, LogHandler.this.config, ConsoleWatchDog.ConsoleOutputMode.FILE, null);
                            LogHandler.this.consoleHandler.enable();
                        }
                    }
                }
            }


            // Status 0 clears uploadSucceeded and deletes the stored load files. Any other status,
            // including an HTTP error code, allows sendAppload to post again.
            if (response.getStatusCode() != 0) {
                LogHandler.this.uploadSucceeded = true;
            } else {
                LogHandler.this.uploadSucceeded = false;
                LogHandler.this.clearLoadFiles();
            }

        }
    };

    /**
     * Lists the directory that saveNetworkLog writes to.
     */
    private File[] listNetworkFiles() {
        File listpath = new File(this.context.getFilesDir(), "/nmscrash//network/");
        File[] listFiles = listpath.listFiles();
        return listFiles;
    }

    /**
     * Runs at init. It sends every network file whose name does not contain the current timestamp
     * string, together with the saved OS version and SDK version, and then empties the batch and
     * deletes the files. Deletion happens right after the request is handed off, without waiting
     * for the response.
     */
    private void sendNetworkLogs() {
        String createDate = currentTimestamp();
        if (!TextUtils.isEmpty(createDate)) {
            File listpath = new File(this.context.getFilesDir(), "/nmscrash//network/");
            File[] logFile = listpath.listFiles();
            List<File> logFiles = new ArrayList();
            for (File f : logFile) {
                if (!f.getName().contains(createDate)) {
                    logFiles.add(f);
                }
            }
            if (logFiles.size() > 0) {
                File[] needSendFiles = logFiles.toArray(new File[logFiles.size()]);
                List<byte[]> latencyDataList = new ArrayList();
                for (File f : needSendFiles) {
                    latencyDataList.add(FileUtils.readFileBytes(f));
                }

                String os = "";
                String sdkVer = "";
                if (ComponentValidator.isValid(config)) {
                    os = config.getSavedOsVersion();
                }
                if (ComponentValidator.isValid(this.config)) {
                    sdkVer = this.config.getSdkVersion();
                }

                this.latencyBuffer.setLogsWithInfo(latencyDataList, os, sdkVer);

                sendLatencyBatch(logFiles.get(0).getName().contains("fbs"), this.latencyBuffer);
                this.latencyBuffer.setLogs(new ArrayList());
                // needSendFiles already has the list's size, so toArray fills that same array and
                // the deleted files are exactly the ones sent.
                deleteFiles(logFiles.toArray(needSendFiles));
            }
        }
    }

    /**
     * Accepts null and ignores each file's delete result.
     */
    private void deleteFiles(File[] latencyFiles) {
        if (latencyFiles != null) {
            for (File f : latencyFiles) {
                f.delete();
            }
        }
    }

    private boolean isLoggingEnabled() {
        return this.loggingEnabled.get();
    }

    /**
     * True once an app-load response arrived without a Retry-When header.
     */
    public boolean isRetryStopped() {
        return this.retryStopped.get();
    }

    private void setLoggingEnabled(boolean b) {
        this.loggingEnabled.set(b);
    }

    /**
     * For NDK crashes, returns a dump of every live thread and ignores throwable. Otherwise, a
     * null throwable or one with an empty trace gives "", and any other throwable gives its own
     * trace followed by the same all-thread dump.
     */
    private String buildStackTrace(CrashKind kind, Throwable throwable) {

        if (CrashKind.NDK.equals(kind)) {
            StringBuilder stackTrace = new StringBuilder();
            Map stackTraces = Thread.getAllStackTraces();
            if (stackTraces != null) {
                // Threads are numbered from 1 in the map's iteration order, giving headers such as
                // "Thread 1:" and "Thread 2:".
                int threadCount = 1;
                for (Map.Entry entry : (Set<Map.Entry>) stackTraces.entrySet()) {

                    Thread thread = (Thread) entry.getKey();
                    int nextThreadCount = threadCount + 1;
                    stackTrace.append("Thread " + threadCount + ":\n");
                    stackTrace.append("Thread Name : " + thread.getName() + " / Thread state : " + thread.getState().name() + "\n");
                    for (StackTraceElement element : thread.getStackTrace()) {
                        stackTrace.append(element.toString() + "\n");
                    }

                    stackTrace.append("\n");
                    threadCount = nextThreadCount;
                }
            }

            return stackTrace.toString();
        } else if (throwable == null || throwable.getStackTrace().length == 0) {

            return "";
        } else {
            StringWriter stackWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stackWriter);


            Throwable currentThrowable = throwable;
            // After the top-level trace, each cause in the chain is printed again as its own full
            // trace.
            while (currentThrowable != null) {

                currentThrowable.printStackTrace(printWriter);

                currentThrowable = currentThrowable.getCause();
            }

            String currentSystemAllStackTrace = stackWriter.toString();

            // Closing the writer after toString keeps the captured text, since StringWriter still
            // holds its buffer.
            printWriter.close();
            StringBuilder stackTrace = new StringBuilder();
            stackTrace.append(currentSystemAllStackTrace);
            Map stackTraces = Thread.getAllStackTraces();
            if (stackTraces != null) {

                stackTrace.append("\n");
                int threadCount = 1;
                for (Map.Entry entry : (Set<Map.Entry>) stackTraces.entrySet()) {
                    Thread thread = (Thread) entry.getKey();
                    int nextThreadCount = threadCount + 1;
                    stackTrace.append("Thread " + threadCount + ":\n");
                    stackTrace.append("Thread Name : " + thread.getName() + " / Thread state : " + thread.getState().name() + "\n");
                    for (StackTraceElement element : thread.getStackTrace()) {

                        stackTrace.append(element.toString() + "\n");
                    }

                    stackTrace.append("\n");
                    threadCount = nextThreadCount;
                }
            }

            return stackTrace.toString();
        }
    }

    /**
     * Passes one session id to both the latency batch and the crash event builder, so network
     * batches and crash reports carry the same id.
     */
    public void setSessionId(String sessionId) {
        if (this.latencyBuffer != null) {
            this.latencyBuffer.setSessionId(sessionId);
        }
        if (this.crashEventBuilder != null) {
            this.crashEventBuilder.setSessionId(sessionId);
        }
    }
}
