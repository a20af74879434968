/*
 * Builds deep-link URIs whose scheme is "nm" followed by the game code, and dispatches them. The
 * builder methods only construct and log the URI; nothing is launched until startDeepLink. That
 * method hands URIs with the game's own scheme to ActivityManager.onNewIntent inside the app. Any
 * other URI is started as an external ACTION_VIEW activity.
 */
package com.zalvovan.uiview.gamereview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;

public class GameReviewDeepLinkManager {
	private static final String TAG = GameReviewDeepLinkManager.class.getName();

	public static Uri getRewardedUri() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(getScheme());
		builder.authority("app.event.manager");
		builder.path("purchase");
		builder.appendQueryParameter("resultCode", "0");
		Uri rewardedUri = builder.build();

		Log.i(TAG, rewardedUri.toString());
		return rewardedUri;
	}

	public static Uri getCallbackUri(final String reviewKitName) {
		Uri callbackUri = new Uri.Builder()
				.scheme(getScheme())
				.authority(reviewKitName)
				.path("callback")
				.build();

		Log.i(TAG, callbackUri.toString());

		return callbackUri;
	}

	public static Uri getCloseUri(final String reviewKitName) {
		Uri closeUri = new Uri.Builder()
				.scheme(getScheme())
				.authority(reviewKitName)
				.path("close")
				.build();
		Log.i(TAG, closeUri.toString());

		return closeUri;
	}

	/**
	 * appendQueryParameter encodes the value and keeps any existing query, so "a?x=1" becomes
	 * "a?x=1&close=review".
	 */
	public static Uri appendClose(String url) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("close", "review");
		Uri uri = builder.build();
		Log.i(TAG, uri.toString());
		return uri;
	}

	public static Uri appendCallback(String url, String reviewKitName) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("callback", reviewKitName);
		Uri uri = builder.build();
		Log.i(TAG, uri.toString());
		return uri;
	}

	public static void startDeepLink(Uri uri) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the external launch uses the application context, not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(uri);

		// The comparison is case-sensitive, so a scheme that differs only in case is treated as
		// external.
		if ( uri.getScheme().equals(getScheme()) ) {
			ActivityManager.getInstance().onNewIntent(intent);
		}
		else {
			Context context = ActivityManager.getInstance().getApplicationContext();
			try {
				context.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// A URI with no handling activity is only printed, and the caller is not informed.
				e.printStackTrace();
			}
		}
	}

	public static String getScheme() {
		return "nm" + ConfigurationImpl.getInstance().getGameCode();
	}
}
