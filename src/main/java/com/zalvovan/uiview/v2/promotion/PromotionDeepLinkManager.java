/*
 * Builds the deep-link URIs that promotion pages use and launches them. Each URI's scheme comes
 * from the configured game code: nm for the app's own callbacks and nmiap for in-app purchase.
 * Each builder logs the finished URI. startDeepLink sends URIs in the app's own scheme straight to
 * ActivityManager.onNewIntent and hands any other scheme to the system as an ACTION_VIEW intent.
 */
package com.zalvovan.uiview.v2.promotion;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.cache.NetworkExtensionCache;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;

import java.util.Set;

public class PromotionDeepLinkManager
{
    private static final String TAG = PromotionDeepLinkManager.class.getName();
    
    public static Uri getRewardedUri()
    {
        Uri.Builder builder = new Uri.Builder();
        
        builder.scheme(getScheme());
        builder.authority("app.event.manager");
        builder.path("purchase");
        builder.appendQueryParameter("resultCode", "0");
        
        Uri uri = builder.build();
        
        com.zalvovan.Log.i(TAG, uri.toString());
        
        return uri;
    }
    
    /**
     * Produces nmiap plus the game code, authority purchase, then store, game, product, player and
     * tracking IDs, a fixed WV pMode and the callback route, in that order.
     */
    public static Uri getPurchaseUri(String trackingId, String productCode)
    {
        Uri.Builder builder = new Uri.Builder();
        
        builder.scheme(getIAPScheme());
        builder.authority("purchase");
        builder.appendQueryParameter("storeType", ConfigurationImpl.getInstance().getMarket());
        builder.appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode());
        builder.appendQueryParameter("productCode", productCode);
        builder.appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID());
        builder.appendQueryParameter("trackingId", trackingId);
        builder.appendQueryParameter("pMode", "WV");
        builder.appendQueryParameter("callbackUri", "app.event.manager/purchase");

    	
        // Each cached network extension entry is appended as its own query parameter. A key that
        // repeats one of the names above is added a second time rather than replacing it.
        Set<String> keySet = NetworkExtensionCache.getInstance().keySet();
        if (null != keySet) {
            for (String key : keySet) {
                String value = NetworkExtensionCache.getInstance().get(key);
            	builder.appendQueryParameter(key, value);
            }
        }
        
        String worldID = SessionImpl.getInstance().getWorld();
        // worldId is sent only when the session has a non-empty world.
        if (!TextUtils.isEmpty(worldID)) {
        	builder.appendQueryParameter("worldId", worldID);
        }
        
        Uri uri = builder.build();
        
        com.zalvovan.Log.i(TAG, uri.toString());
        
        return uri;
    }
    
    /**
     * Gives the nm scheme, kitName as authority and the callback path; getCloseUri differs only in
     * using the close path.
     */
    public static Uri getCallbackUri(String kitName)
    {
        Uri.Builder builder = new Uri.Builder();
        
        builder.scheme(getScheme());
        builder.authority(kitName);
        builder.path("callback");
        
        Uri uri = builder.build();
        
        com.zalvovan.Log.i(TAG, uri.toString());
        
        return uri;
    }
    
    public static Uri getCloseUri(String kitName)
    {
        Uri.Builder builder = new Uri.Builder();
        
        builder.scheme(getScheme());
        builder.authority(kitName);
        builder.path("close");
        
        Uri uri = builder.build();
        
        com.zalvovan.Log.i(TAG, uri.toString());
        
        return uri;
    }
    
    /**
     * Keeps the given URI's own scheme, host and query, and adds close=promotion at the end.
     */
    public static Uri appendClose(String uriString)
    {
        Uri uri = Uri.parse(uriString);
        
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("close", "promotion");
        
        Uri result = builder.build();
        
        com.zalvovan.Log.i(TAG, result.toString());
        
        return result;
    }
    
    /**
     * callback is appended as given, and Uri.Builder encodes it into the query.
     */
    public static Uri appendCallback(String uriString, String callback)
    {
        Uri uri = Uri.parse(uriString);
        
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("callback", callback);
        
        Uri result = builder.build();
        
        com.zalvovan.Log.i(TAG, result.toString());
        
        return result;
    }
    
    public static void startDeepLink(Uri uri)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the external launch uses the application context rather than
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);

        // URIs in the app's own scheme stay in-process, so the app handles its callback and close
        // links without the system resolver.
        if (uri.getScheme().equals(getScheme())) {
            ActivityManager.getInstance().onNewIntent(intent);
        }
        else {
            Context context = ActivityManager.getInstance().getApplicationContext();

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    
    public static String getScheme()
    {
        return "nm" + ConfigurationImpl.getInstance().getGameCode();
    }
    
    public static String getIAPScheme()
    {
        return "nmiap" + ConfigurationImpl.getInstance().getGameCode();
    }
}
