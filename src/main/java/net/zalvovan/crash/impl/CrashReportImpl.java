package net.zalvovan.crash.impl;

import android.content.Context;
import android.text.TextUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import net.zalvovan.crash.CrashReportConfig;
import net.zalvovan.crash.CrashReporter;
import net.zalvovan.crash.impl.CrashTypes.CrashKind;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the components up and forwards the public calls to them. The server settings ("GMC
 * params") come from the constants server and are kept for the next start: with a kept copy the
 * components start at once, otherwise when the server answered.
 */
public class CrashReportImpl {
    /**
     * The constants server, unless the platform SDK's Configuration or the app's nmconfiguration.xml
     * names another.
     */
    private static final String GMC2_URL = "https://mobileapi.sdkhost-com.example/v2/commonCs/getKey";
    private static final String SERVICE_CODE = "crashreport";

    private static final CrashReportImpl instance = new CrashReportImpl();

    private CrashReportConfig config = new CrashReportConfig();
    private CrashReporter.OnCrashListener crashListener;
    private String userKey = "";
    private boolean starting = false;
    private volatile boolean initialized = false;

    private CrashCoreComponent core;
    private BreadcrumbComponent breadcrumbs;
    private LogHandler logHandler;
    private ExceptionHandlerComponent exceptionHandler;

    public static CrashReportImpl getInstance() {
        return instance;
    }

    public String getVersion() {
        return "v1.2.0";
    }

    public CrashReportConfig getConfig() {
        return config.clone();
    }

    public void initialize(Context context, String gameCode) {
        initialize(context, gameCode, new CrashReportConfig());
    }

    public synchronized void initialize(Context context, final String gameCode, CrashReportConfig config) {
        if (null == context || null == config || starting) {
            return;
        }
        starting = true;
        this.config = config;

        final Context appContext = context.getApplicationContext();
        final HashMap<String, String> params = CrashCoreComponent.loadParams(appContext, SERVICE_CODE);
        final boolean kept = !params.isEmpty();
        if (kept) {
            start(appContext, gameCode, params);
        }

        HashMap<String, String> query = new HashMap<String, String>();
        query.put("serviceCode", SERVICE_CODE);
        query.put("localeCode", Locale.getDefault().toString().toLowerCase(Locale.US));
        query.put("version", getVersion());
        query.put("zone", "real");
        query.put("gameCode", gameCode);
        query.put("checksum", CrashCoreComponent.loadVerifiedValue(appContext, SERVICE_CODE));
        query.put("timeZoneID", TimeZone.getDefault().getID());

        String gmcUrl = CrashUtils.platformSetting("getGMC2Url");
        if (TextUtils.isEmpty(gmcUrl)) {
            // the platform SDK reads its nmconfiguration.xml only when its session is created
            try {
                Object platformConfig = Class.forName("com.zalvovan.core.ConfigurationImpl").getMethod("getInstance").invoke(null);
                platformConfig.getClass().getMethod("initWithXml").invoke(platformConfig);
            } catch (Exception e) {
                CrashLogger.error("Platform configuration is not readable : " + e);
            }
            gmcUrl = CrashUtils.platformSetting("getGMC2Url");
        }
        ReportSender.requestGet(TextUtils.isEmpty(gmcUrl) ? GMC2_URL : gmcUrl, query, new HttpClient.StringCallback() {
            @Override
            public void onResponse(HttpResponse response, String body) {
                readParams(appContext, body, params);
                if (!kept) {
                    start(appContext, gameCode, params);
                }
            }
        });
    }

    /**
     * A resCode 0 answer replaces the kept params; its "result" array is kept as it came. The
     * location of the device is taken from every answer.
     */
    private void readParams(Context context, String body, HashMap<String, String> params) {
        if (TextUtils.isEmpty(body)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(body);
            JSONArray result = json.optJSONArray("result");
            if (0 == json.optInt("resCode", 1) && null != result) {
                CrashCoreComponent.saveParams(context, SERVICE_CODE, result.toString());
                if (params.isEmpty()) {
                    params.putAll(CrashCoreComponent.loadParams(context, SERVICE_CODE));
                }
            }
            params.put("geoLocation", json.optString("geoLocation", ""));
            params.put("clientIp", json.optString("clientIp", ""));
            JSONArray geoIPs = json.optJSONArray("geoIPs");
            for (int i = 0; null != geoIPs && i < geoIPs.length(); i++) {
                JSONObject geoIP = geoIPs.optJSONObject(i);
                if (null != geoIP && 1 == geoIP.optInt("type", -1)) {
                    params.put("isoCity", geoIP.optString("isoCity", ""));
                    break;
                }
            }
        } catch (JSONException e) {
            CrashLogger.error("Error to parse crash report settings. Error message : " + e.getMessage());
        }
    }

    /**
     * The order follows the constructors, each of which needs the components before it enabled.
     */
    private synchronized void start(Context context, String gameCode, HashMap<String, String> params) {
        try {
            core = new CrashCoreComponent(context, gameCode, params, config, userKey);
            core.initialize();

            CrashReportNDKSupport ndkSupport = new CrashReportNDKSupport(context, core);
            try {
                ndkSupport.initialize();
            } catch (Throwable t) {
                CrashLogger.error("Native crash handler is not available : " + t);
            }

            BaseComponent.sessionId = String.valueOf(CrashUtils.getCurrentTime());
            breadcrumbs = new BreadcrumbComponent(context, ndkSupport);
            breadcrumbs.enable();

            logHandler = new LogHandler(context, core, ndkSupport, breadcrumbs);
            logHandler.init();
            logHandler.setSessionId(BaseComponent.sessionId);

            exceptionHandler = new ExceptionHandlerComponent(context, core, ndkSupport, breadcrumbs, logHandler);
            exceptionHandler.setCrashListener(crashListener);
            exceptionHandler.initialize();

            new NetworkMonitoringComponent(context, core, logHandler).enable();
            new HeartbeatComponent(context, core).start();

            initialized = true;
        } catch (Exception e) {
            CrashLogger.error("Exception occurred during CrashReport initializing. Exception Message : " + e.getMessage());
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
        if (initialized) {
            core.setUserName(userKey);
        }
    }

    public boolean didCrashOnLastLoad() {
        return initialized && core.didCrashOnLastSession();
    }

    public synchronized void setCrashListener(CrashReporter.OnCrashListener listener) {
        crashListener = listener;
        if (null != exceptionHandler) {
            exceptionHandler.setCrashListener(listener);
        }
    }

    public void reportException(Throwable throwable) {
        reportException(throwable, CrashKind.JAVA_CHECKED);
    }

    boolean reportException(Throwable throwable, CrashKind kind) {
        return initialized && exceptionHandler.reportException(throwable, kind);
    }

    public void leaveBreadcrumb(String breadcrumb) {
        if (initialized) {
            breadcrumbs.leaveBreadcrumb(breadcrumb, BreadcrumbComponent.BreadcrumbType.BREADCRUMB_USER_DEFINED, null);
        }
    }

    public void logNetworkRequest(String method, URL url, int responseTime, long bytesRead, long bytesSent, int responseCode, Exception error) {
        if (initialized) {
            logHandler.recordNetworkError(method, url, responseTime, bytesRead, bytesSent, responseCode, error);
        }
    }

    public void reportCustomLog(String logName, String logDescription) {
        if (initialized) {
            exceptionHandler.reportCustomException(logName, logDescription, CrashKind.CUSTOM, null, null, -1);
        }
    }

    public void reportPlatformLog(String apiName, String errorLocation, int errorCode, String errorDescription) {
        if (initialized) {
            exceptionHandler.reportCustomException(errorDescription, errorDescription, CrashKind.PLATFORM, errorLocation, apiName, errorCode);
        }
    }

    public boolean isNdkSupported() {
        return config.getNdkSupport();
    }

    public void setNdkSupport(boolean ndkSupport) {
        config.setNdkSupport(ndkSupport);
    }

    public void setUnityVersion(String unityVersion) {
        config.setUnityVersion(unityVersion);
    }

    public String getUnityScriptingBackend() {
        return config.getUnityScriptingBackend();
    }

    public void setUnityScriptingBackend(String unityScriptingBackend) {
        config.setUnityScriptingBackend(unityScriptingBackend);
    }
}
