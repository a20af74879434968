package net.zalvovan.crash;

/**
 * 크래시 리포트 연동 시, 부가 설정값을 제공하는 클래스입니다.
 *
 * CrashReportConfig has configuration values.<br/>
 */
public class CrashReportConfig implements Cloneable
{
    /**
     * Defaults: NDK on, empty Unity version, "mono" backend, logcat attachment off.
     */
    private boolean ndkSupport = true;
    private String unityVersion = "";
    /**
     * CrashReportUnityPlugin reads this value and sets NDK support from it, replacing any value
     * set by setNdkSupport.
     */
    private String unityScriptingBackend = "mono";
    private boolean logcatLogReporting = false;

    /**
     * 기본 생성자.
     *
     * Default constructor.
     */
    public CrashReportConfig()
    {

    }

    /**
     * 생성자.
     *
     * @param ndkSupport NDK 환경 지원 여부<p/>
     *                   Whether this android app supports NDK environment.
     * @param unityVersion 유니티 버전 문자열<p/>
     *                     Unity version string
     * @param unityScriptingBackend "il2cpp" 또는 "mono"를 넘깁니다.<p/>
     *                              For app based on the Unity Engine, pass either "il2cpp" or "mono",
     *                              depending on the Scripting Backend set in Unity.
     * @param logcatLogReporting logcat 크래시 로그 사용 여부<p/>
     *                           Whether the crash log uses logcat
     */
    public CrashReportConfig(boolean ndkSupport, String unityVersion, String unityScriptingBackend, boolean logcatLogReporting)
    {
        // No validation; null strings are stored as given.
        this.ndkSupport = ndkSupport;
        this.unityVersion = unityVersion;
        this.unityScriptingBackend = unityScriptingBackend;
        this.logcatLogReporting = logcatLogReporting;
    }

    /**
     * NDK 환경 지원 여부를 설정합니다.<p/>
     *
     * Sets whether app supports NDK environment.
     *
     * @param ndkSupport NDK 환경 지원 여부.
     *                   Whether this android app supports NDK environment.
     */
    public void setNdkSupport(boolean ndkSupport)
    {
        this.ndkSupport = ndkSupport;
    }

    /**
     * NDK 환경 지원 여부를 반환합니다.
     *
     * Returns whether this android app supports NDK environment.
     * @return NDK 환경 지원 여부.<p/>
     *         Whether this android app supports NDK environment.
     */
    public boolean getNdkSupport()
    {
        return this.ndkSupport;
    }

    /**
     * 유니티 버전 문자열을 반환합니다.
     *
     * Returns the unity version string of the unity engine.
     * @return 유니티 버전 문자열.<p/>
     *         Unity version string.
     */
    public String getUnityVersion()
    {
        return this.unityVersion;
    }

    /**
     * 유니티 버전 문자열을 설정합니다.
     *
     * Sets the unity version string.
     * @param unityVersion 유니티 버전 문자열.<p/>Unity version string.
     */
    public void setUnityVersion(String unityVersion)
    {
        this.unityVersion = unityVersion;
    }

    /**
     * 유니티의 스크립트 실행 백엔드 정보를 반환합니다.
     *
     * Returns the script execution backend of the unity app in use.
     *
     * @return 스크립트 실행 백엔드 정보.<p/>
     * Script execution backend of the unity app in use.
     */
    public String getUnityScriptingBackend()
    {
        return this.unityScriptingBackend;
    }

    /**
     * 이 앱의 유니티 .NET 스크립트 실행 백엔드 정보를 설정합니다.
     *
     * Set the Unity .NET script execution backend information of this particular Android app.
     * @param unityScriptingBackend IL2CPP로 빌드 된 경우 "il2cpp"<br>Mono로 빌드 된 경우 "mono"를 넘깁니다.<p/>
     *                         For app based on the Unity Engine, pass either "il2cpp" or "mono",
     *                         depending on the Scripting Backend set in Unity.
     */
    public void setUnityScriptingBackend(String unityScriptingBackend)
    {
        this.unityScriptingBackend = unityScriptingBackend;
    }

    /**
     * 전송되는 로그에 logcat 로그 전송 여부
     *
     * @return true: 전송 <br/>
     *         false: 미전송
     * */
    public boolean getLogcatLogReporting()
    {
        return this.logcatLogReporting;
    }

    /**
     * 로그 입력시, logcat 로그도 첨부 전송 옵션을 설정합니다.
     *
     * @param logcatLogReporting - true: 전송 <br/>
     * - false: 미전송 (기본값)
     * */
    public void setLogcatLogReporting(boolean logcatLogReporting)
    {
        this.logcatLogReporting = logcatLogReporting;
    }

    /**
     * Shallow copy: the String fields are shared, which is fine because strings are immutable.
     */
    @Override
    public CrashReportConfig clone()
    {
        CrashReportConfig cloned = null;
        try
        {
            cloned = (CrashReportConfig) super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            // This class implements Cloneable, so super.clone should not throw; the fallback
            // returns default values rather than the current ones.
            cloned = new CrashReportConfig();
        }
        return cloned;
    }
}
