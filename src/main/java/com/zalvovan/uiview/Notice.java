/*
 * Shows a notice web dialog from a single shared instance and drives it from three entry points:
 * the show API, deep links, and transfer messages exchanged with a notification kit. A show call
 * goes through the location-based showNotice, which checks session state (queueing itself while
 * the session starts), authentication and, for the intro location, a per-player skip counter, a
 * once-a-day marker and the notice count. It then calls requestLastSequence, which asks the
 * notification kit for service data keys; the reply, or a send that fails, reaches the
 * two-argument showNotice, which builds the dialog on the main thread. Dismissing the dialog
 * reports the keys as read. The fields isCalledNotice, isInit/totalCount/rtnCode and the saved
 * configuration and listener carry state between these asynchronous steps.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView.UIViewListener;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.network.HttpAsyncTask.HttpAsyncTaskListener;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.plugin.Transfer;
import com.zalvovan.plugin.Transfer.TransferMessage;
import com.zalvovan.uiview.notice.NoticeDataManager;
import com.zalvovan.uiview.notice.NoticeDeepLinkManager;
import com.zalvovan.uiview.notice.NoticeDialog;
import com.zalvovan.uiview.notice.NoticeLog;
import com.zalvovan.uiview.notice.NoticeNetwork;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached only through getInstance, because the constructor is private and only logs the plug-in
 * version.
 */
public class Notice implements IUIView, ITransfer, IDeepLink {
    public static final String NOTIFICATION_NAME = "notice";
    public static final String VERSION = "1.4.1.4100.3";

    /**
     * Absolute location codes, assigned only by setLocation. Until it runs, both are 0, so
     * location 0 matches INTRO first in every check below.
     */
    public static int INTRO;
    public static int INGAME;
    /**
     * Offsets added to the start value that setLocation receives.
     */
    private static final int LOC_NOTICE_INTRO = 0;
    private static final int LOC_NOTICE_INGAME = 1;

    private static String TAG = Notice.class.getName();

    /**
     * Built lazily with default settings in show and showDeepLink, and replaced by
     * setViewConfiguration. Setting it to null makes the next show build a default again.
     */
    private NoticeViewConfiguration configuration;

    private NoticeDialog noticeDialog;
    /**
     * Marks a show request as in progress so that a second direct call fails. It is set in
     * showNotice before the session checks, and cleared by each early exit, by the close wrappers,
     * by the /close deep link and by setIsCalledNotice.
     */
    private volatile boolean isCalledNotice = false;

    /**
     * Cache filled from the notice count response. onInitializedSession resets it to 0, -99 and
     * false, and isInit turns true only after both numbers are read from a parsed response.
     */
    int totalCount;
    int rtnCode;
    boolean isInit = false;

    /**
     * Holds the callback query value of the /show deep link that opened the current dialog.
     * getCallback returns it, and it is cleared when that dialog closes or a /close link arrives.
     */
    private String callbackKit;

    private Notice() {
        android.util.Log.i(TAG, "[Plug-in Version] Notice : " + VERSION);
    }

    @Override
    public void setLocation(int start, int end) {
        // Example: setLocation(100, ...) gives INTRO = 100 and INGAME = 101. The end argument is
        // not used.
        INTRO = start + LOC_NOTICE_INTRO;
        INGAME = start + LOC_NOTICE_INGAME;

        Log.i(TAG, "Notice Intro: " + INTRO);
        Log.i(TAG, "Notice InGame: " + INGAME);
    }

    @Override
    public void show(int location, UIViewListener listener) {
        if (configuration == null) {
            configuration = new NoticeViewConfiguration.Builder().build();
        }
        // Passes inQueue as false to mark a direct call, so the duplicate-call guard in showNotice
        // applies.
        showNotice(location, configuration, listener, false);
    }

    public static void setViewConfiguration(final NoticeViewConfiguration configuration) {
        final String function = "void Notice.setViewConfiguration()";
        final String parameter = "Parameters\n" + "configuration : " + configuration;
        Log.APICalled(function, parameter);
        Log.d(TAG, parameter);

        // Writes to the shared instance. The value only affects later shows, because show and
        // showDeepLink read the field when they run.
        Notice.getInstance().configuration = configuration;
    }

