/*
 * Receives a view intent whose URI carries a request and checks its scheme and host. It passes the
 * host to SegmentFactory to pick a segment that parses the query and runs the request. The outcome
 * comes back as an IAPResult, which is sent as a new view intent built from the request's gameCode
 * and callbackUri parameters. Hosts equal to "purchase" run on the main thread with this activity
 * as context. Other hosts finish the activity first and run in an AsyncTask with the application
 * context. mActivity is the shared state that tells sendDeepLink whether it still has an activity
 * to finish.
 */
package net.zalvovan.m.billing.raven.pay.proxy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalvovan.Log;

import java.util.Map;

import net.zalvovan.m.billing.raven.pay.callback.OnSegmentCallback;
import net.zalvovan.m.billing.raven.pay.deeplink.BaseSegment;
import net.zalvovan.m.billing.raven.pay.deeplink.ISegment;
import net.zalvovan.m.billing.raven.pay.deeplink.factory.SegmentFactory;
import net.zalvovan.m.billing.raven.refer.IAPResult;

public class DeepLinkProxy extends Activity {

	private static final String TAG = "DeepLinkProxy";

	/**
	 * Set in onCreate and cleared when the activity is finished early; sendDeepLink's finally
	 * block finishes the activity only while this is non-null.
	 */
	private Activity mActivity = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		Log.d(TAG, "DeepLinkProxy onCreate");
		super.onCreate(savedInstanceState);

		mActivity = this;

		final Intent intent = getIntent();

		// Invalid input still gets a reply: the raw URI's query is parsed, and a reply goes out if
		// it holds gameCode and callbackUri.
		if (!checkIntentData(intent)) {
			sendDeepLink(intent.getData(), new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE));
		} else {
			Uri uri = intent.getData();
			// The comparison ignores case, so a host of "PURCHASE" also stays on the main thread.
			if (uri.getHost().equalsIgnoreCase("purchase")) {
				segmentProcess(intent.getData());
			} else {
				// The activity is finished and mActivity cleared before the background work
				// starts, so the later reply does not finish it again.
				finish();
				mActivity = null;
				
				// segmentProcess runs off the main thread; the String result is always null and
				// unused.
				AsyncTask<Void, Void, String> thread = new AsyncTask<Void, Void, String>(){
					@Override
					protected String doInBackground(Void... params) {
						segmentProcess(intent.getData());
						return null;
					}
				};
				thread.execute();
			}
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		Log.d(TAG, "DeepLinkProxy onDestroy");
	}

	/**
	 * Left empty, so the back button does not close the proxy; it closes only through
	 * sendDeepLink.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * True only when the scheme is non-empty and contains "nmiap" after lowercasing, the data URI
	 * is present, and its host is non-empty.
	 */
	private boolean checkIntentData(final Intent intent) {

		Log.d(TAG, "receive uri : " + intent.getData().toString());
		
		return ((intent != null) && !TextUtils.isEmpty(intent.getScheme()) && intent.getScheme().toLowerCase().contains("nmiap")
				&& (intent.getData() != null) && !TextUtils.isEmpty(intent.getData().getHost()));
	}

	/**
	 * A null segment, null parameters or a null converted object falls through to the
	 * PARAMETER_INVALIDATE reply at the end.
	 */
	private void segmentProcess(final Uri uri) {

		final ISegment segment = SegmentFactory.newInstance(uri.getHost());

		if (segment != null) {

			final Map<String, String> params = segment.getQueryParameters(uri);

			if (params != null) {

				final Object objectData = segment.convertQueryToObject(params);

				if (objectData != null) {
					
					if(uri.getHost().equalsIgnoreCase("purchase")) {
					
						segment.execute(DeepLinkProxy.this, objectData, params, new OnSegmentCallback() {
	
							@Override
							public void onSegment(final IAPResult result, final Map<String, String> options) {
	
								sendDeepLink(params, result, options);
							}
						});
					} else {
						
						// The application context is used here because this activity was already
						// finished in onCreate.
						segment.execute(getApplicationContext(), objectData, params, new OnSegmentCallback() {
	
							@Override
							public void onSegment(final IAPResult result, final Map<String, String> options) {
	
								sendDeepLink(params, result, options);
							}
						});
					}

					// Skips the fallback error reply; the segment's callback sends the reply
					// instead.
					return;
				}
			}
		}

		sendDeepLink(uri, new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE));
	}

	/**
	 * Reuses BaseSegment's query parsing on the raw URI and sends the reply with no extra options.
	 */
	private void sendDeepLink(final Uri uri, final IAPResult result) {

		final BaseSegment baseSegment = new BaseSegment();
		final Map<String, String> params = baseSegment.getQueryParameters(uri);

		sendDeepLink(params, result, null);
	}

	private void sendDeepLink(final Map<String, String> params, final IAPResult result, final Map<String, String> options) {

		try {

			final String gameCode = params.get("gameCode");
			final String callbackUri = params.get("callbackUri");

			if (TextUtils.isEmpty(gameCode) || TextUtils.isEmpty(callbackUri)) {
				Log.d(TAG, "sendDeepLink fail : invalid params");
				return;
			}

			final Uri.Builder builder = new Uri.Builder();
			builder.scheme("nm" + gameCode);

			setCallbackUri(builder, callbackUri);

			builder.appendQueryParameter("resultCode", Integer.toString(result.getResponse()));
			builder.appendQueryParameter("resultMsg", result.getMessage());

			// Options come after resultCode and resultMsg; an option with one of those keys is
			// appended as a second value.
			if (options != null && options.size() > 0) {
				for (String key : options.keySet()) {
					builder.appendQueryParameter(key, options.get(key));
				}
			}

			final Uri uri = builder.build();
			Log.d(TAG, "sendDeepLink : " + uri.toString());

			final Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(uri);
			startActivity(intent);

		} catch (Exception e) {

			// Failures are only printed, and no reply is sent; the finally block still finishes
			// the activity.
			e.printStackTrace();

		} finally {

			if (mActivity != null) {
				Log.d(TAG, "finish DeepLinkProxy Activity : " + mActivity.isFinishing());
				mActivity.finish();
			}
		}
	}
	
	/**
	 * Splits callbackUri at the first '/'. Text before it becomes the authority and text after it
	 * becomes the path, and an empty piece is skipped. For example, "game/result/ok" gives
	 * authority "game" and path "result/ok", and "/x" gives only path "x". The builder is changed
	 * in place, so callers ignore the return value.
	 */
	private Uri.Builder setCallbackUri(Uri.Builder builder, String callbackUri) {
		
		if(callbackUri.contains("/")) {
			
			String baseUri = callbackUri.substring(0, callbackUri.indexOf('/'));
			String path = callbackUri.substring(callbackUri.indexOf('/') + 1, callbackUri.length());
			
			if (!TextUtils.isEmpty(baseUri)) builder.authority(baseUri);
			if (!TextUtils.isEmpty(path)) builder.path(path);
			
		} else {
			
			builder.authority(callbackUri);
		}
	
		return builder;
	}
}
