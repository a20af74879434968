package com.zalvovan.uiview.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zalvovan.UIView;
import com.zalvovan.uiview.CommonWebViewConfiguration;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A web page in a dialog, laid out by CommonWebViewLayout and driven by CommonWebViewClient and
 * CommonWebChromeClient. Only a user's close (close button, "not today", back on the first page,
 * close()) reports onClosed; dismiss() stays silent, so a /close deep link closes it quietly.
 * Kits that show their pages through it (notice, review, promotion) handle links to other kits
 * in onKitLink.
 */
public class CommonWebViewDialog extends Dialog {
    protected final Activity activity;
    private final String url;
    protected final CommonWebViewConfiguration configuration;
    protected final UIView.UIViewListener listener;
    protected final WebView webView;
    private final FrameLayout fullScreenView;
    private CommonWebViewLayout layout;
    private final CommonWebViewClient webViewClient;
    private final CommonWebChromeClient webChromeClient;

    @SuppressLint("SetJavaScriptEnabled")
    public CommonWebViewDialog(Activity activity, int theme, String url, CommonWebViewConfiguration configuration, UIView.UIViewListener listener) {
        super(activity, theme);
        this.activity = activity;
        this.url = url;
        this.configuration = configuration;
        this.listener = listener;

        webView = new WebView(activity);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        fullScreenView = new FrameLayout(activity);
        fullScreenView.setVisibility(View.GONE);

        initLayout();
        webViewClient = new CommonWebViewClient(activity, layout, configuration, listener) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onKitLink(url) || super.shouldOverrideUrlLoading(view, url);
            }
        };
        webChromeClient = new CommonWebChromeClient(activity, layout, listener);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
    }

    private void initLayout() {
        boolean useDim = configuration != null && configuration.isUseDim();
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), useDim ? "nm_common_webview_dimmed" : "nm_common_webview"));
        layout = new CommonWebViewLayout(activity, activity, this, webView, fullScreenView, configuration);

        View.OnClickListener notShowToday = getNotShowTodayListener();
        if (notShowToday != null) {
            for (String name : new String[] {"nm_common_webview_checkbox", "nm_common_webview_textview"}) {
                View view = findViewById(Utils.getViewId(activity.getApplicationContext(), name));
                if (view != null) {
                    view.setOnClickListener(notShowToday);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPage();
    }

    protected void loadPage() {
        webView.loadUrl(url);
    }

    /**
     * A kit that records "not today" under its own key returns its listener here; null keeps the
     * common web view record made by CommonWebViewLayout.
     */
    protected View.OnClickListener getNotShowTodayListener() {
        return null;
    }

    /**
     * Returns true when the link was handled here; the common web view client handles the rest.
     */
    protected boolean onKitLink(String url) {
        return false;
    }

    /**
     * A link on the game's scheme to another kit, e.g. nm<gameCode>://promotion/show?location=1.
     */
    protected static boolean isKitLink(Uri uri) {
        String host = uri.getHost();
        return CommonWebViewDeepLinkManager.getScheme().equalsIgnoreCase(uri.getScheme())
                && !TextUtils.isEmpty(host) && !host.equalsIgnoreCase("nmwebview");
    }

    protected static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
    }

    public String getUrl() {
        return url;
    }

    public void close() {
        dismiss();
        if (listener != null) {
            listener.onClosed();
        }
    }

    @Override
    public void onBackPressed() {
        if (fullScreenView.getVisibility() == View.VISIBLE) {
            webChromeClient.onHideCustomView();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onConfigurationChanged() {
        initLayout();
        webViewClient.setLayout(layout);
        webChromeClient.setLayout(layout);
    }
}