    @Override
    public void close() {
        // close is forwarded only to a dialog that is on screen. onDestroy below closes any dialog
        // that is still referenced.
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.close();
        }
    }

    @Override
    public void onResume() {
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.onResume();
        }
    }

    @Override
    public void onPause() {
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.onPause();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        if (noticeDialog != null) {
            noticeDialog.close();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCreatedSession() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        // isNewVersion stores the current version when it differs, so the new-version log is sent
        // once for each change of VERSION.
        boolean isNewVersion = isNewVersion(context);
        if (isNewVersion) {
            String kitName = "Notice";
            String version = VERSION;
            String gameCode = ConfigurationImpl.getInstance().getGameCode();
            NoticeLog.sendNewVersion(kitName, version, gameCode);
        }
    }

    @Override
    public void onInitializedSession() {
        // Drops the cached count so that intro shows fetch a fresh one until the sign-in request
        // finishes.
        isInit = false;
        totalCount = 0;
        rtnCode = -99;
    }

    @Override
    public void onSignedSession() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        // The counter is kept per player and goes up by one at each sign-in. Example with the
        // default threshold of 3 and a stored 0: sign-ins one to three store 1, 2 and 3, and intro
        // shows are skipped; the fourth stores 4, which passes the check in showNotice.
        long skipCount = NoticeDataManager.getSkipCount(context, SessionImpl.getInstance().getPlayerID());

        skipCount = skipCount + 1;

        NoticeDataManager.setSkipCount(context, SessionImpl.getInstance().getPlayerID(), skipCount);
        // Fills the cache in the background. A failed request or bad JSON leaves isInit false, so
        // a later intro show fetches the count itself. A missing totalCount reads as 0.
        requestNoticeCount(new HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String s) {
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonRoot = new JSONObject(s);
                        totalCount = jsonRoot.optInt("totalCount");
                        rtnCode = jsonRoot.optInt("rtnCode", -99);
                        isInit = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onUpdatedSession(int update) {
        // Cases 1 and 2 refetch the notice count. Cases 3 and 4 push the skip counter past the
        // threshold. Any other value does nothing.
        switch (update) {
            case 1:
            case 2:
                // Cleared before the request so that a show made while it is pending fetches its
                // own count instead of using stale values.
                isInit = false;
                requestNoticeCount(new HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String s) {
                        if (result.isSuccess()) {
                            try {
                                JSONObject jsonRoot = new JSONObject(s);
                                totalCount = jsonRoot.optInt("totalCount");
                                rtnCode = jsonRoot.optInt("rtnCode", -99);
                                isInit = true;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
            case 3:
            case 4:
                // The threshold comes from the session's skipCount value and falls back to 3.
                // Example: "5" gives 5, "-1" gives 3, and "abc" fails to parse and keeps 3.
                int skipCount = 3;
                String skipCountStr = SessionImpl.getInstance().getUrl("skipCount");
                if (!TextUtils.isEmpty(skipCountStr)) {
                    try {
                        skipCount = Integer.parseInt(skipCountStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (skipCount < 0) {
                        skipCount = 3;
                    }
                }

                Context context = ActivityManager.getInstance().getApplicationContext();
                long currentSkipCount = NoticeDataManager.getSkipCount(context, SessionImpl.getInstance().getPlayerID());
                // Moves the counter above the threshold in both branches, so the next intro check
                // passes. Example with threshold 3: stored 1 becomes 4, and stored 7 becomes 8.
                if (currentSkipCount <= skipCount) currentSkipCount = skipCount + 1;
                else currentSkipCount = currentSkipCount + 1;

                NoticeDataManager.setSkipCount(context, SessionImpl.getInstance().getPlayerID(), currentSkipCount);
                break;
        }
    }

    /**
     * Shows a one-button alert with the localized unexpected-error text and the detail code in
     * brackets. If a string resource is not found, the exception is caught and no alert appears.
     */
    private void showAlertDialog(Activity activity, String detailCode) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String messageUnexpectedError = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_unexpected_error"));
            String messageConfirm = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_confirm"));

            builder.setMessage(messageUnexpectedError + " [" + detailCode + "]");
            builder.setPositiveButton(messageConfirm, null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeepLink(Uri uri) {
        Log.d(TAG, "onDeepLink: " + uri);
        // An activity is needed even to report errors, so without one the link is only logged and
        // dropped.
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.w(TAG, "activity is null");
            return;
        }

        if (uri == null) {
            Log.w(TAG, "onDeepLink: uri is null");
            String errorCode = "-5310100";
            showAlertDialog(activity, errorCode);
            return;
        }

        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            Log.w(TAG, "path is null or empty.");
            String errorCode = "-5310101";
            showAlertDialog(activity, errorCode);
            return;
        }

        // Only /show, /close and /callback are handled. Any other non-empty path is reported with
        // an alert.
        switch (path) {
            case "/show": {
                // location must be a decimal integer. A null or non-numeric value makes parseInt
                // throw NumberFormatException, which the catch below turns into an alert.
                String locationStr = uri.getQueryParameter("location");
                final String callback = uri.getQueryParameter("callback");
                final String close = uri.getQueryParameter("close");
                Log.d(TAG, "/show location: " + locationStr + ", callback: " + callback + ", close: " + close);

                try {
                    int location = Integer.parseInt(locationStr);
                    // Compared with the codes assigned by setLocation, so links have to use those
                    // absolute values.
                    if (location != INTRO && location != INGAME) {
                        Log.w(TAG, "not defined location.");
                        String errorCode = "-5311101";
                        showAlertDialog(activity, errorCode);
                        return;
                    }

                    String gameToken = SessionImpl.getInstance().getGameToken();
                    if (TextUtils.isEmpty(gameToken)) {
                        Log.w(TAG, "not authenticated.");
                        String errorCode = "-5310001";
                        showAlertDialog(activity, errorCode);
                        return;
                    }

                    // The intro gate here needs only a non-zero count and rtnCode 0 or -1. Unlike
                    // showNotice, it does not check the skip counter, the once-a-day marker or
                    // isCalledNotice.
                    if (location == INTRO) {
                        if (isInit) {
                            if (rtnCode == 0 || -1 == rtnCode) {

                                if (totalCount == 0) {
                                    Log.w(TAG, "notice count is 0");
                                    String errorCode = "-5311103";
                                    showAlertDialog(activity, errorCode);

                                } else {
                                    callbackKit = callback;
                                    showDeepLink(close, callback);
                                }

                            } else {
                                Log.w(TAG, "rtnCode is invalid.");
                                String errorCode = "-5311103";
                                showAlertDialog(activity, errorCode);
                            }
                        } else {
                            // The fetched values are kept in locals and are not written to the
                            // cache, so isInit stays false and the next intro link fetches again.
                            requestNoticeCount(new HttpAsyncTaskListener() {
                                @Override
                                public void onReceive(Result result, String data) {
                                    if (result.isSuccess()) {
                                        try {
                                            JSONObject jsonRoot = new JSONObject(data);
                                            int totalCount = jsonRoot.optInt("totalCount");
                                            int rtnCode = jsonRoot.optInt("rtnCode", -99);

                                            if (rtnCode == 0 || -1 == rtnCode) {

                                                if (totalCount == 0) {
                                                    Log.w(TAG, "notice count is 0");
                                                    String errorCode = "-5311103";
                                                    showAlertDialog(activity, errorCode);

                                                } else {
                                                    callbackKit = callback;
                                                    showDeepLink(close, callback);
                                                }

                                            } else {
                                                Log.w(TAG, "rtnCode is invalid.");
                                                String errorCode = "-5311103";
                                                showAlertDialog(activity, errorCode);
                                            }

                                        } catch (JSONException e) {
                                            Log.w(TAG, "Json parsing fail");
                                            String errorCode = "-5311004";
                                            showAlertDialog(activity, errorCode);
                                        }

                                    } else {
                                        Log.w(TAG, "Fail to get notice data.");
                                        String errorCode = "-5311102";
                                        showAlertDialog(activity, errorCode);
                                    }
                                }
                            });
                        }
                    } else {
                        // Any location other than INTRO opens without checking the count.
                        callbackKit = callback;
                        showDeepLink(close, callback);
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();

                    Log.w(TAG, "wrong location.");
                    String errorCode = "-5311101";
                    showAlertDialog(activity, errorCode);
                }
                break;
            }
            case "/close": {
                // Resets the in-progress flag and the stored callback whether or not a dialog
                // existed.
                if (noticeDialog != null) {
                    noticeDialog.dismiss();
                }
                isCalledNotice = false;
                callbackKit = null;
                break;
            }
            case "/callback": {
                // savedListener is the wrapper made by showNotice. Its onClosed clears the show
                // state and calls the caller's onClosed. If no wrapper is stored, the link does
                // nothing.
                if (savedListener != null) savedListener.onClosed();
                break;
            }
            default: {
                Log.w(TAG, "undefined path.");
                String errorCode = "-5310102";
                showAlertDialog(activity, errorCode);
                break;
            }
        }
    }

    /**
     * Fires the optional close deep link before requesting the dialog. Later, the dialog's close
     * fires the optional callback link and a reward fires the rewarded link. This path neither
     * reads nor sets isCalledNotice.
     */
    public void showDeepLink(String close, final String callback) {
        if (!TextUtils.isEmpty(close)) {
            Log.d(TAG, "start close deeplink.");
            Uri uriClose = NoticeDeepLinkManager.getCloseUri(close);
            NoticeDeepLinkManager.startDeepLink(uriClose);
        }

        if (configuration == null) { // showNotice(...) @Param configuration이 optional 이므로 아래와 같이 null checking 처리 해야함
            configuration = new NoticeViewConfiguration.Builder().build();
        }

        // This listener goes to requestLastSequence directly and is not stored in savedListener.
        requestLastSequence(configuration, new UIViewListener() {
            @Override
            public void onOpened() {
                Log.d(TAG, "onDeepLink Notice Opened");
            }

            @Override
            public void onClosed() {
                Log.d(TAG, "onDeepLink Notice Closed");

                if (!TextUtils.isEmpty(callback)) {
                    Log.d(TAG, "start callback deeplink.");
                    Uri uriCallback = NoticeDeepLinkManager.getCallbackUri(callback);
                    NoticeDeepLinkManager.startDeepLink(uriCallback);
                }

                // Clears the same state as the close wrapper in showNotice, so another show or
                // deep link can run.
                isCalledNotice = false;
                callbackKit = null;
            }

            @Override
            public void onFailed() {
                Log.d(TAG, "onDeepLink Notice Failed");
            }

            @Override
            public void onRewarded() {
                Log.d(TAG, "onDeepLink Notice Rewarded");
                Uri uri = NoticeDeepLinkManager.getRewardedUri();
                NoticeDeepLinkManager.startDeepLink(uri);
            }
        });
    }

    public String getCallback() {
        return callbackKit;
    }

    public void setIsCalledNotice(boolean isCalledNotice) {
        this.isCalledNotice = isCalledNotice;
    }

    /**
     * Calls equals on the stored value, so NoticeDataManager.getVersion must not return null. A
     * mismatch stores VERSION and returns true, so only the first check after a change reports it.
     */
    boolean isNewVersion(Context context) {
        String oldVersion = NoticeDataManager.getVersion(context);
        final String newVersion = VERSION;

        if (!oldVersion.equals(newVersion)) {
            NoticeDataManager.setVersion(context, newVersion);
            return true;
        }
        return false;
    }

    /**
     * Holds the close wrapper while a dialog request is outstanding, so the /callback deep link
     * can reach it. The wrapper's own onClosed clears it.
     */
    private UIViewListener savedListener;
    /**
     * inQueue is true only when the session queue re-runs a call that was deferred while the
     * session was starting.
     */
    private void showNotice(final int location, final NoticeViewConfiguration configuration, final UIViewListener listener, final boolean inQueue) {
        final SessionImpl sessionImpl = SessionImpl.getInstance();
        final SessionStatus sessionStatus = sessionImpl.getStatus();
        final Activity activity = ActivityManager.getInstance().getActivity();
        // Wraps the caller's listener so that closing the dialog also resets the deep link state
        final UIViewListener uiViewCallbackForDeeplink = new UIViewListener() {
            @Override
            public void onOpened() {
                if (listener != null) {
                    listener.onOpened();
                }
            }

            @Override
            public void onClosed() {
                savedListener = null;
                callbackKit = null;
                isCalledNotice = false;
                if (listener != null) {
                    listener.onClosed();
                }
            }

            @Override
            public void onFailed() {
                if (listener != null) {
                    listener.onFailed();
                }
            }

            @Override
            public void onRewarded() {
                if (listener != null) {
                    listener.onRewarded();
                }
            }
        };

        // If a queued re-run finds the session still before INITIALIZED, it reports failure on the
        // UI thread and releases the flag the original call set.
        if (inQueue && sessionStatus.compare(SessionStatus.INITIALIZED) < 0) {
            Log.e(TAG, "Fail to get zalvovanS constants");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            });
            isCalledNotice = false;
            return;
        }

        // Only direct calls are rejected here. A queued re-run passes because the call that queued
        // it is what set the flag.
        if (!inQueue && isCalledNotice) {
            Log.e(TAG, "Already API called : showNotice");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            });
            return;
        }

        // Set before the session checks so that a second call made while this one waits in the
        // queue is rejected.
        isCalledNotice = true;

        // With NONE, the re-run is queued before initialize() is called, so it is already in the
        // queue however the session later runs its queue. With INITIALIZING, the call only queues.
        if (SessionStatus.NONE == sessionStatus) {
            Log.d(TAG, "session not initialized. waiting...");

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showNotice(location, configuration, listener, true);
                }
            };
            sessionImpl.getQueue().add(runnable);

            sessionImpl.initialize();
            return;
        }

        if (SessionStatus.INITIALIZING == sessionStatus) {
            Log.d(TAG, "session initialing.. waiting...");

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    showNotice(location, configuration, listener, true);
                }
            };

            sessionImpl.getQueue().add(runnable);
            return;
        }

        // Unlike the two failures above, this one calls the listener directly on the current
        // thread.
        String gameToken = SessionImpl.getInstance().getGameToken();
        if (TextUtils.isEmpty(gameToken)) {
            Log.w(TAG, "not authenticated.");
            if (listener != null) {
                listener.onFailed();
            }
            isCalledNotice = false;
            return;
        }

        // The intro location has three gates before any request: the skip counter, the once-a-day
        // marker and the notice count.
        if (location == INTRO) {
            int skipCount = 3;
            String skipCountStr = SessionImpl.getInstance().getUrl("skipCount");
            if (!TextUtils.isEmpty(skipCountStr)) {
                try {
                    skipCount = Integer.parseInt(skipCountStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (skipCount < 0) {
                    skipCount = 3;
                }
            }

            Context context = ActivityManager.getInstance().getApplicationContext();
            long currentSkipCount = NoticeDataManager.getSkipCount(context, SessionImpl.getInstance().getPlayerID());
            // Example with threshold 3: a stored count of 3 is skipped and reported as closed, not
            // failed. A stored count of 4 goes on.
            if (currentSkipCount <= skipCount) {
                Log.i(TAG, "skipped Notice. (" + currentSkipCount + ")");
                if (listener != null) {
                    listener.onClosed();
                }
                isCalledNotice = false;
                return;
            } else {
                // The marker is stored under the notice URL as a yyyyMMdd string. If it equals
                // today in the device's default time zone and locale, the notice is closed without
                // showing. equals is called on the loaded value, so it must not be null.
                final String noticeUrl = sessionImpl.getUrl("noticeUrl");
                String oldDate = NoticeDataManager.loadTransactions(activity.getApplicationContext(), noticeUrl);
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                Date currentTime = new Date();
                String nowDate = format.format(currentTime);

                if (oldDate.equals(nowDate)) {
                    Log.i(TAG, "Not Show Today");
                    if (listener != null) {
                        listener.onClosed();
                    }
                    isCalledNotice = false;
                    return;
                }
            }

            // Uses the cached count when the sign-in or update request has filled it, and fetches
            // otherwise.
            if (isInit) {
                if (rtnCode == 0 || -1 == rtnCode) {
                    if (totalCount == 0) {
                        if (listener != null) {
                            listener.onClosed();
                        }
                        isCalledNotice = false;
                    } else {
                        // Stored before the request so that a /callback deep link arriving while
                        // the dialog is open can close through the wrapper.
                        savedListener = uiViewCallbackForDeeplink;
                        requestLastSequence(configuration, uiViewCallbackForDeeplink);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed();
                    }
                    isCalledNotice = false;
                }
            } else {
                // The fetched values are locals, so the cache stays unset, just as on the
                // deep-link path.
                requestNoticeCount(new HttpAsyncTaskListener() {
                    @Override
                    public void onReceive(Result result, String data) {
                        if (result.isSuccess()) {
                            try {
                                JSONObject jsonRoot = new JSONObject(data);
                                int totalCount = jsonRoot.optInt("totalCount");
                                int rtnCode = jsonRoot.optInt("rtnCode", -99);

                                if (rtnCode == 0 || -1 == rtnCode) {
                                    if (totalCount == 0) {
                                        if (listener != null) {
                                            listener.onClosed();
                                        }
                                        isCalledNotice = false;
                                    } else {
                                        savedListener = uiViewCallbackForDeeplink;
                                        requestLastSequence(configuration, uiViewCallbackForDeeplink);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.onFailed();
                                    }
                                    isCalledNotice = false;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (listener != null) {
                                    listener.onFailed();
                                }
                                isCalledNotice = false;
                            }
                        } else {
                            Log.w(TAG, "Fail to get notice count : " + result.getMessage());
                            if (listener != null) {
                                listener.onFailed();
                            }
                            isCalledNotice = false;
                        }
                    }
                });
            }
        } else {
            // Every location other than INTRO goes straight to the dialog request, with no skip,
            // date or count check.
            savedListener = uiViewCallbackForDeeplink;
            requestLastSequence(configuration, uiViewCallbackForDeeplink);
        }
    }

    /**
     * Adds a newSeqs query made of the service data keys joined by commas, but only when the URL
     * has a host and the key list is non-empty; otherwise the URL is returned unchanged. Example:
     * keys [a, b] turn base into base?newSeqs=a,b.
     */
    private String setNewSequences(String url) {
        if (!TextUtils.isEmpty(url)) {
            String host = Uri.parse(url).getHost();

            if (!TextUtils.isEmpty(host) && serviceDataKeyList != null && serviceDataKeyList.size() != 0) {
                boolean isExistData = false;
                StringBuilder sb = new StringBuilder();
                sb.append(url).append("?newSeqs=");

                for (String key : serviceDataKeyList) {
                    if (isExistData) {
                        sb.append(",");
                    }

                    if (!TextUtils.isEmpty(key)) {
                        sb.append(key);
                        isExistData = true;
                    }
                }

                url = sb.toString();
            }
        }

        return url;
    }

    /**
     * Opens the dialog itself. It builds the list URL as noticeUrl/gameCode/list plus any keys,
     * then posts the work to the main looper so callers on any thread can reach it.
     */
    private void showNotice(NoticeViewConfiguration configuration, UIViewListener listener) {
        final SessionImpl sessionImpl = SessionImpl.getInstance();
        final Activity activity = ActivityManager.getInstance().getActivity();

        final String noticeUrl = sessionImpl.getUrl("noticeUrl");
        final String gameCode = com.zalvovan.Configuration.getGameCode();
        final String url = setNewSequences(noticeUrl + "/" + gameCode + "/list");
        final UIViewListener uiViewListener = listener;
        final NoticeViewConfiguration noticeViewConfiguration = configuration;

        Log.v(TAG, "url :" + url);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                int theme = com.zalvovan.Configuration.UIVIEW_DEFAULT_THEME;
                String gameInfoUrl = sessionImpl.getUrl("gameInfoUrl");
                noticeDialog = new NoticeDialog(activity, theme, url, gameInfoUrl, noticeViewConfiguration, uiViewListener);

                // The promotion-view cookies and the common cookies are set after the dialog
                // object is built and before show() is called.
                Map<String, String> cookies = SessionImpl.getInstance().getCookieForPromotionView();
                CookieHelper.setZalvovanCookies(activity, cookies);
                Map<String, String> commonCookies = SessionImpl.getInstance().getCommonCookies();
                CookieHelper.setZalvovanCookies(activity, commonCookies);

                noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestReadNotification();
                        if (uiViewListener != null) {
                            savedUiViewListener = null;
                            savedNoticeViewConfiguration = null;
                        }
                        noticeDialog = null;
                    }
                });
                noticeDialog.show();
            }
        });
    }

    /**
     * Asks for the notice count using the session's webview URL, the game code and the market. The
     * callback receives the result and the raw response body.
     */
    private void requestNoticeCount(HttpAsyncTaskListener callback) {
        String webviewUrl = SessionImpl.getInstance().getUrl("webviewUrl");
        String gameCode = com.zalvovan.Configuration.getGameCode();
        String market = com.zalvovan.Configuration.getMarket();

        NoticeNetwork.getNoticeCount(webviewUrl, gameCode, market, callback);
    }

    /* Singleton */

    public static Notice getInstance() {
        // The holder class is loaded on first use, so the instance is built once and lazily, with
        // the JVM's class-initialization guarantees.
        return NoticeHolder.instance;
    }

    private static class NoticeHolder {
        static final Notice instance = new Notice();
    }

    /* Transfer */

    private final int LAST_SEQUENCE = 20161219;
    /**
     * Request codes tag outgoing transfer messages so that replies can be matched. LAST_SEQUENCE
     * goes with the service-data-key request and READ_NOTIFICATION with the read report.
     */
    private final int READ_NOTIFICATION = 20161220;
    private final String NOTIFICATION_READ = "notification/read";
    private final String NOTIFICATION_SERVICE_DATA_KEY_DETAILS = "notification/serviceDataKey/details";
    private final String SERVICE_DATA_KEYS = "serviceDataKeys";
    /**
     * Set by the key-details reply. It is used for the dialog URL and the read report, and set to
     * null after a successful read report.
     */
    private ArrayList<String> serviceDataKeyList;
    /**
     * Written by requestLastSequence so the asynchronous key reply can open the dialog with the
     * right settings. Both are cleared when the dialog is dismissed.
     */
    private NoticeViewConfiguration savedNoticeViewConfiguration;
    private UIViewListener savedUiViewListener;
    private String KIT_NAME = "notice";

    @Override
    public String getKitName() {
        return KIT_NAME;
    }

    @Override
    public void onReceived(TransferMessage message) {
        Log.v(TAG, "onReceived : " + message);
        if (message == null) {
            Log.e(TAG, "message is null");
            return;
        }

        String sender = message.sender;
        if (TextUtils.isEmpty(sender)) {
            Log.e(TAG, "sender is null or empty");
            return;
        }

        String receiver = message.receiver;
        if (TextUtils.isEmpty(receiver)) {
            Log.e(TAG, "receiver is null or empty");
            return;
        }

        if (!receiver.equalsIgnoreCase(KIT_NAME)) {
            Log.e(TAG, "receiver is not " + KIT_NAME);
            return;
        }

        String action = message.action;
        if (TextUtils.isEmpty(action)) {
            Log.e(TAG, "action is null or empty");
            return;
        }

        // The key-details reply can open the dialog, and the read reply only updates the key list.
        switch (action) {
            case NOTIFICATION_SERVICE_DATA_KEY_DETAILS:
                Log.v(TAG, NOTIFICATION_SERVICE_DATA_KEY_DETAILS);
                parseNotificationServiceDataKeyDetails(message);
                break;
            case NOTIFICATION_READ:
                Log.v(TAG, NOTIFICATION_READ);
                parseNewNotificationRead(message);
                break;
            default:
                Log.e(TAG, "not impl");
                break;
        }
    }

    private void parseNotificationServiceDataKeyDetails(TransferMessage message) {
        if (message == null) {
            Log.e(TAG, "message is null");
            return;
        }

        int requestCode = message.requestCode;
        // A reply with any other request code is ignored and no dialog opens.
        if (LAST_SEQUENCE != requestCode) {
            Log.e(TAG, "requestCode not match");
            return;
        }

        int result = message.resultCode;
        if (result != 0) {
            Log.e(TAG, "result is not success " + result);
            // Opens the dialog with serviceDataKeyList as earlier replies left it. After a
            // successful read report that list is null.
            showNotice(savedNoticeViewConfiguration, savedUiViewListener);
            return;
        }

        Bundle extraData = message.resultData;
        if (extraData == null) {
            Log.e(TAG, "extraData is null");
            return;
        }

        // Bundle.getStringArrayList returns null when the key is missing, and setNewSequences then
        // leaves the URL unchanged.
        serviceDataKeyList = extraData.getStringArrayList(SERVICE_DATA_KEYS);
        Log.d(TAG, "serviceDataKeyList : " + serviceDataKeyList);

        // Opens the dialog with the configuration and listener saved by requestLastSequence. This
        // is the only place the dialog opens after a delivered request. A non-zero result opens it
        // without keys, and a reply that fails any other check above returns without opening it.
        showNotice(savedNoticeViewConfiguration, savedUiViewListener);
    }

    /**
     * A successful read reply clears the key list, so the next dialog URL has no newSeqs and the
     * next dismissal sends no report.
     */
    private void parseNewNotificationRead(TransferMessage message) {
        if (message == null) {
            Log.e(TAG, "message is null");
            return;
        }

        int requestCode = message.requestCode;
        if (READ_NOTIFICATION != requestCode) {
            Log.e(TAG, "requestCode not match");
            return;
        }

        int result = message.resultCode;
        if (result != 0) {
            Log.e(TAG, "result is not success " + result);
            return;
        }

        // Only a matching request code with a zero result clears the keys. Other replies leave
        // them for the next dismissal.
        serviceDataKeyList = null;
        Log.d(TAG, "success read");
    }

    /**
     * Saves the configuration and listener for the reply, then sends the key request. Result 0
     * means the dialog waits for the reply. Results 1 to 3 log a warning and fall through to the
     * default branch, which opens the dialog at once, as every other non-zero result does.
     * Example: a result of 2 logs the warning and then calls showNotice(configuration, listener)
     * directly.
     */
    private void requestLastSequence(NoticeViewConfiguration configuration, UIViewListener listener) {
        savedNoticeViewConfiguration = configuration;
        savedUiViewListener = listener;

        TransferMessage message = new TransferMessage();
        message.sender = KIT_NAME;
        message.receiver = "notification";
        message.action = NOTIFICATION_SERVICE_DATA_KEY_DETAILS;
        message.requestCode = LAST_SEQUENCE;

        Bundle requestParams = new Bundle();
        requestParams.putString("serviceCode", KIT_NAME);
        message.requestParams = requestParams;

        int result = Transfer.send(message);

        switch (result) {
            case 0:
                break;
            case 1:
            case 2:
            case 3:
                Log.w(TAG, "notificationKit not exist");
            default:
                showNotice(configuration, listener);
                break;
        }
    }

    /**
     * A read report is sent only when keys were received. The result of Transfer.send is not
     * checked, and the keys are cleared only when a successful reply arrives.
     */
    private void requestReadNotification() {
        if (serviceDataKeyList == null || serviceDataKeyList.size() == 0) {
            Log.v(TAG, "serviceDataKeyList is null or empty");
            return;
        }

        TransferMessage message = new TransferMessage();
        message.sender = KIT_NAME;
        message.receiver = "notification";
        message.action = NOTIFICATION_READ;
        message.requestCode = READ_NOTIFICATION;

        Bundle requestParams = new Bundle();
        requestParams.putString("serviceCode", KIT_NAME);
        requestParams.putStringArrayList(SERVICE_DATA_KEYS, serviceDataKeyList);
        message.requestParams = requestParams;

        Transfer.send(message);
    }
}
