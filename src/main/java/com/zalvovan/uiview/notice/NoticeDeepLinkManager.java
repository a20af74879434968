/*
 * Builds the deep-link URIs exchanged between notice pages and the game, and dispatches them. Game
 * links use the scheme "nm" plus the configured game code, and purchase links use "nmiap" plus
 * that code. Both schemes are rebuilt from ConfigurationImpl on every call. startDeepLink hands a
 * URI with the game scheme straight to ActivityManager as a new intent and sends any other scheme
 * to the system as an ACTION_VIEW activity. Every builder logs the URI it produces.
 */
package com.zalvovan.uiview.notice;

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

public class NoticeDeepLinkManager {
    private static final String TAG = NoticeDeepLinkManager.class.getName();

	// for rewarded callback
	public static Uri getRewardedUri() {
		Uri.Builder builder = new Uri.Builder();

		// Produces a URI of the form <game scheme>://app.event.manager/purchase?resultCode=0, the
		// target that getPurchaseUri names as its callbackUri.
		builder.scheme(getScheme())
			.authority("app.event.manager")
			.path("purchase")
			.appendQueryParameter("resultCode", "0"); // fixed value.

		Uri uri = builder.build();
		com.zalvovan.Log.i(TAG, uri.toString());

		return uri;
	}

	public static Uri getPurchaseUri(String trackingId, String productCode) {
		Uri.Builder builder = new Uri.Builder();

		// The purchase request carries the store, game, product, player and tracking ids plus a
		// callback that points back at the rewarded URI's authority and path.
		builder.scheme(getIAPScheme())
			.authority("purchase")
			.appendQueryParameter("storeType", ConfigurationImpl.getInstance().getMarket())
			.appendQueryParameter("gameCode", ConfigurationImpl.getInstance().getGameCode())
			.appendQueryParameter("productCode", productCode)
			.appendQueryParameter("playerId", SessionImpl.getInstance().getPlayerID())
			.appendQueryParameter("trackingId", trackingId)
			.appendQueryParameter("pMode", "WV")
			.appendQueryParameter("callbackUri", "app.event.manager/purchase");

		// Every cached extension pair is appended as an extra query parameter; a null key set adds
		// none.
		Set<String> keySet = NetworkExtensionCache.getInstance().keySet();
		if (keySet != null) {
			for (String key : keySet) {
				String value = NetworkExtensionCache.getInstance().get(key);
				builder.appendQueryParameter(key, value);
			}
		}

		String worldID = SessionImpl.getInstance().getWorld();
		// worldId is added only when the session has a non-empty world.
		if (!TextUtils.isEmpty(worldID)) {
			builder.appendQueryParameter("worldId", worldID);
		}

		Uri uri = builder.build();
		com.zalvovan.Log.i(TAG, uri.toString());

		return uri;
	}

	public static Uri getCallbackUri(String feature) {
		Uri.Builder builder = new Uri.Builder();

		// The feature name becomes the authority, giving <game scheme>://<feature>/callback;
		// getCloseUri below builds the same URI with the path close.
		builder.scheme(getScheme())
			.authority(feature)
			.path("callback");

		Uri uri = builder.build();
		com.zalvovan.Log.i(TAG, uri.toString());

		return uri;
	}

	public static Uri getCloseUri(String feature) {
		Uri.Builder builder = new Uri.Builder();

		builder.scheme(getScheme())
			.authority(feature)
			.path("close");

		Uri uri = builder.build();
		com.zalvovan.Log.i(TAG, uri.toString());

		return uri;
	}

	public static Uri appendClose(String uriString) {
		// Parses an existing URI and adds close=notice while keeping its current query parameters;
		// appendCallback does the same with callback=value.
		Uri.Builder builder = Uri.parse(uriString).buildUpon();

		builder.appendQueryParameter("close", "notice");

		Uri uri = builder.build();
		com.zalvovan.Log.i(TAG, uri.toString());

		return uri;
	}

	public static Uri appendCallback(String uriString, String value) {
		Uri.Builder builder = Uri.parse(uriString).buildUpon();

		builder.appendQueryParameter("callback", value);

		Uri uri = builder.build();
		com.zalvovan.Log.i(TAG, uri.toString());

		return uri;
	}

	public static void startDeepLink(Uri uri) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(uri);

		String uriScheme = uri.getScheme();

		// The scheme comparison is case-sensitive. A game-scheme URI is delivered in-process
		// through ActivityManager and never reaches startActivity.
		if (uriScheme.equals(getScheme())) {
			ActivityManager.getInstance().onNewIntent(intent);
		} else {
			Context context = ActivityManager.getInstance().getApplicationContext();
			try {
				// A missing handler is only printed, so the call returns normally.
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public static String getScheme() {
		return "nm" + ConfigurationImpl.getInstance().getGameCode();
	}

	public static String getIAPScheme() {
		return "nmiap" + ConfigurationImpl.getInstance().getGameCode();
	}
}
