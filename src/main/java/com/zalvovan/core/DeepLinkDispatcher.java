/*
 * Routes ACTION_VIEW intents to a handler registered for the URI's host name. addDeepLink fills a
 * map from host to handler, and onNewIntent parses the intent's data string, looks up its host and
 * calls that handler's onDeepLink. One shared instance is created lazily through the holder class.
 */
package com.zalvovan.core;

import android.content.Intent;
import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.plugin.IDeepLink;

import java.util.HashMap;
import java.util.Map;

public class DeepLinkDispatcher {
    private static final String TAG = DeepLinkDispatcher.class.getName();

    /**
     * Holds one handler per host; registering the same host again replaces the earlier handler.
     */
    Map<String, IDeepLink> deepLinkMap = new HashMap<>();

    void onNewIntent(final Intent intent) {
        if (null != intent) {
            String action = intent.getAction();
            String dataString = intent.getDataString();

            Log.i(TAG, "onNewIntent: " + dataString);

            // Intents with other actions or without data are logged and otherwise ignored, as are
            // hosts with no registered handler.
            if (Intent.ACTION_VIEW.equals(action) && dataString != null) {
                try {
                    Uri uriData = Uri.parse(dataString);
                    String hostName = uriData.getHost();
                    Log.i(TAG, "uri host: " + hostName);
                    IDeepLink deepLinkInterface = deepLinkMap.get(hostName);
                    if (null != deepLinkInterface) {
                        deepLinkInterface.onDeepLink(uriData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    void addDeepLink(final String hostName, final IDeepLink deepLinkInterface) {
        deepLinkMap.put(hostName, deepLinkInterface);
    }

    private DeepLinkDispatcher() { }

    public static DeepLinkDispatcher getInstance() {
        return DeepLinkDispatcher.DeepLinkDispatcherHolder.instance;
    }

    private static class DeepLinkDispatcherHolder {
        static final DeepLinkDispatcher instance = new DeepLinkDispatcher();
    }
}
