/*
 * Static bridge that lets a Unity host start and feed the crash reporter. initialize turns NDK
 * support on or off from the config's scripting backend, then calls CrashReporter.initialize; the
 * simpler calls forward to CrashReporter or CrashReportImpl. The _log methods wrap Unity exception
 * data, given either as parallel stack arrays or as one stack trace string, in a ThrowableUnity.
 * They report it as UNITY_UNCHECKED for crashes or UNITY_CHECKED for handled exceptions, and only
 * once CrashReportImpl is initialized. They swallow any Throwable, though four of the five rethrow
 * ThreadDeath.
 */
package net.zalvovan.crash.impl;

import android.content.Context;

import java.lang.reflect.Array;

import net.zalvovan.crash.CrashReportConfig;
import net.zalvovan.crash.CrashReporter;

public class CrashReportUnityPlugin {

	/**
	 * 크래시 리포트를 시작합니다. CrashReporter.initialize(context, gameCode, config)를 호출합니다.
	 * 스크립트 백엔드가 "mono"이면 NDK 지원을 끕니다.
	 *
	 * @param context		 현재 앱의 Context
	 * @param gameCode 이 앱의 게임 코드입니다.
	 * @param config   초기화에 이용할 설정값
	 */
	public static void initialize(Context context, String gameCode, CrashReportConfig config) {
		CrashLogger.info("CrashReportUnityPlugin.initialize(context, gameCode) called: " + gameCode);

		// Exact, case-sensitive match: only "mono" turns NDK off, while "il2cpp" or any other
		// string turns it on. The caller's config object is changed in place, and a null backend
		// throws here.
		if (config.getUnityScriptingBackend().equals("mono") == true)
		{
			config.setNdkSupport(false);
		}
		else
		{
			config.setNdkSupport(true);
		}

		CrashReporter.initialize(context, gameCode, config);
	}
	
	/**
	 * 기본 설정값으로 크래시 리포트를 시작합니다.
	 *
	 * @param context		 현재 앱의 Context
	 * @param gameCode 이 앱의 게임 코드입니다.
	 */
	public static void initialize(Context context, String gameCode) {
		// A new CrashReportConfig has the backend "mono", so this path always starts with NDK
		// support off.
		CrashReportUnityPlugin.initialize(context, gameCode, new CrashReportConfig());
	}

	public static void setUserKey(String userKey) {
		CrashReportImpl.getInstance().setUserKey(userKey);
	}

	public static void reportCustomLog(String logName, String logDescription) {
		CrashReportImpl.getInstance().reportCustomLog(logName, logDescription);
	}
	
	public static void leaveBreadcrumb(String breadcrumb) {
		CrashLogger.info("CrashReportUnityPlugin.leaveBreadcrumb called: " + breadcrumb);
		CrashReporter.leaveBreadcrumb(breadcrumb);
	}

	public static void logHandledException(Throwable throwable) {
		CrashLogger.info("CrashReportUnityPlugin.logHandledException(throwable) called: ");
		CrashReporter.logHandledException(throwable);
	}
	
	public static void _logCrashException(Throwable throwable) {
		try
		{
			// A null throwable fails here and the catch below swallows it, so nothing is reported.
			CrashLogger.info("CrashReportUnityPlugin._logCrashException(throwable) called with throwable: " + throwable.getMessage());
			// Before initialization the exception is dropped, not queued.
			if(CrashReportImpl.getInstance().isInitialized() == true)
			{
				CrashReportImpl.getInstance().reportException(throwable, CrashTypes.CrashKind.UNITY_UNCHECKED);
			}
		}
		catch (ThreadDeath death)
		{
			throw death;
		}
		catch(Throwable ignore)
		{
		}
	}

