/*
 * A WebChromeClient that puts the web page's JavaScript dialogs, load progress, page title and
 * full-screen video into the host Activity and its layout views. It also turns popup windows into
 * handled links: onCreateWindow gives the WebView a hidden WebView whose first onPageStarted sends
 * the URL through checkUrlLoading. checkUrlLoading either consumes deep-link, intent, market,
 * custom-scheme, run and reward URLs or lets the original WebView load them. The client shares the
 * Activity, the layout views (which setLayout can replace) and the customView/customViewCallback
 * pair between onShowCustomView and onHideCustomView. It also keeps a per-instance trackingId that
 * goes into every purchase URI it builds.
 */
package com.zalvovan.uiview.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.CommonWebView;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import org.json.JSONObject;

import java.net.URISyntaxException;
import java.util.Locale;
import java.util.UUID;

public class CommonWebChromeClient extends WebChromeClient {
    private static final String TAG = CommonWebChromeClient.class.getName();

    /**
     * The reward marker comes in two spellings because the later contains() check is
     * case-sensitive.
     */
    private static final String REWARD_STRING_1 = "http://receiverewardok";
    private static final String REWARD_STRING_2 = "http://receiveRewardOk";
    /**
     * Everything after the first occurrence of this text is loaded as a new URL by the reward
     * branch.
     */
    private static final String ACTION_STRING = "action=";
    public static final String RUN_URL = "run://";

    /**
     * These two schemes are matched by a case-sensitive startsWith on the raw URL, and the host
     * and path are compared with exact equals().
     */
    public static final String COMMONWEBVIEW_SCHEME = "commonwebview";
    public static final String COMMONWEBSHOP_SCHEME = "commonwebshop";
    public static final String CLICK_HOST = "click";
    public static final String DEEPLINK_PATH = "/deeplink";

    /**
     * Titles longer than this are blanked in onReceivedTitle instead of being cut short.
     */
    private static final int TITLE_MAX_LENGTH = 50;

    private Activity activity = null;
    private FrameLayout fullScreenView = null;
    private View customView = null;
    /**
     * Kept so onHideCustomView can tell the WebView that the full-screen view was dismissed.
     */
    private CustomViewCallback customViewCallback = null;
    private ProgressBar progressBar = null;
    private TextView titleTextView = null;
    private UIView.UIViewListener uiViewListener = null;
    /**
     * Made once per instance and passed to every getPurchaseUri call, so all purchases from one
     * client share the same id.
     */
    private String trackingId = null;

    /**
     * The layout may be null, which leaves all three views null; every later use of them checks
     * for null first.
     */
    public CommonWebChromeClient(Activity activity, CommonWebViewLayout layout, UIView.UIViewListener uiViewListener) {
        this.activity = activity;

        if (layout != null) {
            this.progressBar = layout.getProgressBar();
            this.fullScreenView = layout.getFullScreenView();
            this.titleTextView = layout.getTitleTextView();
        }

        this.uiViewListener = uiViewListener;

        // A 36-character UUID loses its four hyphens and becomes 32 characters, upper-cased with
        // Locale.ENGLISH so the result does not depend on the device locale.
        this.trackingId = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
    }

    /**
     * Moves the visibility and enabled state of the old progress bar and title onto the new
     * layout's views before replacing them, so a rebuilt layout looks the same. A null view in the
     * new layout still replaces the old one and turns off those updates. fullScreenView is not
     * replaced here and keeps the one from the constructor.
     */
    public void setLayout(CommonWebViewLayout layout) {
        if (layout != null) {
            ProgressBar progressBar = layout.getProgressBar();
            if ((progressBar != null) && (this.progressBar != null)) {
                progressBar.setVisibility(this.progressBar.getVisibility());
                progressBar.setEnabled(this.progressBar.isEnabled());
            }

            this.progressBar = progressBar;

            TextView titleTextView = layout.getTitleTextView();
            if ((titleTextView != null) && (this.titleTextView != null)) {
                titleTextView.setVisibility(this.titleTextView.getVisibility());
                titleTextView.setEnabled(this.titleTextView.isEnabled());
            }

            this.titleTextView = titleTextView;
        }
    }

