/*
 * Places WebViews over the main activity, keyed by an integer id, and decides where their link
 * clicks go. ShowWebView creates or reuses a full-screen LinearLayout and a WebView for the id,
 * positions the view with margins, and installs link and touch handlers. UpdateWebView loads a URL
 * into that view and CloseWebView detaches it. Both maps are shared static state used inside
 * Gateway.UiThread tasks, so Init must run before any other call. Links flagged for a new window
 * and links with non-web schemes leave the WebView through UrlLink, which hands them to an
 * external app.
 */
package kr.co.seltetro.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.HashMap;

import kr.co.seltetro.f3render.F3PlatformUtil;

@SuppressLint("UseSparseArrays")
public class Web {
    /**
     * Holds the container for each id; entries are never removed, so a layout added to the
     * activity stays there and is reused.
     */
    private static HashMap<Integer,LinearLayout> mWebLayout = null;
    /**
     * Holds the WebView for each id; the entry survives CloseWebView, so the same instance, with
     * its settings, is attached again later.
     */
    private static HashMap<Integer,WebView> mWebView = null;
    
    
    public static void Init(){
        mWebLayout = new HashMap<Integer,LinearLayout>();
        mWebView = new HashMap<Integer,WebView>();
        
    }
    
    /**
     * x and y become left and top margins inside the full-screen layout, so they are pixel offsets
     * from its top-left corner; width and height are pixel sizes.
     */
    public static void ShowWebView(final int id, final int x, final int y, final int width, final int height){
        Gateway.UiThread(new Runnable() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void run() {
                LinearLayout webLayout;
                if(mWebLayout.containsKey(id)){
                    webLayout = mWebLayout.get(id);
                }else{
                    webLayout = new LinearLayout(Gateway.GetMainActivity());
                    // The layout fills the activity, so margins measured from its corner place the
                    // WebView on the screen.
                    Gateway.GetMainActivity().addContentView(webLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    mWebLayout.put(id, webLayout);
                }
                WebView webView;
                if(mWebView.containsKey(id)){
                    webView = mWebView.get(id);
                }else{
                    webView = new WebView(Gateway.GetMainActivity());
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    // A new view is transparent, loads pages without cache and runs JavaScript;
                    // these settings are applied only when the view is created, so a reused view
                    // keeps them.
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    webView.getSettings().setAppCacheEnabled(false);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setUseWideViewPort(true);
                    mWebView.put(id, webView);
                }

                // The view must be attached first, because only then does it carry
                // LinearLayout.LayoutParams from its parent, which the cast below relies on.
                webLayout.addView(webView);

                LinearLayout.LayoutParams linearParams =  (LinearLayout.LayoutParams) webView.getLayoutParams();
                linearParams.leftMargin = x;
                linearParams.topMargin = y;
                linearParams.width = width;
                linearParams.height = height;

                webView.setLayoutParams(linearParams);

                // Returning true stops the WebView from loading the URL itself. http and https
                // pages stay inside the view unless the URL contains view_popup=true, while any
                // other scheme is never loaded in the view.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        boolean returnValue = false;
                        if (url.startsWith("http:") || url.startsWith("https:")) {
                            if (url.matches(".*view_popup=true.*")) {   //새창을 의미하는 플래그가 포함되면 일반 웹브라우저 실행
                                Web.UrlLink(url);
                                returnValue = true;
                            }
                        } else {
                            if (url.contains("://copy")) {
                                String[] parseUrl = url.split(":");
                                try {
                                    F3PlatformUtil.setClipboardString(parseUrl[0]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Web.UrlLink(url);
                            }
                            returnValue = true;
                        }
                        return returnValue;
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // The base implementation cancels the load, so a page with a certificate
                        // error does not display and the error is only logged.
                        super.onReceivedSslError(view, handler, error);
                        Log.d("Web", error.toString());
                    }
                });

                // Taking focus on press and release keeps the view focused for page input;
                // returning false leaves the event for the WebView's own handling.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_UP:
                                if (!v.hasFocus()) {
                                    v.requestFocus();
                                }
                                break;
                        }
                        return false;
                    }
                });
            }
        });
    }
    
    public static void UpdateWebView(final int id, final String url){
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                // Ids without a view from ShowWebView are ignored.
                if(mWebView.containsKey(id)){
                    WebView webView = mWebView.get(id);
                    webView.loadUrl(url);
                }
            }
        });
    }
    
    public static void CloseWebView(final int id){
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                // Only detaches the view; both map entries remain, so a later ShowWebView with
                // this id attaches the same WebView instance again.
                if(mWebView.containsKey(id) && mWebLayout.containsKey(id)){
                    WebView webView = mWebView.get(id);
                    LinearLayout webLayout = mWebLayout.get(id);
                    webLayout.removeView(webView);
                }
            }
        });
    }

    /**
     * Only logs ActivityNotFoundException if nothing can open the URL.
     */
    public static void UrlLink(final String url){
        Gateway.UiThread(new Runnable() {
            @Override
            public void run() {
                // ACTION_VIEW lets the system choose an app for the URI's scheme, such as a
                // browser for https.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                try {
                    Gateway.GetMainActivity().startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Log.d("Web", e.toString());
                }
            }
        });

    }

    /**
     * Asks the user whether to continue past an SSL error and resolves the handler with proceed on
     * yes or cancel on no.
     */
    public static class SslAlertDialog {
        private SslErrorHandler handler = null;
        private AlertDialog dialog = null;

        public SslAlertDialog(SslErrorHandler handler, Activity activity, String message) {

            // The dialog is built only when both handler and activity are given; show expects it
            // to be built.
            if (handler != null && activity != null) {
                this.handler = handler;

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setMessage(message);
                builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SslAlertDialog.this.handler.proceed();
                    }
                });
                builder.setNegativeButton("no", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SslAlertDialog.this.handler.cancel();
                    }
                });

                dialog = builder.create();
            }
        }

        public void show() {
            dialog.show();
        }
    }
}
