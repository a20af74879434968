/*
 * Opens a web page in a dialog over the current activity, reached either from the static show
 * methods or from deep links whose path is /show, /close or /callback. One lazily built singleton
 * holds the live dialog, the wrapped listener of the last static show call and the callback string
 * of the last /show link. Both routes end in showDialog, which posts to the main looper, copies
 * session cookies, builds and shows the dialog, then fires onOpened. Lifecycle hooks reach the
 * dialog only while it is showing, and a per-URL "not today" marker and a stored version string
 * live in CommonWebViewDataManager.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.common.CommonWebViewDataManager;
import com.zalvovan.uiview.common.CommonWebViewDeepLinkManager;
import com.zalvovan.uiview.common.CommonWebViewDialog;
import com.zalvovan.uiview.common.CommonWebViewLog;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class CommonWebView implements IUIView, IDeepLink {
    public static final String VERSION = "1.4.1.4007.3";
    /**
     * Mutable static set only by setLocation from its lower argument; nothing in this class reads
     * it back.
     */
    public static int COMMON_WEBVIEW;
    private static final String TAG = CommonWebView.class.getName();

    /**
     * Private, so the holder below is the only creator; the version is logged once, when the
     * singleton is first built.
     */
    private CommonWebView() {
        android.util.Log.i(TAG, "[Plug-in Version] CommonWebView : " + VERSION);
    }

    /**
     * Holder idiom: the JVM initializes this nested class on the first getInstance call, so
     * construction is lazy and happens once without explicit locking.
     */
    private static class CommonWebViewHolder {
        static final CommonWebView instance = new CommonWebView();
    }

    public static CommonWebView getInstance() {
        return CommonWebViewHolder.instance;
    }

    @Override
    public void setLocation(int lower, int upper) {
        // Only lower is kept; upper is ignored.
        COMMON_WEBVIEW = lower;
    }

    @Override
    public void show(int location, @Nullable UIView.UIViewListener listener) {
        // This overload has no URL, so it never opens anything and always reports onFailed to a
        // non-null listener.
        Log.w(TAG, "Cannot know url to load");
        Log.w(TAG, "Use this API: show(String url, UIViewListener listener)");
        if(listener != null) {
            listener.onFailed();
        }
    }

    @Override
    public void close() {
        if(commonWebViewDialog != null && commonWebViewDialog.isShowing()) {
            commonWebViewDialog.close();
        }
    }

    @Override
    public void onResume() {
        if(commonWebViewDialog != null && commonWebViewDialog.isShowing()) {
            commonWebViewDialog.onResume();
        }
    }

    @Override
    public void onPause() {
        if(commonWebViewDialog != null && commonWebViewDialog.isShowing()) {
            commonWebViewDialog.onPause();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Behaves like close() for a showing dialog; onStop, by contrast, does nothing.
        if(commonWebViewDialog != null && commonWebViewDialog.isShowing()) {
            commonWebViewDialog.close();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        if(commonWebViewDialog != null && commonWebViewDialog.isShowing()) {
            commonWebViewDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Written on the main thread in showDialog and replaced by each new dialog; an earlier dialog
     * is not closed when it is overwritten.
     */
    private CommonWebViewDialog commonWebViewDialog;
    /**
     * Set only by the static show path and cleared by that wrapper's onClosed; the /callback deep
     * link does nothing unless it is still set.
     */
    private UIView.UIViewListener savedListener;

    /**
     * The message text is looked up by resource name at runtime with the error code appended in
     * brackets; a missing string resource is caught and printed, so no alert appears and the
     * caller just returns.
     */
    private void showAlertDialog(Activity activity, String errorCode) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String message = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_common_webview_unexpected_error"));
            String confirm = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_common_webview_confirm"));
            builder.setMessage(message+" ["+errorCode+"]");
            builder.setPositiveButton(confirm, null);

            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback value from the latest /show link, exposed by getCallback and cleared on /close or
     * when either route's listener closes.
     */
    private String callbackKit;

    @Override
    public void onDeepLink(Uri uri) {
        Log.d(TAG, "onDeepLink: " +uri);

        // Every path needs a foreground activity, both for the dialog and for the error alert, so
        // without one the link is dropped with only a log line.
        Activity activity = ActivityManager.getInstance().getActivity();
        if(activity == null) {
            Log.w(TAG, "activity is null");
            return;
        }
        if(uri == null) {
            Log.w(TAG, "onDeepLink: uri is null");
            showAlertDialog(activity, "-5010100");
            return;
        }

        String path = uri.getPath();
        if(TextUtils.isEmpty(path)) {
            Log.w(TAG, "path is null or empty.");
            showAlertDialog(activity, "-5010101");
            return;
        }

        // The path is matched exactly: a link with path "/show" and a url query parameter opens
        // that page, while "/show/" with a trailing slash falls to the default branch and shows an
        // alert.
        switch (path) {
            case "/show":
                String url = uri.getQueryParameter("url");
                final String callback = uri.getQueryParameter("callback");
                String close = uri.getQueryParameter("close");

                Log.d(TAG, "/show url: " +url+", callback: "+callback+", close: "+close);
                if(TextUtils.isEmpty(url)) {
                    Log.w(TAG, "url is null or empty.");
                    showAlertDialog(activity, "-5011002");
                    return;
                }

                callbackKit = callback;
                // The close link is started immediately, before the dialog is posted, not when the
                // dialog later closes.
                if(!TextUtils.isEmpty(close)) {
                    Log.d(TAG, "start close deeplink.");
                    CommonWebViewDeepLinkManager.startDeepLink(CommonWebViewDeepLinkManager.getCloseUri(close));
                }

                CommonWebViewConfiguration conf = new CommonWebViewConfiguration.Builder().build();
                // This route calls showDialog directly, so savedListener is not set and the "not
                // today" check in the static show is skipped.
                showDialog(activity, url, conf, new UIView.UIViewListener() {
                    @Override
                    public void onOpened() {
                        Log.d(TAG, "onDeepLink CommonWebView Opened");
                    }

                    @Override
                    public void onClosed() {
                        Log.d(TAG, "onDeepLink CommonWebView Closed");
                        // Uses the callback captured from this link rather than callbackKit, so a
                        // later /show link that overwrote callbackKit does not change which deep
                        // link fires here.
                        if(!TextUtils.isEmpty(callback)) {
                            Log.d(TAG, "start callback deeplink.");
                            CommonWebViewDeepLinkManager.startDeepLink(CommonWebViewDeepLinkManager.getCallbackUri(callback));
                        }
                        callbackKit = null;
                    }

                    @Override
                    public void onFailed() {
                        Log.d(TAG, "onDeepLink CommonWebView Failed");
                    }

                    @Override
                    public void onRewarded() {
                        Log.d(TAG, "onDeepLink CommonWebView Rewarded");
                        Uri uri = CommonWebViewDeepLinkManager.getRewardedUri();
                        CommonWebViewDeepLinkManager.startDeepLink(uri);
                    }
                });
                break;
            case "/close":
                // Only dismisses the dialog; savedListener is left in place, so a later /callback
                // link can still fire it.
                if(commonWebViewDialog != null) {
                    commonWebViewDialog.dismiss();
                }
                callbackKit = null;
                break;
            case "/callback":
                // Runs the stored wrapper's onClosed, which clears savedListener and callbackKit
                // and then notifies the caller; the dialog itself is not touched.
                if(savedListener != null) {
                    savedListener.onClosed();
                }
                break;
            default:
                Log.w(TAG, "undefined path.");
                showAlertDialog(activity, "-5010102");
                break;
        }
    }

    @Override
    public void onCreatedSession() {
        // isNewVersion also saves the current version, so the log is sent once per change of
        // VERSION on a device rather than on every session.
        if(isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            CommonWebViewLog.sendNewVersion("CommonWebView", VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    @Override
    public void onInitializedSession() {

    }

    @Override
    public void onSignedSession() {

    }

    @Override
    public void onUpdatedSession(int actionCode) {

    }

    public String getCallback() {
        return callbackKit;
    }

    public static void show(final String url, final UIView.UIViewListener uiViewListener) {
        String API_FUNC = "void CommonWebView.show()";
        String API_PARAM = "Parameters\n" +
                "url : "+url+"\n"+
                "listener : "+uiViewListener;

        Log.APICalled(API_FUNC, API_PARAM);
        Log.d(TAG, API_PARAM);

        CommonWebViewConfiguration conf = new CommonWebViewConfiguration.Builder().build();
        show(url, conf, uiViewListener);
    }

    public static void show(final String url, CommonWebViewConfiguration configuration, final UIView.UIViewListener uiViewListener) {
        String API_FUNC = "void CommonWebView.show()";
        String API_PARAM = "Parameters\n" +
                "url : "+url+"\n"+
                "configuration : "+configuration+"\n"+
                "listener : "+uiViewListener;
        Log.APICalled(API_FUNC, API_PARAM);
        Log.d(TAG, API_PARAM);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if(activity == null) {
            Log.w(TAG, "activity is null");
            if(uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        // check today_not_show
        String showToday = CommonWebViewDataManager.loadTransactions(activity.getApplicationContext(), url);
        SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date date = new Date();
        String today = simpleDataFormat.format(date);
        // A suppressed page reports onClosed, not onFailed, so the caller handles it like a normal
        // close.
        if(showToday.equals(today)) {
            Log.i(TAG, "Not Show Today");
            if(uiViewListener != null) {
                uiViewListener.onClosed();
            }
            return;
        }

        // The wrapper clears the singleton's listener and callback before forwarding onClosed, so
        // a later /callback link cannot fire a listener whose dialog is gone.
        final UIView.UIViewListener listener = new UIView.UIViewListener() {
            @Override
            public void onOpened() {
                if(uiViewListener != null) {
                    uiViewListener.onOpened();
                }
            }

            @Override
            public void onClosed() {
                // remove listener
                CommonWebView.getInstance().savedListener = null;
                CommonWebView.getInstance().callbackKit = null;
                if(uiViewListener != null) {
                    uiViewListener.onClosed();
                }
            }

            @Override
            public void onFailed() {
                if(uiViewListener != null) {
                    uiViewListener.onFailed();
                }
            }

            @Override
            public void onRewarded() {
                if(uiViewListener != null) {
                    uiViewListener.onRewarded();
                }
            }
        };
        // Stored before the dialog is posted, so a /callback link arriving before the dialog
        // appears still finds this listener.
        CommonWebView.getInstance().savedListener = listener;

        CommonWebView.getInstance().showDialog(activity, url, configuration, listener);
    }

    private void showDialog(final Activity activity, final String url, final CommonWebViewConfiguration configuration, final UIView.UIViewListener uiViewListener) {
        // The dialog must be built on the UI thread; posting also means show returns before the
        // dialog exists, and onOpened arrives later on the main thread.
        Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                int this_theme = com.zalvovan.Configuration.UIVIEW_DEFAULT_THEME;

                Map<String, String> cookies = SessionImpl.getInstance().getCommonCookies();
                // Cookies are copied before the dialog is built so its first page load already
                // carries them.
                CookieHelper.setZalvovanCookies(activity, cookies);

                CommonWebView commonWebView = CommonWebView.getInstance();
                commonWebView.commonWebViewDialog = new CommonWebViewDialog(activity, this_theme, url, configuration, uiViewListener);
                commonWebView.commonWebViewDialog.show();

                // onOpened fires as soon as show() returns, not when the page finishes loading.
                if(uiViewListener != null) {
                    uiViewListener.onOpened();
                }
            }
        });
    }

    /**
     * Compares the stored version with VERSION and, on mismatch, writes VERSION back, so an
     * immediate second call returns false.
     */
    boolean isNewVersion(Context context) {
        boolean isNewVersion = false;

        String realVersion = VERSION;
        String oldVersion = CommonWebViewDataManager.getVersion(context);

        if(!oldVersion.equals(realVersion)) {
            isNewVersion = true;
            CommonWebViewDataManager.setVersion(context, realVersion);
        }

        return  isNewVersion;
    }
}
