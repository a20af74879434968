package com.zalvovan.netmarblepc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.util.Utils;

/**
 * The PC account's web sign-in. It opens the auth page; the login and sign-up pages stay in the
 * dialog, other links open outside. When a page leaves the NM_PublicToken cookie, the sign-in is
 * complete: the listener gets the public and persistent tokens. Close or back cancels.
 */
public class ZalvovanPCDialog extends Dialog {
    private static final String TAG = ZalvovanPCDialog.class.getName();

    public interface SignInListener {
        void onSignIn(Result result, String publicToken, String persistentToken);
    }

    private final Activity activity;
    private final String[] pageUris;
    private final WebView webView;
    private SignInListener signInListener;
    private boolean isSignedIn = false;

    @SuppressLint("SetJavaScriptEnabled")
    public ZalvovanPCDialog(Activity activity, int theme, String authPageUri, String webLoginUri, String webSignUpUri) {
        super(activity, theme);
        this.activity = activity;
        this.pageUris = new String[] {authPageUri, webLoginUri, webSignUpUri};
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_zalvovan_pc_view"));

        final TextView title = (TextView) findViewById(getId("nm_zalvovan_pc_view_title"));
        final ProgressBar progressBar = (ProgressBar) findViewById(getId("nm_zalvovan_pc_view_progressbar"));
        findViewById(getId("nm_zalvovan_pc_view_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        webView = (WebView) findViewById(getId("nm_zalvovan_pc_view_webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                title.setText(pageTitle);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isSignInPage(url)) {
                    return false;
                }
                try {
                    ZalvovanPCDialog.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                checkSignIn(url);
            }
        });
        webView.loadUrl(authPageUri);
    }

    private int getId(String name) {
        return Utils.getViewId(activity.getApplicationContext(), name);
    }

    private boolean isSignInPage(String url) {
        String host = Uri.parse(url).getHost();
        for (String pageUri : pageUris) {
            if (!TextUtils.isEmpty(pageUri) && host != null && host.equalsIgnoreCase(Uri.parse(pageUri).getHost())) {
                return true;
            }
        }
        return false;
    }

    private void checkSignIn(String url) {
        String cookies = CookieManager.getInstance().getCookie(url);
        String publicToken = getCookie(cookies, "NM_PublicToken");
        if (isSignedIn || TextUtils.isEmpty(publicToken)) {
            return;
        }

        Log.d(TAG, "signed in at " + url);
        isSignedIn = true;
        dismiss();
        if (signInListener != null) {
            signInListener.onSignIn(new Result(0, "Success"), publicToken, getCookie(cookies, "NM_persistentSignToken"));
        }
    }

    private static String getCookie(String cookies, String name) {
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(name)) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    public void setSignInListener(SignInListener signInListener) {
        this.signInListener = signInListener;
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            cancel();
        }
    }

    public void onResume() {
        webView.onResume();
    }

    public void onConfigurationChanged() {
    }
}
