/*
 * Wraps android.util.Log under one tag, logging only when enabled and the message is non-empty,
 * and prefixes each message with the caller's file, method and line.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;
import android.util.Log;

class CrashLogger {
    /**
     * False until setEnabled(true), which ConsoleWatchDog calls when console output is active.
     */
    private static boolean enabled;
    private static String tag = "CrashReporter";

    static void setEnabled(boolean enabled) {
        CrashLogger.enabled = enabled;
    }

    static void debug(String message) {
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.d(tag, withCaller(message));
        }
    }

    static void info(String message) {
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.i(tag, withCaller(message));
        }
    }

    static void warn(String message) {
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.w(tag, withCaller(message));
        }
    }

    static void error(String message) {
        if (enabled && !TextUtils.isEmpty(message)) {
            Log.e(tag, withCaller(message));
        }
    }

    private static String withCaller(String message) {
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        // Index 4 skips the stack-capture frames, withCaller and the public log method, so the
        // prefix names the code that called debug, info, warn or error.
        StackTraceElement traceElement = traceElements[4];
        return "[" + traceElement.getFileName() + " > " + traceElement.getMethodName() + " > #" + traceElement.getLineNumber() + "] " + message;
    }

}
