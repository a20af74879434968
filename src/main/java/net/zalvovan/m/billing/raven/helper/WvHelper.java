package net.zalvovan.m.billing.raven.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvovan.Log;

import java.util.Map;

import net.zalvovan.m.billing.raven.helper.WvHelperListener.WvHelperResponse;

/**
 * 결제 페이지를 띄우는 WebView. 페이지 로드 결과를 WvHelperListener 로 알린다.
 */
public class WvHelper extends WebView {
	private static final String TAG = "WvHelper";

	private WvHelperListener mListener;
	private ProgressDialog mDialog;

	public WvHelper(Context context) {
		super(context);
	}

	public void init(Activity activity, WvHelperListener listener, boolean useCache, boolean useLoading) {
		mListener = listener;
		if (useLoading) {
			mDialog = new ProgressDialog(activity);
			mDialog.setMessage("Loading...");
			mDialog.setCancelable(false);
		}
		getSettings().setCacheMode(useCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				dismissDialog();
				mListener.onPaymentFinish(new WvHelperResponse(0, "Page finished"), url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				dismissDialog();
				mListener.onPaymentError(new WvHelperResponse(errorCode, description), failingUrl);
			}
		});
		mListener.onInitialize(new WvHelperResponse(0, "Initialized"), null);
	}

	public void enableJavascriptInterface(Object object, String name) {
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(object, name);
	}

	public void purchaseWithGetData(String url, Map<String, String> params) {
		Uri.Builder builder = Uri.parse(url).buildUpon();
		for (Map.Entry<String, String> param : params.entrySet()) {
			builder.appendQueryParameter(param.getKey(), param.getValue());
		}
		String loadUrl = builder.build().toString();
		Log.d(TAG, "load : " + loadUrl);
		if (mDialog != null) mDialog.show();
		loadUrl(loadUrl);
	}

	public void execJavaScript(String function, String... args) {
		StringBuilder script = new StringBuilder("javascript:").append(function).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0) script.append(',');
			script.append('\'').append(args[i]).append('\'');
		}
		loadUrl(script.append(')').toString());
	}

	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
	}
}
