/*
 * Ties a ConsoleWatchDog thread, which copies logcat output to a file or a UDP target, to this
 * component's enable and disable. It uses activity lifecycle callbacks to push the file writer's
 * buffer to disk whenever an activity pauses. enable starts the thread before marking the
 * component enabled and registering the callbacks, and any failure there disables it again.
 */
package net.zalvovan.crash.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * <p/>
 * A Class used to read and save console log
 */
class ConsoleMonitoringComponent extends BaseComponent implements Application.ActivityLifecycleCallbacks {
    ConsoleWatchDog.ConsoleOutputMode outputMode;
    String addressInfo;
    private ConsoleWatchDog watchDog;
    private CrashCoreComponent infoProvider;

    /**
     * Only stores the arguments; nothing starts until enable.
     */
    ConsoleMonitoringComponent(Context context, CrashCoreComponent crash, ConsoleWatchDog.ConsoleOutputMode mode, String addressInfo) {
        this.context = context;
        this.infoProvider = crash;
        this.outputMode = mode;
        this.addressInfo = addressInfo;
    }

    public void enable() {
        try {
            this.watchDog = new ConsoleWatchDog(this.context, this.infoProvider, getSessionId(), this.outputMode, this.addressInfo);
            this.watchDog.start();

            this.enabled.set(true);
            ((Application) this.context).registerActivityLifecycleCallbacks(this);
            CrashLogger.info(ConsoleMonitoringComponent.class.getSimpleName() + " :::: Initializing Successfully Completed :::: ");
        } catch (Exception ex) {
            disable();
            CrashLogger.error("Exception occurred during ConsoleMonitoringComponent initializing. Exception Message : " + ex.getMessage());
        }
    }

    /**
     * Callbacks registered by enable stay registered; they do nothing afterwards because each
     * checks isEnabled first.
     */
    public void disable() {
        if (this.watchDog != null) {
            // interrupt is sent when the thread is alive so a running reader stops,
            // then the reference is dropped.
            if (watchDog.isAlive()) {
                watchDog.interrupt();
            }
        }
        this.watchDog = null;

        this.enabled.set(false);
    }

    void flushBuffer() {
        if (!isEnabled()) {
            return;
        }

        // Closes the watchdog's writer so its buffered lines reach the log file.
        if (this.watchDog != null) this.watchDog.closeWriter();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        if (!isEnabled()) return;

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!isEnabled()) return;

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!isEnabled()) return;

    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (!isEnabled()) return;
        // Pausing is the only lifecycle event that does work: it pushes buffered console lines to
        // disk.
        flushBuffer();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!isEnabled()) return;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        if (!isEnabled()) return;

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (!isEnabled()) return;

    }


}