	public static void _logCrashException(String name, String msg, String[] classStackElems, String[] methodStackElems, String[] fileStackElems, int[] lineNumberStackElems) {
		try
		{
			CrashLogger.info("CrashReportUnityPlugin._logCrashException(String, String, String[], String[], String[], int[]) called: " + name + " " + msg);
			// All six arguments must be non-null and the four stack arrays must have the same
			// length; otherwise the crash is only logged.
			if (name == null || msg == null || classStackElems == null || methodStackElems == null || fileStackElems == null || lineNumberStackElems == null) {
				CrashLogger.info("Unable to handle application crash. Missing parameters");
			} 
			else if (!stackArraysMatch(new Object[] { classStackElems, methodStackElems, fileStackElems, lineNumberStackElems })) 
			{
				CrashLogger.info("Unable to handle application crash. Missing stack elements");
			}
			else if(CrashReportImpl.getInstance().isInitialized() == true)
			{
				CrashReportImpl.getInstance().reportException(new ThrowableUnity(name, msg, classStackElems, methodStackElems, fileStackElems, lineNumberStackElems), CrashTypes.CrashKind.UNITY_UNCHECKED);
			}
		}
		catch(Throwable ignore)
		{
		}
	}

	public static void _logHandledException(String name, String msg, String[] classStackElems, String[] methodStackElems, String[] fileStackElems, int[] lineNumberStackElems) {
		try
		{
			CrashLogger.info("CrashReportUnityPlugin._logHandledException(name, msg, classes, methods, files, lines) called: " + name);
			// Only name, msg and the class array are checked here; the method, file and line
			// arrays go to ThrowableUnity unchecked.
			if (name == null || msg == null || classStackElems == null) {
				CrashLogger.info("Calling logHandledException with null parameter(s). Nothing will be report");
			} 
			else if(CrashReportImpl.getInstance().isInitialized() == true)
			{
				CrashReportImpl.getInstance().reportException(new ThrowableUnity(name, msg, classStackElems, methodStackElems, fileStackElems, lineNumberStackElems), CrashTypes.CrashKind.UNITY_CHECKED);
			}
		}
		catch (ThreadDeath death)
		{
			throw death;
		}
		catch(Throwable ignore)
		{
		}
	}

	public static void _logCrashException(String name, String msg, String stacktrace) {
		try
		{
			CrashLogger.info("CrashReportUnityPlugin._logCrashException(String, String, String) called: " + name + msg + stacktrace);
			// The stack trace arrives as one string; any null argument skips the report.
			if (name == null || msg == null || stacktrace == null) {
				CrashLogger.info("Unable to handle application crash. Missing parameters");
			}
			else if(CrashReportImpl.getInstance().isInitialized() == true)
			{
				CrashReportImpl.getInstance().reportException(new ThrowableUnity(name, msg, stacktrace), CrashTypes.CrashKind.UNITY_UNCHECKED);
			}
		}
		catch (ThreadDeath death)
		{
			throw death;
		}
		catch(Throwable ignore)
		{
		}
	}

	public static void _logHandledException(String name, String msg, String stacktrace) {
		try
		{
			CrashLogger.info("CrashReportUnityPlugin._logHandledException(String, String, String) called: " + name + msg + stacktrace);
			if (name == null || msg == null || stacktrace == null) {
				CrashLogger.info("Unable to handle application crash. Missing parameters");
			}
			else if(CrashReportImpl.getInstance().isInitialized() == true)
			{
				CrashReportImpl.getInstance().reportException(new ThrowableUnity(name, msg, stacktrace), CrashTypes.CrashKind.UNITY_CHECKED);
			}
		}
		catch (ThreadDeath death)
		{
			throw death;
		}
		catch(Throwable ignore)
		{
		}
	}

	// True when every array is non-null and has the same length as the first.
	private static boolean stackArraysMatch(Object[] args) {
		// Example: lengths 3, 3, 3 and 2 fail at the last array; an empty args array or a null
		// first entry also returns false.
		if (args.length > 0 && args[0] != null) {
			int length = Array.getLength(args[0]);
			for (int i = 1; i < args.length; i++) {
				if (args[i] == null || Array.getLength(args[i]) != length) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
}
