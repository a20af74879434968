/*
 * Shows an in-game request for a store review, reached either through `show` from the `UIView`
 * host or through a deep link to `/show`. Both paths run the same steps. First they check the
 * INTERNET permission, the session token and the review URLs. Then they ask the server for review
 * settings through `GameReviewNetwork.requestGoodReview`, and screen the answer by market URL, the
 * open flag, the saved per-player status and a show-every-N counter. Last, they fetch a background
 * bitmap and post `AskReviewDialog` on the main thread. The instance is a shared singleton whose
 * fields carry state between calls. `listener` holds the active callbacks, which
 * `onActivityResult` uses to report a reward or an error through follow-up dialogs. `pinId`,
 * `reviewInfo` and the URLs are overwritten on every attempt.
 */
package com.zalvovan.uiview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.gamereview.AskReviewDialog;
import com.zalvovan.uiview.gamereview.ErrorReviewDialog;
import com.zalvovan.uiview.gamereview.GameReviewDataManager;
import com.zalvovan.uiview.gamereview.GameReviewDeepLinkManager;
import com.zalvovan.uiview.gamereview.GameReviewLog;
import com.zalvovan.uiview.gamereview.GameReviewNetwork;
import com.zalvovan.uiview.gamereview.ReviewDialog;
import com.zalvovan.uiview.gamereview.RewardReviewDialog;
import com.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single plug-in object serving both lifecycle and deep-link callbacks. Every entry point shares
 * the same mutable fields, so a new show attempt replaces the review data and listeners of the one
 * before it.
 */
public class GameReview implements IUIView, IDeepLink {
    /**
     * Location id assigned by `setLocation`. `/show` deep links must carry exactly this value in
     * their `location` query parameter. Until `setLocation` runs it stays at the int default of 0.
     */
    public static int GAME_REVIEW;
    public static final String VERSION = "1.4.1.4002.6";
    /**
     * Only activity results with this request code are handled in `onActivityResult`. All other
     * codes are ignored.
     */
    public static final int GAME_REVIEW_REQUEST_CODE = 40407;
    private static final String TAG = GameReview.class.getName();

    /**
     * Player ID copied from the session by `initializeRewardReview`. Saved review status and
     * counts are keyed by it together with `reviewInfo.version`, so it must be set before those
     * lookups.
     */
    private String pinId;

    /**
     * Both URLs are re-read from the session on every show attempt. Either being null aborts the
     * attempt before any request is made.
     */
    private String reviewInfoUrl;
    private String reviewUrl;

    /**
     * Latest server answer. The reward dialog and its dismiss handler read this field when they
     * run, not a copy, so a newer attempt changes what they see.
     */
    private ReviewInformation reviewInfo;

    private GameReviewViewConfiguration configuration;
    private AskReviewDialog askReviewDialog;
    private RewardReviewDialog rewardReviewDialog;
    private ErrorReviewDialog errorDialog;

    /**
     * Set only from outside through `setReviewDialog`. Lifecycle forwarding and `/close` act on
     * it, while `close()` leaves it alone.
     */
    private ReviewDialog reviewDialog;

    /**
     * Holder idiom: `instance` is created when `GameReviewHolder` is first loaded, which happens
     * on the first `getInstance` call. JVM class initialisation makes that creation happen exactly
     * once.
     */
    private static class GameReviewHolder {
        static final GameReview instance = new GameReview();
    }

    public static GameReview getInstance() {
        return GameReviewHolder.instance;
    }

    /**
     * May be null. Every use below checks for null first.
     */
    public void setReviewDialog(ReviewDialog reviewDialog) {
        this.reviewDialog = reviewDialog;
    }

    /**
     * @hide
     */
    @Override
    public void setLocation(int lower, int upper) {
        // Only `lower` is kept. `upper` is ignored, so a later call simply replaces the location
        // id.
        GAME_REVIEW = lower;
    }

    /**
     * @hide
     */
    @Override
    public void show(int location, UIView.UIViewListener uiViewListener) {
        // With no view configuration set, a default one is built and stored in the field, so later
        // shows reuse it.
        if (configuration == null) {
            configuration = new GameReviewViewConfiguration.Builder().build();
        }

        // The activity may be null here. `showReview` reports that case to the listener through
        // `onFailed`.
        Activity activity = ActivityManager.getInstance().getActivity();
        showReview(activity, configuration, uiViewListener);
    }

