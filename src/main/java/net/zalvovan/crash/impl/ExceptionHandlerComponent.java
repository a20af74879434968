/*
 * Installs itself as the process-wide default uncaught-exception handler and as the NDK support
 * listener. It turns Java, Unity, platform, custom, ANR and native crashes into report bytes
 * through the LogHandler, and then either hands them to ReportSender at once or writes them to
 * dump_current and dump_last files. Files left in dump_current are read back by initialize,
 * trimmed to the newest three and sent, with property dumps rebuilt into JSON first. Handled and
 * custom reports are deduplicated by message hash. The enabled flag gates every report method, and
 * initialize must run before any reporting happens.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.zalvovan.crash.CrashReporter;
import net.zalvovan.crash.impl.CrashTypes.CrashKind;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ExceptionHandlerComponent extends BaseComponent implements Thread.UncaughtExceptionHandler
{
	private CrashReportNDKSupport ndkSupport;
	private CrashCoreComponent settings;
	private CrashReporter.OnCrashListener crashListener;
	private BreadcrumbComponent breadcrumbTrail;
	private LogHandler reportBuilder;
	/**
	 * Caps custom stack text at 65535 characters (64 * 1024 - 1); longer text is cut with
	 * substring before the report is built.
	 */
	private final int maxMessageLength = 1024 * 64 - 1;
	/**
	 * Captured when the object is constructed, before initialize replaces the default handler, so
	 * uncaughtException can pass crashes on to whatever handler was installed earlier.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	/**
	 * Set by the first uncaught exception and never cleared in this class, so later uncaught
	 * exceptions are not reported and reportAnr stops reporting.
	 */
	private AtomicBoolean handlingCrash = new AtomicBoolean(false);
	/**
	 * LinkedHashMap keeps insertion order, and removeEldestEntry drops the oldest entry once size
	 * passes 10, so at most ten message hashes are remembered; an eleventh distinct put evicts the
	 * first.
	 */
	private Map<Integer, Long> recentHashLog = new LinkedHashMap<Integer, Long>()
	{
		@Override
		protected boolean removeEldestEntry(Map.Entry<Integer, Long> shouldDiscard)
		{
			return 10 < size();
		}
	};

	/**
	 * Synchronized view over recentHashLog; every read and write in this class goes through this
	 * wrapper.
	 */
	private Map<Integer, Long> recentHashes = Collections.synchronizedMap(recentHashLog);

	private ExceptionHandlerComponent()
	{

	}

	ExceptionHandlerComponent(Context applicationContext, CrashCoreComponent settings, CrashReportNDKSupport theNdkSupport, BreadcrumbComponent breadcrumbTrail, LogHandler reportBuilder) throws Exception
	{
		super();

		// The NDK support object is only null-checked, while the other components must pass
		// ComponentValidator.
		if(null == applicationContext ||
				!ComponentValidator.isValid(settings) ||
				null == theNdkSupport ||
				!ComponentValidator.isValid(breadcrumbTrail) ||
				!ComponentValidator.isValid(reportBuilder))
		{
			throw new Exception("Invalid construct arguments.");
		}

		context = applicationContext;
		this.settings = settings;
		ndkSupport = theNdkSupport;
		this.breadcrumbTrail = breadcrumbTrail;
		this.reportBuilder = reportBuilder;
	}

	/**
	 * CrashReporter에 {@link ExceptionHandlerComponent} 첨부
	 * NDK 사용 시 {@link CrashReportNDKSupport#install(ExceptionHandlerComponent)}를 통해 설치
	 */
	public void initialize()
	{
		// If the component is already enabled, a second call disables it instead of reinstalling
		// it, so calling initialize twice leaves it off.
		try
		{
			if(isEnabled())
			{
				CrashLogger.warn("Exception occurred during ExceptionHandlerComponent initializing. Exception Message : Already enabled component.");
				disable();
				return;
			}

			// From here on this object receives uncaught exceptions from every thread; the
			// previous default was saved earlier in defaultHandler.
			Thread.setDefaultUncaughtExceptionHandler(this);

			if(null != ndkSupport)
			{
				ndkSupport.setListener(this);
			}

			enabled.set(true);

			CrashLogger.info(ExceptionHandlerComponent.class.getSimpleName() + " :::: Initializing Successfully Completed :::: ");

			// Pending files are sent only after enabled is set, inside the same try block.
			sendPendingReports();
		}
		catch(Exception e)
		{
			// Any exception here, including one from sendPendingReports, disables the component
			// while the handler stays installed, so uncaughtException then just forwards to
			// defaultHandler.
			CrashLogger.warn("Exception occurred during ExceptionHandlerComponent initializing. Exception Message : " + e.getMessage());

			disable();
		}
	}

	public void disable()
	{
		enabled.set(false);
	}

	void setCrashListener(CrashReporter.OnCrashListener listener)
	{
		crashListener = listener;
	}

	public void uncaughtException(Thread theThread, Throwable theException)
	{
		CrashLogger.debug("CrashReporterInternal.uncaughtException() Called: ");

		// When the component is disabled, the crash goes straight to the previous default handler,
		// so the earlier behaviour still runs.
		if(!isEnabled())
		{
			CrashLogger.warn("ExceptionHandlerComponent is not available.");
			if(null != defaultHandler)
			{
				defaultHandler.uncaughtException(theThread, theException);
			}
			return;
		}

		if(ComponentValidator.isValid(settings))
		{
			settings.setDidCrashOnLastSession(true);
		}

		// Only the first uncaught exception is reported, and later ones skip the previous default
		// handler as well. For that first one, chaining to defaultHandler comes last: after the
		// report is written, the listener is called and the console is flushed.
		if(false == handlingCrash.get())
		{
			handlingCrash.set(true);

			reportException(theException, CrashTypes.CrashKind.JAVA_UNCHECKED);

			if(null != crashListener)
			{
				crashListener.onCrash();
			}

			if(ComponentValidator.isValid(reportBuilder))
			{
				reportBuilder.flushConsole();
			}

			if(null != defaultHandler)
			{
				defaultHandler.uncaughtException(theThread, theException);
			}
		}
	}

	/**
	 * 예외 발생 처리
	 *
	 * @param theException 예외 관련 Throwable 개체
	 * @param crashKind    예외 발생의 종류
	 * @return 예외 발생 전송 결과
	 */
	synchronized boolean reportException(Throwable theException, CrashTypes.CrashKind crashKind)
	{
		// Returns true only once the report has been written to files (uncaught kinds) or handed
		// to ReportSender (other kinds); every early exit returns false.
		boolean result = false;
		if(!isEnabled())
		{
			CrashLogger.warn("ExceptionHandlerComponent is not available.");
			return result;
		}

		String exceptionUrl = ComponentValidator.isValid(settings) ?
				settings.getReportUrl() :
				"";

		if(TextUtils.isEmpty(exceptionUrl))
		{
			CrashLogger.warn("Invalid CrashReportURL. Do nothing.");
			return result;
		}

		long timeStamp = CrashUtils.getTimestamp();
		CrashLogger.debug("[" + timeStamp + "] Uncaught Exception handling start");

		if(ComponentValidator.isValid(settings))
		{
			settings.setDidCrashOnLastSession(true);
		}

		if(null != theException)
		{
			CrashLogger.warn("caught a " + theException.getClass().getSimpleName() + " for " + context.getPackageName());
		}

		CrashLogger.debug("Building report");

		// UNITY_UNCHECKED is relabelled UNITY_CHECKED, so Unity reports from this method are
		// deduplicated and sent at once instead of being written to files.
		if(CrashKind.UNITY_UNCHECKED.equals(crashKind))
		{
			crashKind = CrashKind.UNITY_CHECKED;
		}

		if(CrashKind.JAVA_UNCHECKED.equals(crashKind))
		{
			if(ComponentValidator.isValid(breadcrumbTrail))
			{
				breadcrumbTrail.leaveBreadcrumb("CRASH", BreadcrumbComponent.BreadcrumbType.BREADCRUMB_CRASH, null);
			}
		}
		else if(CrashKind.JAVA_CHECKED.equals(crashKind) || CrashKind.UNITY_CHECKED.equals(crashKind))
		{
			// Handled exceptions need a non-empty message. Its String.hashCode is the dedup key,
			// so two exceptions with the same message text report once while that hash is among
			// the last ten.
			if(null != theException && null != theException.getMessage() && ComponentValidator.isValid(breadcrumbTrail))
			{
				breadcrumbTrail.leaveBreadcrumb(theException.getMessage(), BreadcrumbComponent.BreadcrumbType.BREADCRUMB_HANDLED_EXCEPTION, null);
			}

			if(null == theException ||
					TextUtils.isEmpty(theException.getMessage()))
			{
				return result;
			}

			if(null != recentHashes.get(theException.getMessage().hashCode()))
			{
				return result;
			}
			else
			{
				recentHashes.put(theException.getMessage().hashCode(), System.currentTimeMillis());
			}
		}

		// The FlatBuffers flag chooses both the encoding used by buildCrashReport and the
		// .fbs.stacktrace file suffix.
		boolean isCrashReportToFbs = ndkSupport.isFlatbuffersInstalled();
		byte[] data = ComponentValidator.isValid(reportBuilder) ?
				reportBuilder.buildCrashReport(isCrashReportToFbs, context, crashKind, timeStamp, theException, null, CrashTypes.OutOfMemoryType.DEFAULT_VALUE.getCode(), null, null, null, null, -1) :
				new byte[0];

		// An empty array, including the fallback when reportBuilder fails validation, ends the
		// call with false.
		if(null != data && data.length < 1)
		{
			return result;
		}

		String fileName = (isCrashReportToFbs) ?
				FileUtils.currentTimeMillisString() + ".fbs.stacktrace" :
				FileUtils.currentTimeMillisString() + ".stacktrace";

		CrashLogger.info("write file start");
		try
		{
			// Uncaught crashes are written twice: once to a timestamp-named file in dump_current,
			// which sendPendingReports later sends, and once to dump_last under the fixed name
			// lastCrash.stacktrace.
			if(crashKind == CrashKind.JAVA_UNCHECKED || crashKind == CrashKind.UNITY_UNCHECKED)
			{
				FileUtils.writeCrashReport(context, data, "/dump_current", fileName);
				FileUtils.writeCrashReport(context, data, "/dump_last", "lastCrash.stacktrace");
			}
			else
			{
				ReportSender.reportCrash(exceptionUrl, isCrashReportToFbs, data, null);
			}

			result = true;
		}
		catch(IOException e)
		{
		}

		return result;
	}

	/**
	 * 개발자 지정의 사용자 지정의 Crash 이벤트
	 * 스택 트레이스도 사용자가 직접 지정함
	 *
	 * @param theErrStr        사용자 Crash 발생 메시지
	 * @param theStack         스택 트레이스 내용
	 * @param crashKind        예외 발생의 종류
	 * @param errorLocation    Platform 타입의 Crash Report 내 오류 발생 위치
	 * @param apiName          Platform 타입의 Crash Report 내 API 이름
	 * @param errorCode        Platform 타입의 Crash Report 내 오류 코드
	 * @return 예외 발생 전송 결과
	 */
	synchronized boolean reportCustomException(String theErrStr, String theStack,
			CrashKind crashKind, final String errorLocation, final String apiName, final int errorCode)
	{
		if(!isEnabled())
		{
			CrashLogger.warn("ExceptionHandlerComponent is not available.");
			return false;
		}

		// The breadcrumb is left before any other check, so a CUSTOM call that is rejected later
		// still leaves it.
		if(crashKind.equals(CrashKind.CUSTOM) && ComponentValidator.isValid(breadcrumbTrail))
		{
			breadcrumbTrail.leaveBreadcrumb(theErrStr, BreadcrumbComponent.BreadcrumbType.BREADCRUMB_USER_DEFINED, null);
		}

		// The method continues only when reportBuilder.isRetryStopped() returns true; otherwise it
		// returns false before any report is built.
		if(!reportBuilder.isRetryStopped())
		{
			return false;
		}

		long timeStamp = CrashUtils.getTimestamp();
		String exceptionUrl = ComponentValidator.isValid(settings) ?
				settings.getReportUrl() :
				"";

		if(TextUtils.isEmpty(exceptionUrl))
		{
			CrashLogger.warn("Invalid CrashReportURL. Do nothing.");
			return false;
		}

		// For example, a 70000-character stack is cut to its first 65535 characters.
		String stStr = (theStack.length() > maxMessageLength) ?
				theStack.substring(0, maxMessageLength) :
				theStack;

		CrashLogger.debug("[" + timeStamp + "] handleCustomException handling start");

		byte[] data = null;
		boolean isCrashReportToFbs = ndkSupport.isFlatbuffersInstalled();

		// PLATFORM and CUSTOM both deduplicate on the hash of theErrStr. PLATFORM adds the
		// platform SDK version, error location, API name and code, while CUSTOM passes nulls and
		// -1. Any other kind returns false.
		if(CrashKind.PLATFORM.equals(crashKind))
		{
			String platformVersion = CrashUtils.getPlatformSdkVersion();

			if(TextUtils.isEmpty(theErrStr))
			{
				return false;
			}

			if((null != recentHashes.get(theErrStr.hashCode())))
			{
				return false;
			}
			else
			{
				recentHashes.put(theErrStr.hashCode(), System.currentTimeMillis());
			}

			data = ComponentValidator.isValid(reportBuilder) ?
					reportBuilder.buildCrashReport(isCrashReportToFbs, context, crashKind, timeStamp, new Throwable(theErrStr), stStr, CrashTypes.OutOfMemoryType.DEFAULT_VALUE.getCode(), null, platformVersion, errorLocation, apiName, errorCode) :
					new byte[0];
		}
		else if(CrashKind.CUSTOM.equals(crashKind))
		{
			if(TextUtils.isEmpty(theErrStr))
			{
				return false;
			}

			if((null != recentHashes.get(theErrStr.hashCode())))
			{
				return false;
			}
			else
			{
				recentHashes.put(theErrStr.hashCode(), System.currentTimeMillis());
			}

			data = ComponentValidator.isValid(reportBuilder) ?
					reportBuilder.buildCrashReport(isCrashReportToFbs, context, crashKind, timeStamp, new Throwable(theErrStr), stStr, CrashTypes.OutOfMemoryType.DEFAULT_VALUE.getCode(), null, null, null, null, -1) :
					new byte[0];
		}
		else
		{
			return false;
		}

		if(null != data && data.length < 1)
		{
			return false;
		}

		CrashLogger.warn("write file start");
		// The report is sent with no callback, so a true result only means the bytes were handed
		// to ReportSender.
		ReportSender.reportCrash(exceptionUrl, isCrashReportToFbs, data, null);

		return true;
	}

	/**
	 * NDK 예외 발생 처리
	 * 리포트는 파일에 저장한 후 다음 번 초기화 시 전송
	 */
	void reportNdkCrash(String theDmpFilePath, int outOfMemoryCode)
	{
		if(!isEnabled())
		{
			CrashLogger.warn("ExceptionHandlerComponent is not available.");
			return;
		}

		// Unlike the other report methods, this one checks no report URL, because it only writes
		// files; sending happens on the next initialize.
		long timeStamp = CrashUtils.getTimestamp();
		CrashLogger.debug("[" + timeStamp + "] NDK Exception handling start");

		if(ComponentValidator.isValid(settings))
		{
			settings.setDidCrashOnLastSession(true);
		}

		if(ComponentValidator.isValid(breadcrumbTrail))
		{
			breadcrumbTrail.leaveBreadcrumb("CRASH", BreadcrumbComponent.BreadcrumbType.BREADCRUMB_CRASH, null);
		}

		try
		{
			boolean isCrashReportToFbs = ndkSupport.isFlatbuffersInstalled();
			byte[] data = ComponentValidator.isValid(reportBuilder) ?
					reportBuilder.buildCrashReport(isCrashReportToFbs, context, CrashKind.NDK, timeStamp, null, null, outOfMemoryCode, theDmpFilePath, null, null, null, -1) :
					new byte[0];

			if(null != data && data.length < 1)
			{
				return;
			}

			CrashLogger.debug("write file start");

			// File names start with the millisecond time, so when names have the same digit count,
			// the lexical sort in sendPendingReports matches the order of writing.
			String fileName = (isCrashReportToFbs) ?
					System.currentTimeMillis() + ".fbs.stacktrace" :
					System.currentTimeMillis() + ".stacktrace";

			FileUtils.writeCrashReport(context, data, "/dump_current", fileName);
			FileUtils.writeCrashReport(context, data, "/dump_last", "lastCrash.stacktrace");

			// The console flush and the listener run only after both files are written; an
			// IOException skips them.
			if(ComponentValidator.isValid(reportBuilder))
			{
				reportBuilder.flushConsole();
			}

			if(null != crashListener)
			{
				crashListener.onCrash();
			}
		}
		catch(IOException e)
		{
			CrashLogger.warn("Failed to save CrashReport files");
		}
	}

	/**
	 * ANR 에러 처리 코드
	 *
	 * @param stacktrace Anr 상황 발생에 따른 시스템 로그
	 * @return Anr 상황 발생 전송 결과
	 */
	synchronized boolean reportAnr(String stacktrace, CrashTypes.CrashKind kind)
	{
		if(!isEnabled())
		{
			CrashLogger.warn("ExceptionHandlerComponent is not available.");
			return false;
		}

		long timeStamp = CrashUtils.getTimestamp();
		String exceptionUrl = ComponentValidator.isValid(settings) ?
				settings.getReportUrl() :
				"";

		if(TextUtils.isEmpty(exceptionUrl))
		{
			CrashLogger.warn("Invalid CrashReportURL. Do nothing.");
			return false;
		}

		CrashLogger.debug("[" + timeStamp + "] ANR Exception handling start");
		// Once an uncaught Java crash is being handled, this returns false, so an ANR during crash
		// handling is not reported.
		if(handlingCrash.get())
		{
			return false;
		}

		if(ComponentValidator.isValid(breadcrumbTrail))
		{
			breadcrumbTrail.leaveBreadcrumb("ANR_OCCURRED", BreadcrumbComponent.BreadcrumbType.BREADCRUMB_SYSTEM_EVENT, null);
		}

		boolean isCrashReportToFbs = ndkSupport.isFlatbuffersInstalled();
		byte[] data = ComponentValidator.isValid(reportBuilder) ?
				reportBuilder.buildCrashReport(isCrashReportToFbs, context, kind, timeStamp, null, stacktrace, CrashTypes.OutOfMemoryType.DEFAULT_VALUE.getCode(), null, null, null, null, -1) :
				new byte[0];

		if(data.length < 1)
		{
			return false;
		}

		// The report is sent immediately with no callback, and nothing is saved to disk.
		ReportSender.reportCrash(exceptionUrl, isCrashReportToFbs, data, null);

		return true;
	}

	/**
	 * Deletes the entries directly inside nmscrash/ndk_crashes under the app files directory; it
	 * is called only when dump_current holds no pending reports.
	 */
	private void clearNdkCrashDir(Context context)
	{
		File dir = new File(context.getFilesDir(), "/nmscrash/ndk_crashes");
		if(dir.exists())
		{
			File[] files = dir.listFiles();
			for(File f : files)
			{
				f.delete();
			}
		}
	}

	/**
	 * 저장된 크래시 리포트 파일 전송
	 */
	private void sendPendingReports()
	{
		// Reports already in dump_current are still sent only when a report URL is configured;
		// otherwise they stay on disk untouched.
		String destURL = ComponentValidator.isValid(settings) ?
				settings.getReportUrl() :
				"";

		if(TextUtils.isEmpty(destURL))
		{
			CrashLogger.warn("Invalid CrashReportURL. Do nothing.");
			return;
		}

		String[] reportFiles = FileUtils.listCrashFiles(context, "/dump_current");
		if(null == reportFiles ||
				0 == reportFiles.length)
		{
			clearNdkCrashDir(context);
		}
		else
		{
			// ascending ordered in time, which implies the first elements are the oldest files.
			Arrays.sort(reportFiles);

			// keep only the newest 3 files
			if(reportFiles.length > 3)
			{
				// Example: five files sorted by timestamp name give excessCount 2, so the two
				// oldest are deleted and the array keeps indexes 2 to 4.
				int excessCount = reportFiles.length - 3;
				for(int i = 0; i < excessCount; i++)
				{
					FileUtils.deleteCrashReport(context, "/dump_current", reportFiles[i]);
				}

				reportFiles = Arrays.copyOfRange(reportFiles, excessCount, reportFiles.length);
			}

			// check filename pattern
			for(String fileName : reportFiles)
			{
				CrashLogger.info("Sending Crash Report file : " + fileName);

				byte[] data = FileUtils.readCrashReport(context, "/dump_current", fileName);
				// Files of one byte or less are deleted without being sent.
				if(data.length > 1)
				{
					boolean isCrashReportToFbs = fileName.contains("fbs") ?
							true :
							false;

					// A name containing fbs, or content starting with '{', is sent as stored;
					// anything else is treated as a properties dump and rebuilt into JSON.
					if(fileName.contains("fbs") ||
							"{".getBytes()[0] == data[0])
					{
						// The file is deleted on success, DATA_ERROR or SERVER_ERROR; on any other
						// response it stays in dump_current for the next initialize.
						ReportSender.reportCrash(destURL, isCrashReportToFbs, data, new HttpClient.ResponseCallback()
						{
							@Override
							public void onResponse(HttpResponse response, Map<String, List<String>> responseHeaders, String responseBody)
							{
								if(response.isSuccess())
								{
									CrashLogger.info(fileName + " file Send Success!\n");
									FileUtils.deleteCrashReport(context, "/dump_current", fileName);
								}
								else if(response.getCode() == HttpResponse.DATA_ERROR)
								{
									CrashLogger.info(fileName + " Data parsing Failed!\n");
									FileUtils.deleteCrashReport(context, "/dump_current", fileName);
								}
								else if(response.getCode() == HttpResponse.SERVER_ERROR)
								{
									CrashLogger.info(fileName + " 500 Error Occurred!\n");
									FileUtils.deleteCrashReport(context, "/dump_current", fileName);
								}
							}
						});
					}
					else
					{
						// An unreadable dump, or an NDK dump whose native data comes back empty,
						// yields null and the file is dropped.
						data = buildReportFromDump(fileName);
						if(null == data)
						{
							FileUtils.deleteCrashReport(context, "/dump_current", fileName);
							continue;
						}

						// Here isCrashReportToFbs is always false, because this branch is reached
						// only when the name does not contain fbs.
						ReportSender.reportCrash(destURL, isCrashReportToFbs, data, new HttpClient.ResponseCallback()
						{
							@Override
							public void onResponse(HttpResponse response, Map<String, List<String>> responseHeaders, String responseBody)
							{
								if(response.isSuccess())
								{
									CrashLogger.info(fileName + " file Send Success!\n");
									FileUtils.deleteCrashReport(context, "/dump_current", fileName);
								}
								else if(response.getCode() == HttpResponse.DATA_ERROR)
								{
									CrashLogger.info(fileName + " Data parsing Failed!\n");
									FileUtils.deleteCrashReport(context, "/dump_current", fileName);
								}
								else if(response.getCode() == HttpResponse.SERVER_ERROR)
								{
									CrashLogger.info(fileName + " 500 Error Occurred!\n");
									FileUtils.deleteCrashReport(context, "/dump_current", fileName);
								}
							}
						});
					}
				}
				else
				{
					FileUtils.deleteCrashReport(context, "/dump_current", fileName);
				}
			}
		}
	}

	private byte[] buildReportFromDump(String dumpFileName)
	{
		// A null map from FileUtils.readProperties gives null, which makes the caller delete the
		// file.
		Map<String, Object> dumpData = FileUtils.readProperties(context, "/dump_current", dumpFileName);

		return null == dumpData ?
				null :
				buildReportJson(dumpData);
	}

	private byte[] buildReportJson(Map<String, Object> reportData)
	{
		// Maps ReportKey entries from a stored dump onto the JSON field names the server expects.
		// It also adds the user name, client id, package name, geo and city from settings, plus
		// the CPU type, all read at send time. It returns null on a JSONException or an empty NDK
		// dump.
		byte[] result = null;
		JSONObject jsonObj = new JSONObject();

		try
		{
			String exceptionDetail = (String) reportData.get(ReportKey.STACK_TRACE.name());
			String userKey = settings.getUserName();
			String appVersion = (String) reportData.get(ReportKey.APP_VERSION_NAME.name());
			String crashType = (String) reportData.get("type");
			String cpuType = CrashUtils.getCpuType();

			// Dumps without a type field default to the JAVA_UNCHECKED code.
			if(null == crashType)
			{
				crashType = String.valueOf(CrashTypes.CrashKind.toCode(CrashTypes.CrashKind.JAVA_UNCHECKED));
			}

			JSONObject userInfoObj = new JSONObject();

			String gameCode = settings.getClientId();

			if(!TextUtils.isEmpty(gameCode))
			{
				jsonObj.put("gameCd", gameCode);
			}
			jsonObj.put("packageName", settings.getPackageName());
			jsonObj.put("deviceOs", "android");
			jsonObj.put("userKey", userKey);
			jsonObj.put("version", appVersion);
			jsonObj.put("SDKVer", "v1.2.0");
			jsonObj.put("type", crashType);
			jsonObj.put("cpuType", cpuType);

			// NDK reports and empty stack traces get exceptionName N/A instead of a name parsed
			// from the trace.
			if(TextUtils.isEmpty(exceptionDetail) ||
					crashType.equals(String.valueOf(CrashTypes.CrashKind.toCode(CrashTypes.CrashKind.NDK))))
			{
				jsonObj.put("exceptionName", "N/A");
			}
			else
			{
				jsonObj.put("exceptionName", CrashUtils.getExceptionName(exceptionDetail));
			}

			jsonObj.put("exceptionDetail", exceptionDetail);
			userInfoObj.put("device", (String) reportData.get(ReportKey.PHONE_MODEL.name()));
			userInfoObj.put("os", (String) reportData.get(ReportKey.ANDROID_VERSION.name()));
			userInfoObj.put("geo", settings.getGeoLocation());
			userInfoObj.put("city", settings.getIsoCity());
			jsonObj.put("userInfo", userInfoObj);
			jsonObj.put("product", (String) reportData.get(ReportKey.PRODUCT.name()));

			String carrier = (String) reportData.get(ReportKey.CARRIER.name());

			if(!TextUtils.isEmpty(carrier))
			{
				jsonObj.put("carrier", carrier);
			}

			jsonObj.put("locale", (String) reportData.get(ReportKey.LOCALE.name()));
			jsonObj.put("memfree", (String) reportData.get(ReportKey.FREE_MEM_SIZE.name()));
			jsonObj.put("memtotal", (String) reportData.get(ReportKey.TOTAL_MEM_SIZE.name()));
			jsonObj.put("memFreeVm", (String) reportData.get(ReportKey.VM_FREE_MEM.name()));
			jsonObj.put("memMaxVm", (String) reportData.get(ReportKey.VM_MAX_MEM.name()));
			jsonObj.put("disktotal", (String) reportData.get(ReportKey.DISK_TOTAL.name()));
			jsonObj.put("diskfree", (String) reportData.get(ReportKey.DISK_FREE.name()));
			jsonObj.put("sdtotal", (String) reportData.get(ReportKey.SD_TOTAL.name()));
			jsonObj.put("sdfree", (String) reportData.get(ReportKey.SD_FREE.name()));
			jsonObj.put("battery", (String) reportData.get(ReportKey.BATTERY.name()));
			jsonObj.put("orientation", (String) reportData.get(ReportKey.ORIENTATION.name()));

			String breadcrumbs = (String) reportData.get(ReportKey.BREADCRUMB.name());

			if(!TextUtils.isEmpty(breadcrumbs))
			{
				// Breadcrumb and so-file values must be JSON array text; malformed text throws
				// JSONException, and the whole report becomes null.
				jsonObj.put("breadcrumbs", new JSONArray(breadcrumbs));
			}
			else
			{
				jsonObj.put("breadcrumbs", new JSONArray());
			}

			jsonObj.put("pirated", (String) reportData.get(ReportKey.PIRATED.name()));
			jsonObj.put("timeZone", (String) reportData.get(ReportKey.TIME_ZONE.name()));
			jsonObj.put("crashDatetime", (String) reportData.get(ReportKey.CRASH_TIMESTAMP.name()));

			String soData = (String) reportData.get(ReportKey.SO_DATA.name());
			if(!TextUtils.isEmpty(soData))
			{
				jsonObj.put("soFileInfo", new JSONArray(soData));
			}
			else
			{
				jsonObj.put("soFileInfo", new JSONArray());
			}

			String unity_version = (String) reportData.get(ReportKey.UNITY_VERSION.name());
			if(!TextUtils.isEmpty(unity_version))
			{
				jsonObj.put("unityVersion", unity_version);
			}
			else
			{
				jsonObj.put("unityVersion", "");
			}

			if(!TextUtils.isEmpty(crashType) &&
					crashType.equals(String.valueOf(CrashTypes.CrashKind.toCode(CrashTypes.CrashKind.NDK))))
			{
				// For NDK crashes, the stored NDK_DUMPDATA value is passed through
				// CrashUtils.readNdkDump; an empty result abandons the report.
				String ndkDump = (String) reportData.get(ReportKey.NDK_DUMPDATA.name());
				ndkDump = CrashUtils.readNdkDump(ndkDump);
				if(TextUtils.isEmpty(ndkDump))
				{
					return null;
				}
				else
				{
					jsonObj.put("ndkDump", ndkDump);
				}
			}

			//tag 추가
			final String tag = (String) reportData.get(ReportKey.TAG.name());
			// A missing or empty tag is sent as the string -1.
			if(!TextUtils.isEmpty(tag))
			{
				jsonObj.put("tag", tag);
			}
			else
			{
				jsonObj.put("tag", "-1");
			}

			// getBytes without an argument encodes the JSON with the platform default charset.
			result = jsonObj.toString().getBytes();
		}
		catch(JSONException e)
		{
		}

		return result;
	}
}
