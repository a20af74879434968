package net.zalvovan.crash.impl;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Common state of the crash report components. The three flag names are one flag, and the
 * session id is shared by every component of the process.
 */
abstract class BaseComponent {
    static String sessionId;

    protected Context context;

    protected AtomicBoolean enabled = new AtomicBoolean(false);
    protected AtomicBoolean started = enabled;
    protected AtomicBoolean componentEnabled = enabled;

    boolean isEnabled() {
        return enabled.get();
    }

    boolean isComponentEnabled() {
        return enabled.get();
    }

    String getSessionId() {
        return sessionId;
    }

    String currentTimestamp() {
        return CrashUtils.currentTimestamp();
    }

    public void init() {
    }

    public void enable() {
    }

    public void disable() {
    }
}