    /**
     * @hide
     */
    @Override
    public void close() {
        // Dismisses the three dialogs this class creates. The external `reviewDialog` and
        // `listener` stay as they are, unlike in `onDestroy`.
        if (askReviewDialog != null) {
            askReviewDialog.dismiss();
        }
        if (rewardReviewDialog != null) {
            rewardReviewDialog.dismiss();
        }

        if (errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    /**
     * @hide
     */
    @Override
    public void onResume() {
        // Lifecycle events reach `reviewDialog` only while it is on screen.
        if (reviewDialog != null) {
            if (reviewDialog.isShowing()) {
                reviewDialog.onResume();
            }
        }
    }

    /**
     * @hide
     */
    @Override
    public void onPause() {
        if (reviewDialog != null) {
            if (reviewDialog.isShowing()) {
                reviewDialog.onPause();
            }
        }
    }

    /**
     * @hide
     */
    @Override
    public void onStop() {
    }

    /**
     * @hide
     */
    @Override
    public void onDestroy() {
        // Tears everything down, including the external `reviewDialog`. Clearing `listener` means
        // a result or dialog dismissal arriving later reports to nobody.
        if (askReviewDialog != null) {
            askReviewDialog.dismiss();
        }
        if (rewardReviewDialog != null) {
            rewardReviewDialog.dismiss();
        }

        if (errorDialog != null) {
            errorDialog.dismiss();
        }

        if (reviewDialog != null) {
            reviewDialog.dismiss();
        }

        // Dialog dismiss handlers set `listener` to null as well, so it may already be null here.
        listener = null;
    }

    /**
     * @hide
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (reviewDialog != null) {
            if (reviewDialog.isShowing()) {
                reviewDialog.onConfigurationChanged();
            }
        }
    }

    /**
     * @hide
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * @hide
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // `RESULT_CANCELED` is treated as the return from the review screen and leads to the
        // reward path. Any other result code leads to the error dialog.
        if (requestCode == GAME_REVIEW_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.i(TAG, "Comeback : review popup");
                // `askReviewDialog` is set to null by its own dismiss handler, so this finds it
                // only if it is still open.
                if (askReviewDialog != null && askReviewDialog.isShowing()) {
                    askReviewDialog.dismiss();
                }
                // The reward dialog is only posted to the main thread here. `onRewarded` below
                // therefore fires before that dialog appears, and the dialog's dismiss later sends
                // `onClosed` and clears `listener`.
                showRewardReviewDialog();

                if (listener != null) {
                    listener.onRewarded();
                }
            } else {
                // On dismiss the error dialog sends `onClosed` to `listener` and clears it. It
                // also logs a reward failure.
                showErrorDialog();
            }
        }
    }

    /**
     * @hide
     */
    @Override
    public void onCreatedSession() {
        // `isNewVersion` saves the current `VERSION` as a side effect, so this log is sent once
        // per change of stored version, not once per session.
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            GameReviewLog.sendNewVersion("GameReview", GameReview.VERSION, ConfigurationImpl.getInstance().getGameCode());
        }
    }

    /**
     * @hide
     */
    @Override
    public void onInitializedSession() {

    }

    /**
     * @hide
     */
    @Override
    public void onSignedSession() {

    }

    /**
     * @hide
     */
    @Override
    public void onUpdatedSession(int actionCode) {

    }

    /**
     * Failure report used by the deep-link path, which has no listener to call. It shows a generic
     * message with the given code appended in brackets.
     */
    private void showAlertDialog(Activity activity, String errorCode) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String message = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_game_guide_unexpected_error"));
            String confirm = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_game_guide_confirm"));
            // Example: a null uri produces the looked-up message followed by ` [-5610100]`.
            builder.setMessage(message + " [" + errorCode + "]");
            // A null click listener means the confirm button simply closes the alert.
            builder.setPositiveButton(confirm, null);
            builder.create().show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * @hide
     */
    @Override
    public void onDeepLink(Uri uri) {
        // Routes on the URI path: `/show`, `/close` and `/callback`. Any other path, a null uri or
        // an empty path shows an alert with its own code. Without a current activity it returns
        // silently, because the alerts need one.
        Log.d(TAG, "onDeepLink: " + uri);
        Activity activity = ActivityManager.getInstance().getActivity();

        if (activity == null) {
            Log.w(TAG, "activity is null");
            return;
        }

        if (uri == null) {
            Log.w(TAG, "onDeepLink: uri is null");
            showAlertDialog(activity, "-5610100");
            return;
        }

        // `TextUtils.isEmpty` covers both a null path and an empty one.
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            Log.w(TAG, "path is null or empty.");
            showAlertDialog(activity, "-5610101");
            return;
        }

        // Switch on a String compares with `equals`, so the paths are case-sensitive and must
        // match exactly, including the leading slash.
        switch (path) {
            case "/show": {
                String locationParam = uri.getQueryParameter("location");
                final String callback = uri.getQueryParameter("callback");
                final String close = uri.getQueryParameter("close");
                Log.d(TAG, "/show location: " + locationParam + ", callback: " + callback + ", close: " + close);

                try {
                    // `Integer.parseInt` throws `NumberFormatException` for a null or non-numeric
                    // parameter. That is caught at the end of this case and shows the same code as
                    // an unknown location.
                    int location = Integer.parseInt(locationParam);

                    // Example: after `setLocation(5, …)`, `location=5` continues and `location=6`
                    // is rejected.
                    if (location != GAME_REVIEW) {
                        Log.w(TAG, "not defined location.");
                        showAlertDialog(activity, "-5611101");
                        return;
                    }

                    // Also loads `pinId`. Every status and count lookup below depends on it.
                    boolean isCheckPass = initializeRewardReview(activity.getApplicationContext());
                    if (!isCheckPass) {
                        Log.w(TAG, "invalid configuration.");
                        showAlertDialog(activity, "-5611102");
                        return;
                    }

                    SessionImpl session = SessionImpl.getInstance();
                    final String playerId = session.getPlayerID();
                    String accessToken = session.getGameToken();
                    // This path rejects both null and empty tokens. `showReview` stops only on a
                    // null token.
                    if (TextUtils.isEmpty(accessToken)) {
                        Log.w(TAG, "not authenticated.");
                        showAlertDialog(activity, "-5610001");
                        return;
                    }

                    reviewInfoUrl = session.getUrl("reviewInfoUrl");
                    reviewUrl = session.getUrl("reviewUrl");

                    if (reviewInfoUrl == null || reviewUrl == null) {
                        Log.w(TAG, "reviewInfoUrl / reviewUrl is null or empty.");
                        showAlertDialog(activity, "-5611002");
                        return;
                    }

                    // Runs when the review-info request finishes. It repeats the checks in
                    // `showReview`, but each failure shows an alert code instead of calling
                    // `onFailed`.
                    HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
                        @Override
                        public void onReceive(com.zalvovan.Result result, String s) {
                            if (result.isSuccess()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    // A missing `errorCode` defaults to -1, so only an explicit 0
                                    // counts as success.
                                    int errorCode = jsonObject.optInt("errorCode", -1);
                                    String errorMessage = jsonObject.optString("errorMessage", "");

                                    if (errorCode == 0) {
                                        reviewInfo = new ReviewInformation(jsonObject);

                                        String market = com.zalvovan.Configuration.getMarket();
                                        if (market.equalsIgnoreCase("googleplay") || market.equalsIgnoreCase("google")) {
                                            String packageName = reviewInfo.marketUrl.replace("market://details?id=", "");
                                            if (TextUtils.isEmpty(packageName)) {
                                                Log.e(TAG, "Market url not supported" + reviewInfo.marketUrl + "\nPlease check your game config");
                                                Log.w(TAG, "invalid reviewInfo configuration.");
                                                showAlertDialog(activity, "-5611104");
                                                return;
                                            }
                                        }

                                        // Checked for every market, so an empty or unusable URL
                                        // for another store also stops here.
                                        boolean isAvailable = Utils.isAvailableIntent(activity.getApplicationContext(), reviewInfo.marketUrl);
                                        if (!isAvailable) {
                                            Log.e(TAG, "Market url not supported : " + reviewInfo.marketUrl + "\nPlease check your game config");
                                            Log.w(TAG, "invalid reviewInfo configuration.");
                                            showAlertDialog(activity, "-5611104");
                                            return;
                                        }

                                        // `accessCount` defaults to 0 when absent. That makes the
                                        // counter test below always pass.
                                        int accessCount = jsonObject.optInt("accessCount", 0);
                                        boolean isOpen = jsonObject.optBoolean("open", false);

                                        // A missing `open` flag counts as closed.
                                        if (!isOpen) {
                                            Log.w(TAG, "Not Opend : Please check your game config");
                                            Log.w(TAG, "invalid reviewInfo configuration.");
                                            showAlertDialog(activity, "-5611104");
                                            return;
                                        }
                                        // 저장된 리뷰 상태 확인 (2: 다시 보지 않음, 3: 보상 완료)
                                        int reviewStatus = GameReviewDataManager.loadReviewStatus(activity.getApplicationContext(), pinId, reviewInfo.version);
                                        // Status 3 is the value `showRewardReviewDialog` saves
                                        // when its dialog is dismissed. A rewarded player
                                        // therefore never sees the request again for the same
                                        // review version.
                                        if (reviewStatus == 2) {
                                            Log.d(TAG, "User clicked \"Do not show review\"");
                                            showAlertDialog(activity, "-5611105");
                                            return;
                                        } else if (reviewStatus == 3) {
                                            Log.d(TAG, "User already rewarded");
                                            showAlertDialog(activity, "-5611106");
                                            return;
                                        }

                                        // 오픈 횟수가 accessCount 주기에 맞을 때만 팝업 표시
                                        final int askReviewOpenCount = GameReviewDataManager.loadReviewCount(activity.getApplicationContext(), pinId, reviewInfo.version);

                                        // Show-every-N rule, with N = `accessCount`. The
                                        // `accessCount < 1` test comes before the modulo, so no
                                        // division by zero happens. Example with N = 3: count 0
                                        // shows and `showReviewDialog` saves 1. Counts 1 and 2
                                        // skip and each save count + 1. Count 3 shows and saves 4.
                                        // Shows therefore fall on every third attempt.
                                        if (askReviewOpenCount == 0 || accessCount < 1 || askReviewOpenCount % accessCount == 0) {
                                            // needToOpenPopup
                                        } else {
                                            // Skipped attempts still move the count forward.
                                            // Without this write the modulo test would never reach
                                            // a multiple of N again.
                                            GameReviewDataManager.saveReviewCount(activity.getApplicationContext(), pinId, reviewInfo.version, askReviewOpenCount + 1);
                                            Log.d(TAG, "Server Access Count : " + accessCount + " review open Count : " + askReviewOpenCount);
                                            Log.w(TAG, "Skipped because of access count");
                                            showAlertDialog(activity, "-5611107");
                                            return;
                                        }

                                        // Whatever the download outcome, the dialog is still
                                        // shown. `errorCode` is ignored and the bitmap is stored
                                        // even if null.
                                        GameReviewNetwork.getBitmap(activity.getApplicationContext(), reviewInfo.bgImgUrl, new GameReviewNetwork.GetBitmapListener() {
                                            @Override
                                            public void onGet(int errorCode, Bitmap bitmap) {
                                                reviewInfo.bgImgBitmap = bitmap;

                                                // Exposed through `getCallback` while the dialog is
                                                // up. It is cleared by this listener's `onClosed`
                                                // and by `/close`.
                                                callbackKit = callback;

                                                // The `close` deep link starts before the dialog is
                                                // posted to the main thread, so it runs ahead of the
                                                // dialog opening.
                                                if (!TextUtils.isEmpty(close)) {
                                                    Log.d(TAG, "start close deeplink.");
                                                    GameReviewDeepLinkManager.startDeepLink(GameReviewDeepLinkManager.getCloseUri(close));
                                                }

                                                if (configuration == null) {
                                                    configuration = new GameReviewViewConfiguration.Builder().build();
                                                }
                                                // Unlike `showReview`, this path leaves
                                                // `savedListener` unset. A later `/callback` deep
                                                // link therefore reaches only a listener set earlier
                                                // through `showReview`.
                                                showReviewDialog(activity, askReviewOpenCount, configuration, new UIView.UIViewListener() {
                                                    @Override
                                                    public void onOpened() {
                                                        Log.d(TAG, "onDeepLink GameGuide Opened");
                                                    }

                                                    @Override
                                                    public void onClosed() {
                                                        Log.d(TAG, "onDeepLink GameGuide Closed");
                                                        // The `callback` deep link is sent only when the
                                                        // dialog closes, never on failure or reward.
                                                        if (!TextUtils.isEmpty(callback)) {
                                                            Log.d(TAG, "start callback deeplink.");
                                                            GameReviewDeepLinkManager.startDeepLink(GameReviewDeepLinkManager.getCallbackUri(callback));
                                                        }
                                                        callbackKit = null;
                                                    }

                                                    @Override
                                                    public void onFailed() {
                                                        Log.d(TAG, "onDeepLink GameGuide Failed");
                                                    }

                                                    // Reached from `onActivityResult` through
                                                    // `listener`, just before the reward dialog appears.
                                                    @Override
                                                    public void onRewarded() {
                                                        Log.d(TAG, "onDeepLink GameGuide Rewarded");
                                                        Uri uri = GameReviewDeepLinkManager.getRewardedUri();
                                                        GameReviewDeepLinkManager.startDeepLink(uri);
                                                    }
                                                });
                                            }
                                        });

                                    } else {
                                        // Any non-zero server `errorCode` ends up here.
                                        // `errorMessage` is read but not shown.
                                        Log.w(TAG, "Fail to get reviewInfo data");
                                        showAlertDialog(activity, "-5611103");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.w(TAG, "Fail to get reviewInfo data");
                                    showAlertDialog(activity, "-5611103");
                                }
                            } else {
                                Log.w(TAG, "Fail to get reviewInfo data");
                                showAlertDialog(activity, "-5611103");
                            }
                        }
                    };

                    // Fire-and-forget request. Everything after this point happens in
                    // `httpAsyncTaskListener`.
                    GameReviewNetwork.requestGoodReview(reviewInfoUrl, playerId, accessToken, GameReview.VERSION, httpAsyncTaskListener);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    Log.w(TAG, "wrong location.");
                    showAlertDialog(activity, "-5611101");
                    return;
                }
            }
            break;
            // Closes only the external `reviewDialog`, not `askReviewDialog`, and clears the
            // pending callback value.
            case "/close":
                if (reviewDialog != null) {
                    reviewDialog.dismiss();
                }
                this.callbackKit = null;
                break;
            // Lets a deep link close a review opened through `show`. The `inner_listener` saved
            // there clears itself and `callbackKit`, then forwards `onClosed`.
            case "/callback":
                if (savedListener != null) {
                    savedListener.onClosed();
                }
                break;
            default:
                Log.w(TAG, "undefined path.");
                showAlertDialog(activity, "-5610102");
                break;
        }
    }

    /**
     * Private so that `getInstance` is the only way to get an instance. The constructor runs once,
     * inside the holder, and logs the plug-in version.
     */
    private GameReview() {
        android.util.Log.i(TAG, "[Plug-in Version] GameReview : " + GameReview.VERSION);
    }

    /**
     * Static setter that writes into the singleton. It takes effect on the next show, whichever
     * path starts it.
     */
    public static void setViewConfiguration(GameReviewViewConfiguration configuration) {
        Log.APICalled("void GameReview.setViewConfiguration()",
                "Parameters" + "\nconfiguration : " + configuration);

        Log.d(TAG, "Parameters" + "\nconfiguration : " + configuration);

        GameReview.getInstance().configuration = configuration;
    }

    /**
     * Returns true only when the stored version differs from `VERSION`, and in that case stores
     * `VERSION`. Example: stored "1.4.1.4002.5" returns true once, then false on every later call.
     */
    boolean isNewVersion(Context applicationContext) {
        boolean bIsNewVersion = false;

        String sVersion = GameReviewDataManager.getVersion(applicationContext);
        if (sVersion.equals(GameReview.VERSION)) {
            return bIsNewVersion;
        }

        bIsNewVersion = true;

        // Saving before returning is what keeps the new-version report from repeating.
        GameReviewDataManager.setVersion(applicationContext, GameReview.VERSION);

        return bIsNewVersion;
    }

    /**
     * Callbacks for the dialog currently open, set in `showReviewDialog`. `onActivityResult` uses
     * them for `onRewarded`, and the reward and error dialogs call `onClosed` on them and then
     * clear the field.
     */
    private UIView.UIViewListener listener;
    /**
     * Set only in `showReview`, so the `/callback` deep link can close that session from outside.
     */
    private UIView.UIViewListener savedListener;
    /**
     * Callback value of the most recent `/show` deep link, or null when no deep-link dialog is
     * open.
     */
    private String callbackKit;

    public String getCallback() {
        return callbackKit;
    }

    /**
     * Host-driven show. Every failure is reported through `uiViewListener.onFailed`, and a null
     * listener is allowed throughout.
     */
    private void showReview(final Activity activity, final GameReviewViewConfiguration configuration, final UIView.UIViewListener uiViewListener) {
        if (activity == null) {
            Log.e(TAG, "Show review failed - Activity is null");

            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }

            return;
        }

        // Both fails the attempt when the INTERNET permission is missing and loads `pinId` for the
        // per-player lookups.
        boolean isCheckPass = initializeRewardReview(activity.getApplicationContext());
        if (!isCheckPass) {
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        SessionImpl session = SessionImpl.getInstance();
        reviewInfoUrl = session.getUrl("reviewInfoUrl");
        reviewUrl = session.getUrl("reviewUrl");

        if (reviewInfoUrl == null || reviewUrl == null) {
            Log.e(TAG, "GMC2 not contains review_info_url or review_url");

            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }

            return;
        }

        String playerId = session.getPlayerID();
        String accessToken = session.getGameToken();
        // Only a null token stops here; an empty one goes on to the request.
        if (accessToken == null) {
            Log.e(TAG, "gameToken is null");
            Log.w(TAG, "not authenticated.");
            if (uiViewListener != null) {
                uiViewListener.onFailed();
            }
            return;
        }

        //---------------------------------------------------
        // 유저 accesstoken 으로 request 정보 얻기

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(com.zalvovan.Result result, String s) {
                // Both the saved-data calls and the bitmap fetch use the application context taken
                // from the activity captured at call time.
                Context context = activity.getApplicationContext();
                if (result.isSuccess()) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(s);

                        int errorCode = jsonObject.optInt("errorCode", -1);
                        String errorMessage = jsonObject.optString("errorMessage", "");

                        // Same success test as the deep-link path: only an explicit `errorCode` of
                        // 0 goes on.
                        if (errorCode == 0) {
                            reviewInfo = new ReviewInformation(jsonObject);

                            String market = com.zalvovan.Configuration.getMarket();
                            if (market.equalsIgnoreCase("googleplay") || market.equalsIgnoreCase("google")) {
                                String packageName = reviewInfo.marketUrl.replace("market://details?id=", "");
                                if (TextUtils.isEmpty(packageName)) {
                                    Log.e(TAG, "Market url not supported : " + reviewInfo.marketUrl + "\nPlease check your game config");

                                    if (uiViewListener != null) {
                                        uiViewListener.onFailed();
                                    }
                                    return;
                                }
                            }

                            boolean isAvailable = Utils.isAvailableIntent(context, reviewInfo.marketUrl);
                            if (!isAvailable) {
                                Log.e(TAG, "Market url not supported : " + reviewInfo.marketUrl + "\nPlease check your game config");

                                if (uiViewListener != null) {
                                    uiViewListener.onFailed();
                                }
                                return;
                            }

                            // An absent `accessCount` is 0, which means show on every attempt.
                            int accessCount = jsonObject.optInt("accessCount", 0);
                            boolean isOpen = jsonObject.optBoolean("open", false);

                            if (!isOpen) {
                                Log.w(TAG, "Not Opend : Please check your game config");

                                if (uiViewListener != null) {
                                    uiViewListener.onFailed();
                                }
                                return;
                            }
                            // 저장된 리뷰 상태 확인 (2: 다시 보지 않음, 3: 보상 완료)
                            int reviewStatus = GameReviewDataManager.loadReviewStatus(context, pinId, reviewInfo.version);
                            // Status 2 and 3 both end the attempt with `onFailed`. The caller
                            // cannot tell them apart from other failures.
                            if (reviewStatus == 2) {
                                Log.d(TAG, "User clicked \"Do not show review\"");

                                if (uiViewListener != null) {
                                    uiViewListener.onFailed();
                                }
                                return;
                            } else if (reviewStatus == 3) {
                                Log.d(TAG, "User already rewarded");

                                if (uiViewListener != null) {
                                    uiViewListener.onFailed();
                                }
                                return;
                            }

                            // 오픈 횟수가 accessCount 주기에 맞을 때만 팝업 표시
                            final int askReviewOpenCount = GameReviewDataManager.loadReviewCount(context, pinId, reviewInfo.version);

                            // Same every-N rule as the deep-link path. Counts that are 0 or
                            // multiples of `accessCount`, and any `accessCount` below 1, go on to
                            // the dialog.
                            if (askReviewOpenCount == 0 || accessCount < 1 || askReviewOpenCount % accessCount == 0) {
                                // needToOpenPopup
                            } else {
                                // The counter advances even when the dialog is skipped, so the
                                // next multiple of N will be reached.
                                GameReviewDataManager.saveReviewCount(context, pinId, reviewInfo.version, askReviewOpenCount + 1);
                                Log.d(TAG, "Server Access Count : " + accessCount + " review open Count : " + askReviewOpenCount);

                                if (uiViewListener != null) {
                                    uiViewListener.onFailed();
                                }
                                return;
                            }

                            // The dialog is shown whether or not the image loaded. `bgImgBitmap`
                            // may be null.
                            GameReviewNetwork.getBitmap(activity.getApplicationContext(), reviewInfo.bgImgUrl, new GameReviewNetwork.GetBitmapListener() {
                                @Override
                                public void onGet(int errorCode, Bitmap bitmap) {
                                    reviewInfo.bgImgBitmap = bitmap;

                                    // Wraps the caller's listener so that closing also clears
                                    // `savedListener` and `callbackKit` before forwarding.
                                    UIView.UIViewListener inner_listener = new UIView.UIViewListener() {
                                        @Override
                                        public void onOpened() {
                                            if (uiViewListener != null) {
                                                uiViewListener.onOpened();
                                            }
                                        }

                                        @Override
                                        public void onClosed() {
                                            // Clearing these before forwarding means a later
                                            // `/callback` deep link finds no listener and cannot
                                            // close the dialog twice.
                                            savedListener = null;
                                            callbackKit = null;
                                            if (uiViewListener != null) {
                                                uiViewListener.onClosed();
                                            }
                                        }

                                        @Override
                                        public void onFailed() {
                                            if (uiViewListener != null) {
                                                uiViewListener.onFailed();
                                            }
                                        }

                                        @Override
                                        public void onRewarded() {
                                            if (uiViewListener != null) {
                                                uiViewListener.onRewarded();
                                            }
                                        }
                                    };

                                    // Stored before the dialog is posted, so `/callback` can reach
                                    // this session as soon as the request succeeds.
                                    savedListener = inner_listener;

                                    showReviewDialog(activity, askReviewOpenCount, configuration, inner_listener);
                                }
                            });

                        } else {
                            Log.e(TAG, "CustomerSupport error code : " + errorCode + ", server error message : " + errorMessage);

                            if (uiViewListener != null) {
                                uiViewListener.onFailed();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        if (uiViewListener != null) {
                            uiViewListener.onFailed();
                        }
                    }
                } else {
                    if (uiViewListener != null) {
                        uiViewListener.onFailed();
                    }
                }
            }
        };

        // Returns at once. The result arrives in `httpAsyncTaskListener`, which reads
        // `reviewInfoUrl` and the other fields at that later time.
        GameReviewNetwork.requestGoodReview(reviewInfoUrl, playerId, accessToken, GameReview.VERSION, httpAsyncTaskListener);
    }
    
	/**
	 * Precondition for both show paths. It returns false only when the INTERNET permission is
	 * missing, and on success sets `pinId` from the session player ID.
	 */
	private boolean initializeRewardReview(Context context) {
		
		boolean hasInternetPermission = Utils.checkPermission(context, Manifest.permission.INTERNET);
		if(!hasInternetPermission) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("Permission Denied\n");
			buffer.append("Please Check AndroidManifest\n");
			buffer.append("<uses-permission android:name=\""+ Manifest.permission.INTERNET +"\"/>\n");
			Log.e(TAG, buffer.toString());
			return false;
		}
		SessionImpl session = SessionImpl.getInstance();
		// A null player ID is not rejected here. It is passed on as `pinId` to the data-manager
		// lookups.
		pinId = session.getPlayerID();
		

        return true;
	}

    /**
     * Inner (non-static) class that holds the parsed server settings. Text fields default to ""
     * and `version` to 0 when absent. `bgImgBitmap` is not part of the JSON and is filled in after
     * the image fetch.
     */
    public class ReviewInformation {
        public String title;
        public String description;
        public String buttonMarket;
        public String buttonOpinion;
        public String buttonLater1;
        public String buttonLater2;
        public String rewardTitle;
        public String rewardDesc;
        public String buttonClose;
        public String marketUrl;
        public String bgImgUrl;
        public long version;
        public String locale;

        public Bitmap bgImgBitmap;

        public ReviewInformation(JSONObject json) {
            title = json.optString("title", "");
            description = json.optString("description", "");
            buttonMarket = json.optString("buttonMarket", "");
            buttonOpinion = json.optString("buttonOpinion", "");
            buttonLater1 = json.optString("buttonLater1", "");
            buttonLater2 = json.optString("buttonLater2", "");
            rewardTitle = json.optString("rewardTitle", "");
            rewardDesc = json.optString("rewardDesc", "");
            buttonClose = json.optString("buttonClose", "");

            // A missing or non-object `marketUrl` is replaced by an empty object, so
            // `getMarketUrl` always gets a non-null argument.
            JSONObject urlJson = json.optJSONObject("marketUrl");
            if (urlJson == null) {
                urlJson = new JSONObject();
            }
            marketUrl = getMarketUrl(urlJson);

            bgImgUrl = json.optString("bgImgUrl", "");
            // `version` is part of the key for the saved status and counts. A new version starts a
            // player's count and status over.
            version = json.optLong("version", 0);
            locale = json.optString("locale", "");
        }

        private String getMarketUrl(JSONObject urlJson) {
            String fullUrl = "";
            String market = com.zalvovan.Configuration.getMarket();
            if (!TextUtils.isEmpty(market)) {
                if (market.equalsIgnoreCase("googleplay") || market.equalsIgnoreCase("google")) {
                    fullUrl = urlJson.optString("googlePackage");
                    // The prefix check keeps a value that already holds the full market URL from
                    // being prefixed a second time.
                    if (!fullUrl.contains("market://details?id=")) {
                        fullUrl = "market://details?id=" + fullUrl;
                    }
                } else if (market.equalsIgnoreCase("onestore") || market.equalsIgnoreCase("tStore")) {
                    fullUrl = urlJson.optString("tStorePackage");
                } else {
                    Log.i(TAG, "Market not supported : " + market);
                }
            }

            return fullUrl;
        }
    }

    /**
     * Posts all dialog work to the main looper, so the dialog is created and shown on the UI
     * thread no matter which thread the network or bitmap callback ran on.
     */
    private void showReviewDialog(final Activity activity, final int askReviewOpenCount, final GameReviewViewConfiguration configuration, final UIView.UIViewListener uiViewListener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The captured `uiViewListener` becomes the shared `listener`. `onActivityResult`
                // and the reward and error dialogs report to whatever is stored here.
                listener = uiViewListener;

                askReviewDialog = new AskReviewDialog(activity, configuration, listener);
                askReviewDialog.setReviewInformation(reviewInfo);

                askReviewDialog.setPinId(pinId);

                String gameCode = com.zalvovan.Configuration.getGameCode();

                StringBuffer buffer = new StringBuffer();
                // For reviewUrl R and game code G, the dialog receives R/reply/G/99.
                buffer.append(reviewUrl);
                buffer.append("/reply/");
                buffer.append(gameCode);
                buffer.append("/99");

                askReviewDialog.setReviewUrl(buffer.toString());

                // Later, close and back-press dismissals send `onClosed` right away. Deep-link,
                // market and sent-review dismissals send nothing here, and `listener` stays set so
                // that `onActivityResult` and the follow-up dialog can report instead.
                DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The flags are checked in a fixed order, and the first one set decides
                        // the case. The final else covers a dismissal with no flag set, such as
                        // the back button.
                        if (askReviewDialog.getIsUserClickLater() == true) {
                            Log.i(TAG, "User clicked later button");

                            if (uiViewListener != null) {
                                uiViewListener.onClosed();
                            }
                        } else if (askReviewDialog.getIsUserClickClose() == true) {
                            Log.i(TAG, "User clicked close button");

                            if (uiViewListener != null) {
                                uiViewListener.onClosed();
                            }
                        } else if (askReviewDialog.getIsUserClickDeepLink() == true) {
                            Log.i(TAG, "User clicked deepLink");
                        } else if (askReviewDialog.getIsUserClickMarket() == true) {
                            Log.i(TAG, "User clicked market button");
                        } else if (askReviewDialog.getIsSendReview() == true) {

                        } else {
                            // backpressed
                            Log.i(TAG, "User clicked backpressed button");

                            if (uiViewListener != null) {
                                uiViewListener.onClosed();
                            }
                        }

                        // Clearing the field is how `onActivityResult` tells that the ask dialog
                        // is already gone.
                        askReviewDialog = null;
                    }
                };

                askReviewDialog.setOnDismissListener(listener);

                // Show first, then log, then save the count. The count is written only once the
                // dialog is actually posted, which is what makes the every-N arithmetic above line
                // up.
                askReviewDialog.show();

                // open 로그 전송
                GameReviewLog.showReviewView();

                // 오픈 횟수를 저장한다.
                GameReviewDataManager.saveReviewCount(activity.getApplicationContext(), pinId, reviewInfo.version, askReviewOpenCount + 1);

                // `onOpened` fires after the dialog is shown and the count is saved.
                if (uiViewListener != null) {
                    uiViewListener.onOpened();
                }
            }
        });
    }

    /**
     * Called from `onActivityResult` on the reward path. It needs `reviewInfo` and `pinId` from
     * the current attempt, because both the dialog and its dismiss handler read them.
     */
    private void showRewardReviewDialog() {
        // 리워드 팝업을 표시한다

        final Activity activity = ActivityManager.getInstance().getActivity();

        // Posting keeps dialog creation on the UI thread. The activity is looked up before
        // posting, at the time of the call.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissing the reward dialog saves status 3 for this `pinId` and
                        // `reviewInfo.version`. Later show attempts for that review version then
                        // stop at the status check.
                        Log.i(TAG, "User clicked : rewardReView Button");
                        // 데이터 저장
                        GameReviewDataManager.saveReviewStatus(activity.getApplicationContext(), pinId, reviewInfo.version, 3);

                        if (GameReview.this.listener != null) {
                            GameReview.this.listener.onClosed();
                        }
                        // `listener` is cleared after `onClosed`, so each show session closes once
                        // through this path.
                        GameReview.this.listener = null;
                        rewardReviewDialog = null;
                    }
                };

                // The reward dialog receives the same `reviewInfo` the ask dialog used.
                rewardReviewDialog = new RewardReviewDialog(activity, reviewInfo);
                rewardReviewDialog.setOnDismissListener(listener);
                rewardReviewDialog.show();
            }
        });
    }

    /**
     * Shown when a result with the review request code comes back with anything other than
     * `RESULT_CANCELED`. No status is saved, so later attempts can still show the request.
     */
    private void showErrorDialog() {
        final Activity activity = ActivityManager.getInstance().getActivity();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.d(TAG, "User clicked : error reward confirm Button");
                        if (GameReview.this.listener != null) {
                            GameReview.this.listener.onClosed();
                        }
                        GameReview.this.listener = null;
                        errorDialog = null;
                    }
                };

                errorDialog = new ErrorReviewDialog(activity);
                // Not cancelable, so the dismiss handler that sends `onClosed` runs only through
                // the dialog's own controls.
                errorDialog.setCancelable(false);
                errorDialog.setOnDismissListener(listener);
                errorDialog.show();

                // The failure log is sent as soon as the dialog is shown, without waiting for the
                // user to dismiss it.
                GameReviewLog.rewardFail();
            }
        });
    }
}
