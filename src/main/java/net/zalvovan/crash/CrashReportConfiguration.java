package net.zalvovan.crash;

import android.content.Context;

import net.zalvovan.crash.impl.CrashReportImpl;
import net.zalvovan.crash.impl.CrashReportPreferences;

/**
 * Legacy facade; each method forwards to CrashReportImpl or CrashReportPreferences and keeps no
 * state of its own.
 */
@Deprecated
public final class CrashReportConfiguration {

    /**
     * Lazy creation without synchronization, so concurrent first calls may create separate
     * instances.
     */
    public static CrashReportConfiguration getInstance() {
        if(InstanceHolder.instance == null) {
            InstanceHolder.instance = new CrashReportConfiguration();
        }
        return InstanceHolder.instance;
    }

    @Deprecated
    public void createConfiguration(Context context) {
        // Only initializes preferences; it does not start crash reporting.
        CrashReportPreferences.getInstance().init(context);
    }

    @Deprecated
    public CrashReportConfiguration() {}

    @Deprecated
    public CrashReportConfiguration(Context context) {
        this.createConfiguration(context);
    }

    @Deprecated
    public String getUserKey() {
        // Reads the key from preferences, while setUserKey writes through CrashReportImpl.
        return CrashReportPreferences.getInstance().getUserName();
    }

    @Deprecated
    public void setUserKey(String userKey) {
        CrashReportImpl.getInstance().setUserKey(userKey);
    }

    @Deprecated
    public boolean isNDKSupport() {
        return CrashReportImpl.getInstance().isNdkSupported();
    }

    @Deprecated
    public void setNDKSupport(boolean isNDKSupport) {
        CrashReportImpl.getInstance().setNdkSupport(isNDKSupport);
    }


    /**
     * 앱의 유니티 버전 정보를 설정합니다.
     *
     * @param unityVersion 문자열로서 유니티 버전입니다.
     */
    @Deprecated
    public void setUnityVersion(String unityVersion) {
        CrashReportImpl.getInstance().setUnityVersion(unityVersion);
    }

    /**
     * 현재 앱의 유니티 .NET 스크립트 실행 백엔드 정보를 획득합니다.
     *
     * @return 유니티 .NET 스크립트 실행 백엔드
     */
    @Deprecated
    public String getUnityScriptingBackend() {
        return CrashReportImpl.getInstance().getUnityScriptingBackend();
    }

    /**
     * 해당 유니티 앱의 유니티 .NET 스크립트 실행 백엔드 정보를 설정합니다.
     *
     * @param scriptingBackend IL2CPP로 빌드 된 경우 "il2cpp"<br>Mono로 빌드 된 경우 "mono"를 넘깁니다.
     */
    @Deprecated
    public void setUnityScriptingBackend(String scriptingBackend) {
        CrashReportImpl.getInstance().setUnityScriptingBackend(scriptingBackend);
    }

    /**
     * The field is assigned lazily in getInstance rather than at class load.
     */
    private static class InstanceHolder {
        private static CrashReportConfiguration instance = null;
    }
}
