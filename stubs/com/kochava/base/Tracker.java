/* Stand-in for the Kochava SDK's Tracker (outside code, not served by any registry): keeps the configuration,
   the install referrer and the events sent after configure (Tracker.events, {name, data}) instead of sending them. */
package com.kochava.base;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Tracker {
    public static final List<String[]> events = new ArrayList<>();
    public static Configuration configuration;
    public static String installReferrer;

    public static void configure(Configuration config) {
        configuration = config;
    }

    public static void sendEvent(String eventName, String eventData) {
        if (configuration == null) {
            Log.w("Kochava", "sendEvent before configure, dropped: " + eventName);
            return;
        }
        events.add(new String[] {eventName, eventData});
    }

    public static final class Configuration {
        public final Context context;
        public String appGuid;
        public int logLevel;

        public Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }
}
