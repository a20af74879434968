/*
 * Intercepts navigation in an in-app web view and keeps its optional controller widgets in step
 * with the page. onPageStarted and shouldOverrideUrlLoading both pass the URL to checkUrlLoading.
 * That method sends custom-scheme links to deep links, purchases, a game-run dialog, reward
 * callbacks or Android intents, and lets ordinary URLs load. onReceivedError sets the shared
 * isError flag, and onPageFinished reads it to show either the page or the error view. Widgets
 * come from a CommonWebViewLayout, and setLayout can swap in a new one while carrying the old
 * widgets' state across.
 */
package com.zalvovan.uiview.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.SessionNetwork;
import com.zalvovan.uiview.CommonWebView;
import com.zalvovan.uiview.CommonWebViewConfiguration;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import org.json.JSONObject;

import java.net.URISyntaxException;
import java.util.Locale;
import java.util.UUID;

/**
 * One instance serves one web view, and its trackingId stays fixed for the instance's lifetime.
 */
public class CommonWebViewClient extends WebViewClient {
    static private final String TAG = CommonWebViewClient.class.getName();

    /**
     * Both casings are listed because the reward check uses contains, which is case-sensitive.
     */
    private static final String REWARD_STRING_1 = "http://receiverewardok";
    private static final String REWARD_STRING_2 = "http://receiveRewardOk";
    /**
     * Everything after the first occurrence of this marker in a reward URL is loaded as the next
     * URL.
     */
    private static final String ACTION_STRING = "action=";

    /**
     * checkUrlLoading matches DEEPLINK_PATH and CLICK_HOST with case-sensitive equals, unlike the
     * scheme tests.
     */
    public static final String DEEPLINK_PATH = "/deeplink";
    public static final String CLICK_HOST = "click";
    public static final String COMMONWEBSHOP_SCHEME = "commonwebshop";
    /**
     * Also the callback appended to outgoing deep links when CommonWebView has no callback of its
     * own.
     */
    public static final String COMMONWEBVIEW_SCHEME = "commonwebview";
    public static final String RUN_URL = "run://";
    // a page's script callback: a plain name, or names joined by dots
    static final String CALLBACK_NAME = "[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*";

    /**
     * When configuration is null, every widget helper below does nothing.
     */
    private CommonWebViewConfiguration configuration = null;
    private UIView.UIViewListener uiViewListener = null;
    private Activity activity = null;

    // 설정 레이아웃
    private LinearLayout controllerLayout = null;
    /**
     * Any widget may be null, because layouts need not supply all of them, so each helper checks
     * before use.
     */
    private ImageButton backButton = null;
    private ImageButton forwardButton = null;
    private ImageButton refreshButton = null;
    private ImageButton stopButton = null;
    private ProgressBar progressBar = null;
    private LinearLayout titlebarLayout = null;
    private TextView titleTextView = null;
    private FrameLayout webViewFrame = null;
    private View errorView = null;
    /**
     * Cleared at page start and on each override check, set by onReceivedError, and read by
     * setErrorView when the page finishes.
     */
    private boolean isError = false;
    /**
     * Used only when the controller bar is turned off; see setFloatingBack.
     */
    private Button floatingBackButton = null;

    /**
     * 32 uppercase hex characters: a 36-character random UUID with its 4 dashes removed.
     */
    private String trackingId;

    /**
     * A null layout leaves every widget null, so the client still routes URLs but changes no UI.
     */
    public CommonWebViewClient(Activity activity, CommonWebViewLayout layout, CommonWebViewConfiguration configuration, UIView.UIViewListener uiViewListener) {
        this.activity = activity;
        this.configuration = configuration;
        if (layout != null) {
            controllerLayout = layout.getControllerLayout();
            backButton = layout.getBackPressedButton();
            forwardButton = layout.getForwardButton();
            refreshButton = layout.getRefreshButton();
            stopButton = layout.getStopButton();
            progressBar = layout.getProgressBar();
            titlebarLayout = layout.getTitlebarLayout();
            titleTextView = layout.getTitleTextView();
            webViewFrame = layout.getWebViewFrameLayout();
            errorView = layout.getErrorView();
            floatingBackButton = layout.getFloatingBackButton();
        }
        this.uiViewListener = uiViewListener;

        // 토큰 생성
        this.trackingId = (UUID.randomUUID().toString().replace("-", "")).toUpperCase(Locale.ENGLISH);
    }