    // Handles deep links and special schemes; returns true when the URL was consumed.
    private boolean checkUrlLoading(WebView view, String url) {
        Log.v(TAG, "checkUrlLoading : " + url);

        boolean result = false;

        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "url is null or empty.");
            return result;
        }

        Uri uri = Uri.parse(url);
        if (uri == null) {
            Log.w(TAG, "Uri.parse(url) is null.");
            return false;
        }

        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        Log.d(TAG, "scheme: " + scheme + ", host: " + host + ", path: " + path);
        // A URL with no scheme is not consumed, so the WebView loads it normally.
        if (TextUtils.isEmpty(scheme)) {
            Log.d(TAG, "scheme is null of empty.");
            result = false;
        } else if (scheme.equalsIgnoreCase(CommonWebViewDeepLinkManager.getScheme())) {
            result = true;
            if (TextUtils.isEmpty(host)) {
                Log.w(TAG, "host is null or empty");
            } else if (host.equalsIgnoreCase("nmwebview")) {
                String loadUrl = null;

                if (TextUtils.isEmpty(path)) {
                    Log.w(TAG, "path is null or empty");
                    return true;
                }

                // Paths are matched exactly and case-sensitively, so "/Show" falls to the default
                // case.
                switch (path) {
                    case "/show":
                        loadUrl = uri.getQueryParameter("url");
                        Log.d(TAG, "/show url:" + loadUrl);

                        if (TextUtils.isEmpty(loadUrl)) {
                            Log.d(TAG, "/show url is null or empty");
                            return true;
                        }

                        // The inner url query value, not the wrapping deep link, is what gets
                        // passed to startDeepLink.
                        uri = Uri.parse(loadUrl);

                        CommonWebViewDeepLinkManager.startDeepLink(uri);
                        break;
                    case "/run":
                        String gameCode = uri.getQueryParameter("gamecode");
                        Log.d(TAG, "/run gameCode:" + gameCode);

                        if (TextUtils.isEmpty(gameCode)) {
                            Log.d(TAG, "/run gameCode is null or empty");
                            return true;
                        }

                        // The dialog is given the session's gameInfoUrl together with the
                        // requested game code.
                        String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");
                        DialogUtility.showRunorInstallGame(this.activity, gameInfoUrl, gameCode, 0, null);
                        break;
                    case "/purchase": {
                        String productCode = uri.getQueryParameter("productCode");
                        if (TextUtils.isEmpty(productCode)) {
                            Log.d(TAG, "/purchase productCode is null or empty");
                            return true;
                        }

                        // The purchase URI is built from this client's trackingId and the product
                        // code, then started as a deep link.
                        uri = CommonWebViewDeepLinkManager.getPurchaseUri(trackingId, productCode);
                        CommonWebViewDeepLinkManager.startDeepLink(uri);
                        break;
                    }
                    case "/reward": {
                        // The listener is told about the reward first, before any callback is run
                        // and whether or not a callback name is present.
                        if (uiViewListener != null) {
                            uiViewListener.onRewarded();
                        }

                        String callbackName = uri.getQueryParameter("callback");
                        // The callback name is only put into the javascript: URL when it matches
                        // CommonWebViewClient.CALLBACK_NAME.
                        if (!TextUtils.isEmpty(callbackName) && callbackName.matches(CommonWebViewClient.CALLBACK_NAME)) {
                            view.loadUrl("javascript:" + callbackName + "()");
                        }
                        break;
                    }
                    case "/paste": {
                        String callbackName = uri.getQueryParameter("callback");
                        String clipData = Utils.getClipData(this.activity);
                        Log.v("clipData", clipData);

                        // The clipboard is sent back only when both the callback and the clip text
                        // are present, the name matches the pattern and the page passes
                        // isPlatformPage.
                        if (!TextUtils.isEmpty(callbackName) && !TextUtils.isEmpty(clipData)
                                && callbackName.matches(CommonWebViewClient.CALLBACK_NAME) && CommonWebViewClient.isPlatformPage(view)) {
                            // clipboard text is passed as an escaped JS string literal
                            view.loadUrl("javascript:" + callbackName + "(" + JSONObject.quote(clipData) + ")");
                        } else {
                            Log.w(TAG, "clipData is empty, or the callback or page is not allowed");
                        }

                        break;
                    }
                    default:
                        Log.w(TAG, "undefined path.");
                        break;
                }
            } else if (host.equalsIgnoreCase("app.event.manager")) {
                // The deep link is started first, and then the shared CommonWebView is closed.
                CommonWebViewDeepLinkManager.startDeepLink(uri);
                CommonWebView.getInstance().close();
            } else {
                // For any other host, appendClose and then appendCallback are applied. The
                // callback is the WebView's own or, if that is empty, "commonwebview".
                uri = CommonWebViewDeepLinkManager.appendClose(url);

                String callbackName = CommonWebView.getInstance().getCallback();
                url = uri.toString();
                if (TextUtils.isEmpty(callbackName)) {
                    callbackName = COMMONWEBVIEW_SCHEME;
                }

                uri = CommonWebViewDeepLinkManager.appendCallback(url, callbackName);
                CommonWebViewDeepLinkManager.startDeepLink(uri);
            }
        } else if (scheme.equalsIgnoreCase("intent")) {
            result = true;
            Intent intent = null;
            try {
                // Adding CATEGORY_BROWSABLE and clearing the component and selector means the
                // intent can only reach activities that accept browsable implicit intents, not a
                // component named in the URL.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                this.activity.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                if (intent != null) {
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if (!TextUtils.isEmpty(fallbackUrl)) {
                        view.loadUrl(fallbackUrl);
                        return true;
                    } else {
                        String packageName = intent.getPackage();
                        if (!TextUtils.isEmpty(packageName)) {
                            try {
                                this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException ex) {
                                ex.printStackTrace();
                            }
                            return true;
                        }
                    }
                }
            }
        } else if (scheme.equalsIgnoreCase("market")) {
            result = true;
            // The market URL is handed to the system. If no app handles it, the error is logged
            // and the URL is still consumed.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                this.activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else if (url.startsWith(COMMONWEBVIEW_SCHEME)) {
            // Only the click host with the /deeplink path does anything here; every other URL with
            // this prefix is swallowed without action.
            result = true;
            if (host.equals(CLICK_HOST)) {
                if (path.equals(DEEPLINK_PATH)) {
                    String deepLinkUrl = uri.getQueryParameter("url");
                    if (!TextUtils.isEmpty(deepLinkUrl)) {
                        uri = Uri.parse(deepLinkUrl);
                        CommonWebViewDeepLinkManager.startDeepLink(uri);
                    } else {
                        Log.e(TAG, "click event: deeplink url is null");
                    }
                }
            }
        } else if (url.startsWith(COMMONWEBSHOP_SCHEME)) {
            result = true;
            if (host.equals(CLICK_HOST)) {
                // The productCode is passed on even when it is absent.
                String productCode = uri.getQueryParameter("productCode");
                uri = CommonWebViewDeepLinkManager.getPurchaseUri(trackingId, productCode);
                CommonWebViewDeepLinkManager.startDeepLink(uri);
            }
        } else if (url.contains(RUN_URL)) {
            result = true;
            Log.d(TAG, "RUN WINDOW");

            String gameCode = url.substring(RUN_URL.length());
            String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");
            DialogUtility.showRunorInstallGame(this.activity, gameInfoUrl, gameCode, 0, null);
        } else if (url.contains(REWARD_STRING_1) || url.contains(REWARD_STRING_2)) {
            // Not consumed by default, so the WebView goes on to load the reward URL itself unless
            // an action target follows.
            result = false;
            Log.d(TAG, "showViewListener. onRewarded");
            if (this.uiViewListener != null) {
                this.uiViewListener.onRewarded();
            }

            int indexOfAction = url.indexOf(ACTION_STRING);
            if (indexOfAction > -1) {
                String substring = url.substring(indexOfAction + ACTION_STRING.length());
                Log.d("shouldOverrideUrlLoading - substring", substring);
                view.loadUrl(substring);
                result = true;
            }
        }

        return result;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        if (this.activity == null) {
            Log.w(TAG, "onJsAlert. activity is null");
            result.cancel();
        } else if (this.activity.isFinishing()) {
            Log.w(TAG, "onJsAlert. activity is finishing");
            result.cancel();
        } else {
            new AlertDialog.Builder(this.activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            }
                    )
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .create()
                    .show();
        }

        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        if (this.activity == null) {
            Log.w(TAG, "onJsConfirm. activity is null");
            result.cancel();
        } else if (this.activity.isFinishing()) {
            Log.w(TAG, "onJsConfirm. activity is finishing");
            result.cancel();
        } else {
            new AlertDialog.Builder(this.activity)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            }
                    )
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            }
                    )
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .create()
                    .show();
        }

        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Updates are skipped while the bar is hidden, so a hidden bar keeps its last value.
        if ((this.progressBar != null) && (this.progressBar.getVisibility() == ProgressBar.VISIBLE)) {
            this.progressBar.setProgress(newProgress);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        Log.d(TAG, "onShowCustomView");

        // If a custom view is already showing, the new one is turned down at once through its
        // callback and the stored view is kept. Without a fullScreenView the view is still
        // recorded, but it is never put on screen.
        if ((this.customView != null) && (callback != null)) {
            callback.onCustomViewHidden();
        } else {
            if (this.fullScreenView != null) {
                this.fullScreenView.setVisibility(FrameLayout.VISIBLE);
                this.fullScreenView.addView(view);
            }

            this.customView = view;
            this.customViewCallback = callback;
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        this.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        Log.d(TAG, "onHideCustomView");

        // Does nothing when no custom view is showing. Otherwise it hides the container, removes
        // the view, tells the WebView and clears customView. customViewCallback is left as it is.
        if (this.customView != null) {
            if (this.fullScreenView != null) {
                this.fullScreenView.setVisibility(FrameLayout.GONE);
                this.fullScreenView.removeView(this.customView);
            }

            if (this.customViewCallback != null) {
                this.customViewCallback.onCustomViewHidden();
            }

            this.customView = null;
        }
    }

    @Override
    public boolean onCreateWindow(final WebView currentWebView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        Log.v(TAG, "onCreateWindow");

        WebView newWebView = new WebView(this.activity);
        newWebView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(final WebView nestedWebView, final String url, Bitmap favicon) {
                if (currentWebView != null) {
                    // check deeplink
                    if (!checkUrlLoading(currentWebView, url)) {
                        // origin full link
                        currentWebView.loadUrl(url);
                    }
                }

                if (nestedWebView != null) {
                    nestedWebView.stopLoading();
                }
            }
        });

        if (resultMsg != null) {
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            if (transport != null) {
                transport.setWebView(newWebView);
            }
            resultMsg.sendToTarget();
        }

        return true;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        Log.v(TAG, "onReceivedTitle. title: " + title);

        if (this.titleTextView == null) {
            Log.w(TAG, "titleTextView is null");
        } else {
            // Blank, URL-like (containing "://") or overlong titles are shown as an empty string.
            // For example, a 51-character title is cleared rather than cut short.
            if (TextUtils.isEmpty(title)
                    || title.contains("://")
                    || (title.length() > TITLE_MAX_LENGTH)) {
                title = "";
            }

            this.titleTextView.setText(title);
        }
    }
}
