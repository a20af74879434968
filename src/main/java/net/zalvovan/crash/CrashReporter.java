package net.zalvovan.crash;

import android.content.Context;

import java.net.URL;

import net.zalvovan.crash.impl.CrashReportImpl;

/***
 * 크래시 리포트 연동을 위한 Public Java 클래스입니다.
 */
public final class CrashReporter
{

    /**
     * 이 크래시 리포트 모듈의 버전 문자열을 반환합니다.
     *
     * Returns the crash report library version.
     *
     * @return 모듈의 버전 문자열<p/> Library version string
     */
    public static String getVersion()
    {
        return CrashReportImpl.getInstance().getVersion();
    }

    /**
     * Deprecated 클래스인 CrashReportConfiguration을 준비하여 반환합니다.
     */
    public static CrashReportConfiguration getConfiguration(Context context)
    {
        // Initializes preferences each time it is called, then returns the shared instance.
        CrashReportConfiguration.getInstance().createConfiguration(context);
        return CrashReportConfiguration.getInstance();
    }

    /**
     * SDK 설정 정보를 반환합니다.
     *
     * @return SDK에 설정된 설정값
     */
    public static CrashReportConfig getConfig() {
        return CrashReportImpl.getInstance().getConfig();
    }

    /**
     * 크래시 리포트를 시작합니다.
     *
     * @param context  이 애플리케이션의 어플리케이션 컨텍스트<br/>Application Context of this app
     * @param gameCode 초기화 할 앱의 게임 코드입니다.
     */
    public static void initialize(Context context, String gameCode)
    {
        // Starts reporting with the default configuration chosen by CrashReportImpl.
        CrashReportImpl.getInstance().initialize(context, gameCode);
    }

    /**
     * 크래시 리포트를 시작합니다.
     *
     * @param context    이 애플리케이션의 어플리케이션 컨텍스트<br/>Application Context of this app
     * @param gameCode   초기화 할 앱의 게임 코드입니다.
     * @param config     초기화에 이용할 설정값.
     */
    public static void initialize(Context context, String gameCode, CrashReportConfig config) {
        // Unity apps go through CrashReportUnityPlugin, which overrides the config's NDK flag
        // before calling this.
        CrashReportImpl.getInstance().initialize(context, gameCode, config);
    }

    /***
     * 크래시 발생 단말 식별을 위한 userKey를 설정합니다.
     *
     * @param userKey 설정할 유저키.
     */
    public static void setUserKey(String userKey)
    {
        CrashReportImpl.getInstance().setUserKey(userKey);
    }

    /**
     * 마지막 실행에서 크래시가 발생했는지 여부를 반환합니다.<br/>
     *
     * @return 마지막 실행에서 크래시가 발생했으면 true
     */
    public static boolean didCrashOnLastLoad()
    {
        // Only meaningful after initialize has run.
        return CrashReportImpl.getInstance().didCrashOnLastLoad();
    }

    /**
     * 크래시 리포트의 크래시 이벤트 발생 시 앱에서 처리해야 할 추가 작업을 설정합니다.
     *
     * @param crashListener 크래시 리포트 모듈의 {@link OnCrashListener} 콜백 구현체 인스턴스입니다.
     */
    public static void setOnCrashListener(OnCrashListener crashListener)
    {
        CrashReportImpl.getInstance().setCrashListener(crashListener);
    }

    /**
     * 처리된 예외를 명시적으로 기록할 때 사용합니다.<br>
     *
     * @param throwable 핸들된 예외의 예외 인스턴스
     */
    public static void logHandledException(Throwable throwable)
    {
        CrashReportImpl.getInstance().reportException(throwable);
    }

    /**
     * 브레드 크럼을 남깁니다.<br>
     *
     * @param breadcrumb 브레드크럼 내용. (예: "Called Login").
     */
    public static void leaveBreadcrumb(String breadcrumb)
    {
        CrashReportImpl.getInstance().leaveBreadcrumb(breadcrumb);
    }


    /**
     * 네트워크 통신 내역을 기록합니다<br>
     *
     * @param method        HTTP Method종류. (예: "GET", "POST", "PUT", "DELETE")
     * @param url           HTTP 통신에 사용한 URL.
     * @param responseTime  응답(response)에 걸린 시간
     * @param bytesRead     응답으로 받은 데이터의 byte 수.
     * @param bytesSent     요청으로 보낸 데이터의 byte 수
     * @param responseCode  HTTP 상태 코드. (예: HttpURLConnection.HTTP_OK)
     * @param error         예외가 발생하였을 경우, 해당 예외의 객체. 예외가 발생하지 않았으면 Null.
     */
    public static void logNetworkRequest(String method, URL url, int responseTime, long bytesRead, long bytesSent, int responseCode, Exception error)
    {
        // Passes error as null when the request did not fail.
        CrashReportImpl.getInstance().logNetworkRequest(method, url, responseTime, bytesRead, bytesSent, responseCode, error);
    }


    /**
     * 커스텀 로그 항목을 등록합니다.<br>
     *
     * @param logName        로그 이름.
     * @param logDescription 로그에 대한 설명.
     */
    public static void reportCustomLog(String logName, String logDescription)
    {
        CrashReportImpl.getInstance().reportCustomLog(logName, logDescription);
    }
    
    /**
     * 플랫폼 에러를 보고합니다.<br>
     *
     * @param apiName           에러가 발생한 API 이름.
     * @param errorLocation     에러가 발생한 위치.
     * @param errorCode         에러 코드.
     * @param errorDescription  에러 설명
     */
    public static void reportPlatformLog(String apiName, String errorLocation, int errorCode, String errorDescription)
    {
        CrashReportImpl.getInstance().reportPlatformLog(apiName, errorLocation, errorCode, errorDescription);
    }


    /**
     * 크래시 발생 시 추가로 처리해야 할 작업을 위한 리스너입니다.<br/>
     * setOnCrashListener로 등록합니다.
     */
    public interface OnCrashListener {
        /**
         * 크래시 발생 시 이 메서드가 호출됩니다.
         */
        public void onCrash();
    }
}