    /**
     * Replaces each widget with the new layout's one and copies visibility and enabled state onto
     * it, so a swapped layout looks as the old one did. If the old widget was null, the new one
     * keeps its own state. If the new one is null, that widget is no longer updated. A null layout
     * changes nothing.
     */
    public void setLayout(CommonWebViewLayout layout) {
        if (layout != null) {
            LinearLayout newControllerLayout = layout.getControllerLayout();
            if (newControllerLayout != null && controllerLayout != null) {
                newControllerLayout.setVisibility(controllerLayout.getVisibility());
                newControllerLayout.setEnabled(controllerLayout.isEnabled());
            }
            controllerLayout = newControllerLayout;

            ImageButton newBackButton = layout.getBackPressedButton();
            if (newBackButton != null && backButton != null) {
                newBackButton.setVisibility(backButton.getVisibility());
                newBackButton.setEnabled(backButton.isEnabled());
            }
            backButton = newBackButton;

            ImageButton newForwardButton = layout.getForwardButton();
            if (newForwardButton != null && forwardButton != null) {
                newForwardButton.setVisibility(forwardButton.getVisibility());
                newForwardButton.setEnabled(forwardButton.isEnabled());
            }
            forwardButton = newForwardButton;

            ImageButton newRefreshButton = layout.getRefreshButton();
            if (newRefreshButton != null && refreshButton != null) {
                newRefreshButton.setVisibility(refreshButton.getVisibility());
                newRefreshButton.setEnabled(refreshButton.isEnabled());
            }
            refreshButton = newRefreshButton;

            ImageButton newStopButton = layout.getStopButton();
            if (newStopButton != null && stopButton != null) {
                newStopButton.setVisibility(stopButton.getVisibility());
                newStopButton.setEnabled(stopButton.isEnabled());
            }
            stopButton = newStopButton;

            ProgressBar newProgressBar = layout.getProgressBar();
            if (newProgressBar != null && progressBar != null) {
                newProgressBar.setVisibility(progressBar.getVisibility());
                newProgressBar.setEnabled(progressBar.isEnabled());
            }
            progressBar = newProgressBar;

            LinearLayout newTitleBarLayout = layout.getTitlebarLayout();
            if (newTitleBarLayout != null && titlebarLayout != null) {
                newTitleBarLayout.setVisibility(titlebarLayout.getVisibility());
                newTitleBarLayout.setEnabled(titlebarLayout.isEnabled());
            }
            titlebarLayout = newTitleBarLayout;

            TextView newTitleTextView = layout.getTitleTextView();
            if (newTitleTextView != null && titleTextView != null) {
                newTitleTextView.setVisibility(titleTextView.getVisibility());
                newTitleTextView.setEnabled(titleTextView.isEnabled());
                // The title is the only widget whose content, and not just its state, is carried
                // over.
                newTitleTextView.setText(titleTextView.getText());
            }
            titleTextView = newTitleTextView;

            Button newFloatingBackButton = layout.getFloatingBackButton();
            if (newFloatingBackButton != null && floatingBackButton != null) {
                newFloatingBackButton.setVisibility(floatingBackButton.getVisibility());
                newFloatingBackButton.setEnabled(floatingBackButton.isEnabled());
            }
            floatingBackButton = newFloatingBackButton;

            FrameLayout newwebViewFrame = layout.getWebViewFrameLayout();
            if (newwebViewFrame != null && webViewFrame != null) {
                newwebViewFrame.setVisibility(webViewFrame.getVisibility());
                newwebViewFrame.setEnabled(webViewFrame.isEnabled());
            }
            webViewFrame = newwebViewFrame;

            View newErrorView = layout.getErrorView();
            if (newErrorView != null && errorView != null) {
                newErrorView.setVisibility(errorView.getVisibility());
                newErrorView.setEnabled(errorView.isEnabled());
            }
            errorView = newErrorView;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The order matters: clear the error first so a new load starts clean, then show progress
        // and the stop button. checkUrlLoading's result is ignored here; only its side effects
        // take place.
        Log.v(TAG, "onPageStarted : " + url);
        isError = false;
        setProgressBar(View.VISIBLE);
        setFloatingBack(view);
        setBackForward(view);
        setStop();
        checkUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Log.v(TAG, "shouldOverrideUrlLoading : " + url);
        isError = false;
        // true consumes the URL so the web view does not load it; otherwise the default decision
        // applies.
        return checkUrlLoading(view, url) || super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.v(TAG, "onPageFinished : " + url);
        // setErrorView must run before the navigation updates; it reads isError as left by any
        // onReceivedError during this load.
        setProgressBar(View.GONE);
        setErrorView(view);
        setFloatingBack(view);
        setBackForward(view);
        setRefresh();
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.w(TAG, "onReceivedError : " + failingUrl);
        // Only flagged here; the error view is shown later, in onPageFinished.
        isError = true;
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * True when the web view shows a page on a host of the platform's URLs (the GMC2 constants).
     */
    static boolean isPlatformPage(WebView webView) {
        // A null URL becomes the text "null", which has no host, so the method then returns false.
        String host = Uri.parse(String.valueOf(webView.getUrl())).getHost();
        // The page's host is compared case-insensitively with the host of each URL the session
        // holds for these keys. The first match returns true.
        for (String key : SessionNetwork.NETMARBLES_URLS) {
            if (host != null && host.equalsIgnoreCase(Uri.parse(String.valueOf(SessionImpl.getInstance().getUrl(key))).getHost())) {
                return true;
            }
        }
        return false;
    }

    private boolean checkUrlLoading(WebView webView, String url) {
        // url check
        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "url is null or empty.");
            return false;
        }

        // uri
        Uri uri = Uri.parse(url);
        if (uri == null) {
            Log.w(TAG, "Uri.parse(url) is null.");
            return false;
        }

        // uri
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();

        Log.d(TAG, "scheme: " + scheme
                + ", host: " + host
                + ", path: " + path
        );

        // scheme
        if (TextUtils.isEmpty(scheme)) {
            // With no scheme, nothing can be routed, so the web view loads the URL.
            Log.d(TAG, "scheme is null of empty.");
            return false;
        }

        // Every URL with this scheme is consumed, even one with no host, no path or an unknown
        // path, so the web view never loads it.
        if (scheme.equalsIgnoreCase(CommonWebViewDeepLinkManager.getScheme())) {
            // host
            if (TextUtils.isEmpty(host)) {
                Log.w(TAG, "host is null or empty");
                return true;
            }

            // The "nmwebview" host selects an in-page action by its path.
            if (host.equalsIgnoreCase("nmwebview")) {
                // path
                if (TextUtils.isEmpty(path)) {
                    Log.w(TAG, "path is null or empty");
                    return true;
                }

                switch (path) {
                    // The listener fires first. A callback such as "game.done" is then run as
                    // "javascript:game.done()", but only if it matches CALLBACK_NAME.
                    case "/reward": {
                        if (uiViewListener != null) {
                            uiViewListener.onRewarded();
                        }

                        String redirectUrl = uri.getQueryParameter("callback");
                        if (!TextUtils.isEmpty(redirectUrl) && redirectUrl.matches(CALLBACK_NAME)) {
                            webView.loadUrl("javascript:" + redirectUrl + "()");
                        }
                        break;
                    }

                    // The purchase deep link carries this instance's trackingId with the product
                    // code.
                    case "/purchase": {
                        String productCode = uri.getQueryParameter("productCode");
                        if (TextUtils.isEmpty(productCode)) {
                            Log.d(TAG, "/purchase productCode is null or empty");
                            return true;
                        }

                        Uri deepLink = CommonWebViewDeepLinkManager.getPurchaseUri(this.trackingId, productCode);
                        CommonWebViewDeepLinkManager.startDeepLink(deepLink);
                        break;
                    }

                    case "/run": {
                        String gameCode = uri.getQueryParameter("gamecode");
                        Log.d(TAG, "/run gameCode:" + gameCode);
                        if (TextUtils.isEmpty(gameCode)) {
                            Log.d(TAG, "/run gameCode is null or empty");
                            return true;
                        }

                        // The game-info URL comes from the session and is passed to the dialog
                        // with the game code.
                        String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");
                        DialogUtility.showRunorInstallGame(activity, gameInfoUrl, gameCode, 0, null);
                        break;
                    }

                    case "/show": {
                        // The url parameter arrives already decoded by getQueryParameter and is
                        // started as a deep link as it stands.
                        String loadUrl = uri.getQueryParameter("url");
                        Log.d(TAG, "/show url:" + loadUrl);
                        if (TextUtils.isEmpty(loadUrl)) {
                            Log.d(TAG, "/show url is null or empty");
                            return true;
                        }

                        Uri deepLink = Uri.parse(loadUrl);
                        CommonWebViewDeepLinkManager.startDeepLink(deepLink);
                        break;
                    }

                    case "/paste": {
                        String redirectUrl = uri.getQueryParameter("callback");
                        // The clipboard is read before the callback is checked, so it is read even
                        // when the request is then refused.
                        String clipData = Utils.getClipData(activity);
                        Log.v("clipData", clipData);

                        if (TextUtils.isEmpty(redirectUrl)) {
                            Log.d(TAG, "callback is null or empty");
                            return true;
                        }

                        // Clipboard text is handed only to a callback that is a plain name, and
                        // only on a page whose host is one of the platform's.
                        if (!redirectUrl.matches(CALLBACK_NAME) || !isPlatformPage(webView)) {
                            Log.w(TAG, "callback is not a name or the page is not the platform's");
                            return true;
                        }

                        if (!TextUtils.isEmpty(clipData)) {
                            // clipboard text is passed as an escaped JS string literal
                            webView.loadUrl("javascript:" + redirectUrl + "(" + JSONObject.quote(clipData) + ")");
                        } else {
                            Log.w(TAG, "clipData is null or empty");
                        }
                        break;
                    }

                    default: {
                        Log.w(TAG, "undefined path.");
                        break;
                    }
                }
            } else if (host.equalsIgnoreCase("app.event.manager")) {
                // The URI is started unchanged, and the web view is then closed.
                CommonWebViewDeepLinkManager.startDeepLink(uri);
                CommonWebView.getInstance().close();
            } else {
                // 딥링크
                Uri deepLink = CommonWebViewDeepLinkManager.appendClose(url);
                // 콜백 처리
                String librayCallback = CommonWebView.getInstance().getCallback();
                // Falls back to the commonwebview scheme when CommonWebView reports no callback.
                deepLink = CommonWebViewDeepLinkManager.appendCallback(deepLink.toString(), TextUtils.isEmpty(librayCallback) ? COMMONWEBVIEW_SCHEME : librayCallback);
                // 딥링크 실행
                CommonWebViewDeepLinkManager.startDeepLink(deepLink);
            }

            return true;
        } else if (scheme.equalsIgnoreCase("intent")) {
            Intent intent = null;
            try {
                // Adding BROWSABLE and clearing the component and selector makes Android resolve
                // the intent only by its action, data and category, among activities that accept
                // browsable intents.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                // If no app can handle the intent, browser_fallback_url is tried first in this web
                // view, then the store page for the intent's package.
                if (intent != null) {
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if (!TextUtils.isEmpty(fallbackUrl)) {
                        webView.loadUrl(fallbackUrl);
                        return true;
                    }

                    String packageName = intent.getPackage();
                    if (!TextUtils.isEmpty(packageName)) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                        return true;
                    }
                }
            }
            // Intent URLs are always consumed, even when parsing or every fallback fails.
            return true;
        } else if (scheme.equalsIgnoreCase("market")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            // Consumed whether or not a store app opened.
            return true;
        } else if (url.startsWith(COMMONWEBVIEW_SCHEME)) {
            // commonwebview://click/deeplink?url={가맹점urlEncoding}
            if (host.equals(CLICK_HOST) && path.equals(DEEPLINK_PATH)) {
                String deepLinkUrl = uri.getQueryParameter("url");
                if (!TextUtils.isEmpty(deepLinkUrl)) {
                    Uri deepLink = Uri.parse(deepLinkUrl);
                    CommonWebViewDeepLinkManager.startDeepLink(deepLink);
                } else {
                    Log.e(TAG, "click event: deeplink url is null");
                }
            }
            return true;
        } else if (url.startsWith(COMMONWEBSHOP_SCHEME)) {
            // commonwebshop://click?productCode=[productCode]
            if (host.equals(CLICK_HOST)) {
                String productCode = uri.getQueryParameter("productCode");
                Uri deepLink = CommonWebViewDeepLinkManager.getPurchaseUri(this.trackingId, productCode);
                CommonWebViewDeepLinkManager.startDeepLink(deepLink);
            }
            return true;
        } else if (url.contains(RUN_URL)) { // 게임실행 처리
            // Runs the same dialog as the /run path, taking the game code from the URL itself
            // rather than from a query parameter.
            Log.d(TAG, "RUN WINDOW");

            // 게임코드 추출
            String gameCode = url.substring(RUN_URL.length());

            // 게임 실행 다이얼로그 창 띄우기
            String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");
            DialogUtility.showRunorInstallGame(activity, gameInfoUrl, gameCode, 0, null);

            return true;
        } else if (url.contains(REWARD_STRING_1) || url.contains(REWARD_STRING_2)) {
            // The listener fires on any URL containing a reward marker, wherever the marker
            // appears in it.
            Log.d(TAG, "showViewListener. onRewarded");
            if (uiViewListener != null) {
                uiViewListener.onRewarded();
            }

            int index = url.indexOf(ACTION_STRING);
            // Without "action=", the code falls through to return false, and the web view loads
            // the reward URL itself.
            if (index > -1) {
                String substr = url.substring(index + ACTION_STRING.length());
                Log.d("shouldOverrideUrlLoading - substring", substr);
                webView.loadUrl(substr);
                return true;
            }
        }
        return false;
    }

    private void setProgressBar(int screenVisibility) {
        // progressBar
        if (configuration != null && configuration.isUseProgressBar() && progressBar != null) {
            // Reset to 0 each time, so each load starts its progress from empty.
            progressBar.setProgress(0);
            progressBar.setVisibility(screenVisibility);
        }
    }

    /**
     * A null web view or an empty history disables the button. Each button is updated only if the
     * controller bar configuration turns it on.
     */
    private void setBackForward(WebView webView ) {
        if (configuration != null && configuration.isUseControllerBar() ) {
            if (configuration.getControllerBarConfiguration().isUseBack() && backButton != null) {
                if (webView != null && webView.canGoBack()) {
                    backButton.setEnabled(true);
                } else {
                    backButton.setEnabled(false);
                }
            }

            if (configuration.getControllerBarConfiguration().isUseForward() && forwardButton != null) {
                if (webView != null && webView.canGoForward()) {
                    forwardButton.setEnabled(true);
                } else {
                    forwardButton.setEnabled(false);
                }
            }
        }
    }

    private void setFloatingBack(WebView webView) {
        // The floating button is used only when there is no controller bar. It is shown while
        // there is history to go back to.
        if (configuration != null && !configuration.isUseControllerBar() && configuration.isUseFloatingBackButton() && floatingBackButton != null) {
            if (webView != null && webView.canGoBack()) {
                floatingBackButton.setVisibility(View.VISIBLE);
            } else {
                floatingBackButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refresh and stop share one slot: refresh is shown when a page has finished and stop while it
     * loads (see setStop). Nothing changes unless both buttons exist.
     */
    private void setRefresh() {
        if (configuration != null && configuration.isUseControllerBar() && configuration.getControllerBarConfiguration().isUseRefresh() && refreshButton != null && stopButton != null) {
            refreshButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }
    }

    private void setStop() {
        if (configuration != null && configuration.isUseControllerBar() && configuration.getControllerBarConfiguration().isUseRefresh() && refreshButton != null && stopButton != null) {
            stopButton.setVisibility(View.VISIBLE);
            refreshButton.setVisibility(View.GONE);
        }
    }

    /**
     * The view changes only when the frame, web view, error view and title are all present;
     * otherwise a warning is logged and nothing changes.
     */
    private void setErrorView(WebView webView) {
        if (webViewFrame == null) {
            Log.w(TAG, "webViewFrame is null");
        } else if (webView == null) {
            Log.w(TAG, "webView is null");
        } else if (errorView == null) {
            Log.w(TAG, "errorView is null");
        } else if (titleTextView == null) {
            Log.w(TAG, "titleTextView is null");
        } else {
            // On error, the page, its frame and the title are hidden in favour of errorView, and
            // any remaining load is stopped.
            if (isError) {
                webViewFrame.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                titleTextView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                webView.stopLoading();
            } else {
                webViewFrame.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                titleTextView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }
        }
    }
}
