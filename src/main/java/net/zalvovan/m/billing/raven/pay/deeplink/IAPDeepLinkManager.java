/*
 * Builds and sends deep-link URIs under a per-game scheme made of "nm" plus the configured game
 * code. The Uri overload of startDeepLink hands links with that scheme to ActivityManager's
 * onNewIntent and starts an external activity for any other link. The string overload builds a URI
 * from authority, path and filtered query pairs, then passes it to the Uri overload.
 * getPurchaseResultUri and getRewardUri only build and log URIs; callers send them.
 */
package net.zalvovan.m.billing.raven.pay.deeplink;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.zalvovan.m.billing.raven.refer.IAPResult;

public class IAPDeepLinkManager {
    private static final String TAG = IAPDeepLinkManager.class.getName();

    public static void startDeepLink(Uri uri) {
        // A null uri is ignored without logging.
        if ( uri != null ) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);

            // Links with the game's own scheme are delivered in-process
            if (uri.getScheme().equals(getScheme())) {
                ActivityManager.getInstance().onNewIntent(intent);
            } else {
                // Starting from the application context needs the NEW_TASK flag set above.
                Context context = ActivityManager.getInstance().getApplicationContext();
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The query must be non-null, "&"-separated key=value pairs. A pair without "=" is skipped.
     * Keys in excParams are dropped, and a duplicate key keeps its last value.
     */
    public static void startDeepLink(String authority, String path, String query, Set<String> excParams) {
        // A HashMap, so the query parameters come out in map iteration order, not input order.
        Map<String, String> paramMap = new HashMap<>();

        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getScheme());
        builder.authority(authority);
        builder.path(path);

        // The two loops differ only in the exclusion check; a null or empty set keeps every pair.
        if (excParams != null && excParams.size() > 0) {
            for (String str : query.split("&")) {
                // Limit 2 keeps '=' inside values: "a=b=c" gives key "a" and value "b=c", "k="
                // keeps an empty value, and "flag" is skipped.
                String[] data = str.split("=", 2);
                if (data.length < 2) {
                    continue;
                }
                if (!excParams.contains(data[0])) {
                    paramMap.put(data[0], data[1]);
                }
            }
        } else {
            for (String str : query.split("&")) {
                String[] data = str.split("=", 2);
                if (data.length < 2) {
                    continue;
                }
                paramMap.put(data[0], data[1]);
            }
        }

        if (paramMap.size() > 0) {
            for (Map.Entry<String, String> elem : paramMap.entrySet()) {
                // The builder percent-encodes each key and value as it appends them.
                builder.appendQueryParameter(elem.getKey(), elem.getValue());
            }
        }

        Uri uri = builder.build();
        Log.i(TAG, uri.toString());

        startDeepLink(uri);
    }

    public static String getScheme() {
        // For example, game code "abc" gives the scheme "nmabc".
        return "nm" + ConfigurationImpl.getInstance().getGameCode();
    }

    public static Uri getPurchaseResultUri(String type, IAPResult result, String productCode) {
        Uri.Builder builder = new Uri.Builder();

        builder.scheme(IAPDeepLinkManager.getScheme());
        builder.authority(type);
        builder.path("purchaseResult");

        // The response code is sent as a decimal string, with the authority taken from type.
        builder.appendQueryParameter("resultCode", String.valueOf(result.getResponse()));
        builder.appendQueryParameter("resultMessage", result.getMessage());
        builder.appendQueryParameter("productCode", productCode);

        Uri uri = builder.build();
        Log.i(TAG, uri.toString());
        return uri;
    }

    public static Uri getRewardUri() {
        Uri.Builder builder = new Uri.Builder();

        builder.scheme(IAPDeepLinkManager.getScheme());
        // Fixed authority and path with no query parameters.
        builder.authority("app.event.manager");
        builder.path("reward");

        Uri uri = builder.build();
        Log.i(TAG, uri.toString());

        return uri;
    }
}
