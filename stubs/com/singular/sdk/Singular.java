/* Stand-in for the Singular SDK's Singular (outside code, not served by any registry): keeps the config, user
   settings and tracked events (Singular.events: {name}, {name, json}, {"revenue", currency, amount, ...})
   instead of sending them; nothing is kept while tracking is stopped. The link the app was opened with
   (withOpenURI) goes to the deep-link handler. */
package com.singular.sdk;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Singular {
    public static final List<Object[]> events = new ArrayList<>();
    public static SingularConfig config;
    public static String customUserId;
    public static boolean optedIn, under13, stopped;

    public static boolean init(Context context, SingularConfig singularConfig) {
        if (TextUtils.isEmpty(singularConfig.apiKey) || TextUtils.isEmpty(singularConfig.secret)) {
            return false;
        }
        config = singularConfig;
        if (config.openUri != null && config.ddlHandler != null) {
            config.ddlHandler.handleLink(config.openUri.toString());
        }
        return true;
    }

    private static boolean track(Object... event) {
        if (config == null || stopped) {
            return false;
        }
        events.add(event);
        return true;
    }

    public static boolean event(String name) {
        return track(name);
    }

    public static boolean eventJSON(String name, JSONObject args) {
        return track(name, args);
    }

    public static boolean revenue(String currency, double amount) {
        return track("revenue", currency, amount);
    }

    public static boolean revenue(String currency, double amount, String productSKU, String productName,
                                  String productCategory, int productQuantity, double productPrice) {
        return track("revenue", currency, amount, productSKU, productName, productCategory, productQuantity, productPrice);
    }

    public static void setCustomUserId(String userId) {
        customUserId = userId;
    }

    public static void unsetCustomUserId() {
        customUserId = null;
    }

    public static void trackingOptIn() {
        optedIn = true;
    }

    public static void trackingUnder13() {
        under13 = true;
    }

    public static void stopAllTracking() {
        stopped = true;
    }

    public static void resumeAllTracking() {
        stopped = false;
    }

    public static boolean isAllTrackingStopped() {
        return stopped;
    }
}
