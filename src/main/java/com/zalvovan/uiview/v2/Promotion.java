package com.zalvovan.uiview.v2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.uiview.v2.promotion.PromotionDataManager;
import com.zalvovan.uiview.v2.promotion.PromotionDeepLinkManager;
import com.zalvovan.uiview.v2.promotion.PromotionDialog;
import com.zalvovan.uiview.v2.promotion.PromotionLog;
import com.zalvovan.uiview.v2.promotion.PromotionNetwork;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.ThreadPoolManager;
import com.zalvovan.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Promotion implements IUIView, IDeepLink{
    /**
     * Location bounds filled in by setLocation. They are static, so until setLocation runs they
     * all hold the Java default 0, and the deep link range check and the MAIN skip rule compare
     * against 0.
     */
    public static int PROMOTION_BASE;
    public static int MAIN;
    public static int EVENT;
    public static int ETC;
    public static int PROMOTION_UPPER;

    private static final String TAG = Promotion.class.getName();
    public static final String VERSION = "1.4.1.4007.3";

    /**
     * 0 means no promotion info (never requested or last request failed), 1 means a request from
     * requestPromotionViewInfoForLoadImage is in flight, and 2 means a response arrived and
     * preloading started. It is volatile because the network callback writes it and the show path
     * reads it.
     */
    private volatile int popupStatus;
    /**
     * Duplicate-call guard. It is set to true once showWebView passes its checks, and the close
     * listeners and the failure branches set it back to false.
     */
    private volatile boolean isCalledPromotion;
    /**
     * Runnables that re-enter showWebView with isRequestAtQueue true. They wait here while
     * popupStatus is 0 or 1 and are drained, in order, at the end of the
     * requestPromotionViewInfoForLoadImage callback.
     */
    private volatile Queue<Runnable> queue;
    /**
     * Holds the promotion list last shown for each location. getWebViewData reads the entry for
     * currentLocation to find a promotion by seq when a close log is sent.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, List<JSONObject>> showUrlMap;

    private PromotionViewConfiguration configuration;
    private PromotionDialog promotionDialog;
    /**
     * Wrapper listener of the latest non-deep-link dialog. A /callback deep link calls its
     * onClosed, which clears state and forwards to the caller's listener.
     */
    private UIView.UIViewListener savedListener;
    /**
     * Value of the callback query parameter from the last successful /show deep link. getCallback
     * returns it, and both close paths set it back to null.
     */
    private String callbackKit;
    /**
     * Location of the most recent dialog, which is the key used to look up showUrlMap when the
     * close log is sent.
     */
    private int currentLocation;

    /**
     * 컨트롤러 생성자
     */
    private Promotion() {
        // Runs only once, because PromotionHolder creates the single instance; the same fields are
        // later reset by onInitializedSession.
        android.util.Log.i(TAG, "[Plug-in Version] Promotion : " + VERSION);

        popupStatus = 0;
        isCalledPromotion = false;
        queue = new LinkedList<Runnable>();
        showUrlMap = new HashMap<Integer, java.util.List<JSONObject>>();
        currentLocation = 0;
    }

    /**
     * Controller 싱글톤 인스턴스
     *
     * @return Controller 인스턴스
     */
    public static Promotion getInstance() {
        // The holder class is initialized on the first call, so the instance is built lazily, and
        // JVM class initialization guarantees that only one instance exists.
        return PromotionHolder.instance;
    }

    /**
     * 싱글톤 객체의 초기화를 위한 클래스
     */
    private static class PromotionHolder {
        static final Promotion instance = new Promotion();
    }

    @Override
    public void setLocation(int base, int upper) {
        // MAIN, EVENT and ETC are consecutive values starting at base. For example base 100 gives
        // MAIN 100, EVENT 101 and ETC 102, and upper only bounds the deep link location check.
        PROMOTION_BASE = base;
        MAIN = PROMOTION_BASE;		// PROMOTION_BASE 기준으로 MAIN, EVENT, ETC 설정
        EVENT = PROMOTION_BASE + 1;
        ETC = PROMOTION_BASE + 2;
        PROMOTION_UPPER = upper;
    }

    @Override
    public void show(int location, UIView.UIViewListener listener) {
        // Builds a default configuration if setViewConfiguration was never called. The false flag
        // marks a direct call, so the duplicate-call guard in showWebView applies.
        if (configuration == null) {
            configuration = new PromotionViewConfiguration.Builder().build();
        }

        showWebView(location, configuration, listener, false);
    }

    /**
     * Stores the configuration on the singleton for later show and deep link calls. Passing null
     * makes the next show build a default again.
     */
    public static void setViewConfiguration(PromotionViewConfiguration configuration) {
        String method = "void Promotion.setViewConfiguration()";
        String parameters = "Parameters\nconfiguration : " + configuration;

        Log.APICalled(method, parameters);
        Log.d(TAG, parameters);

        Promotion.getInstance().configuration = configuration;
    }

    @Override
    public void close() {
        // closeAll runs only when the dialog is currently on screen.
        if (promotionDialog != null && promotionDialog.isShowing()) {
            promotionDialog.closeAll();
        }
    }

    @Override
    public void onCreatedSession() {
        // isNewVersion writes VERSION when it differs, so the new-version log goes out once per
        // change of the installed version and not on every session.
        if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
            String uiViewKitName = "Promotion_v2";
            String uiViewKitVersion = VERSION;
            String gameCode = ConfigurationImpl.getInstance().getGameCode();
            PromotionLog.sendNewVersion(uiViewKitName, uiViewKitVersion, gameCode);
        }
    }

    @Override
    public void onInitializedSession() {
        // Restores the same state as the constructor. Runnables still waiting in the old queue are
        // dropped without running.
        popupStatus = 0;
        isCalledPromotion = false;
        queue = new LinkedList<Runnable>();
        showUrlMap = new HashMap<Integer, java.util.List<JSONObject>>();
        currentLocation = 0;
    }

    @Override
    public void onSignedSession() {
        Context appContext = ActivityManager.getInstance().getApplicationContext();
        // Adds one to the persisted skip count of this player on each sign-in. showWebView
        // compares this count against the server threshold before it shows the MAIN location, then
        // preloading starts.
        long skipCount = PromotionDataManager.getSkipCount(appContext, SessionImpl.getInstance().getPlayerID());
        skipCount += 1;
        PromotionDataManager.setSkipCount(appContext, SessionImpl.getInstance().getPlayerID(), skipCount);

        requestPromotionViewInfoForLoadImage();
    }

    @Override
    public void onUpdatedSession(int event) {
        // For events 3 and 4, the stored count is pushed past the threshold so that the next MAIN
        // show is not skipped. With threshold 3, a stored count of 1 becomes 4, and a stored count
        // of 5 becomes 6.
        if (
                (event == 4) ||
                        (event == 3)
                ) {
            String skipCountStr = SessionImpl.getInstance().getUrl("skipCount");
            // The threshold defaults to 3. An unparsable value keeps 3 because the catch only
            // logs, and a negative value is replaced by 3.
            int skipCount = 3;
            if (!TextUtils.isEmpty(skipCountStr)) {
                try {
                    skipCount = Integer.parseInt(skipCountStr);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
                if (skipCount < 0) {
                    skipCount = 3;
                }
            }

            Context appContext = ActivityManager.getInstance().getApplicationContext();
            long currentCount = PromotionDataManager.getSkipCount(appContext, SessionImpl.getInstance().getPlayerID());
            if (currentCount <= skipCount) {
                currentCount = skipCount + 1;
            } else {
                currentCount = currentCount + 1;
            }
            PromotionDataManager.setSkipCount(appContext, SessionImpl.getInstance().getPlayerID(), currentCount);
        }

        // Events 1 and 2 fetch the promotion info again and repeat the preloading.
        if (event == 1 ||
                event == 2) {
            requestPromotionViewInfoForLoadImage();
        }
    }

    @Override
    public void onResume() {
        // Lifecycle calls are forwarded only while a dialog is showing. The dismiss listener sets
        // promotionDialog to null, so a dismissed dialog is skipped.
        if (promotionDialog != null && promotionDialog.isShowing()) {
            promotionDialog.onResume();
        }
    }

    @Override
    public void onPause() {
        if (promotionDialog != null && promotionDialog.isShowing()) {
            promotionDialog.onPause();
        }
    }


    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Unlike the other forwarders, this one calls closeAll even when the dialog is not
        // showing.
        if (promotionDialog != null) {
            promotionDialog.closeAll();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (promotionDialog != null && promotionDialog.isShowing()) {
            promotionDialog.onConfigurationChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Shows the localized unexpected-error text followed by the code in brackets. If either string
     * resource is missing, the NotFoundException is caught and no dialog appears.
     */
    private void showAlertDialog(Activity activity, String code) {
        try {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

            String title = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_promotion_v2_unexpected_error"));
            String positiveButton = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_promotion_v2_confirm"));

            alertDialogBuilder.setMessage(title + " [" + code + "]");
            alertDialogBuilder.setPositiveButton(positiveButton, null);

            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDeepLink(final Uri deepLinkUri) {
        Log.d(TAG, "onDeepLink: " + deepLinkUri);
        final android.app.Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.w(TAG, "activity is null");
            return;
        }

        // A null URI cannot be parsed, so the flow reports the error instead of reaching getPath.
        if (deepLinkUri == null) {
            Log.w(TAG, "onDeepLink: uri is null");
            showAlertDialog(activity, "-5210100");

            return;
        }

        // getPath can be null or empty for an opaque or bare URI; both cases are reported with the
        // same code.
        String path = deepLinkUri.getPath();
        if (TextUtils.isEmpty(path)) {
            Log.w(TAG, "path is null or empty.");
            showAlertDialog(activity, "-5210101");

            return;
        }

        switch (path) {
            case "/show":
                // Reads the location, callback and close query parameters. callback and close are
                // final because the asynchronous listener below captures them.
                String linkLocationStr = deepLinkUri.getQueryParameter("location");
                final String linkCallback = deepLinkUri.getQueryParameter("callback");
                final String linkClose = deepLinkUri.getQueryParameter("close");

                Log.d(TAG, "/show location: " + linkLocationStr + ", callback: " + linkCallback + ", close: " + linkClose);

                try {
                    // parseInt throws NumberFormatException for a missing or non-numeric location.
                    // The catch below reports it with the same code as an out-of-range location.
                    final int linkLocation = Integer.parseInt(linkLocationStr);
                    // The range is inclusive at both ends, from PROMOTION_BASE to PROMOTION_UPPER
                    // as set by setLocation.
                    if (linkLocation < Promotion.PROMOTION_BASE || linkLocation > Promotion.PROMOTION_UPPER) {
                        Log.w(TAG, "not defined location.");
                        showAlertDialog(activity, "-5211101");

                        return;
                    }

                    // A game token is required before any request, the same check that showWebView
                    // applies.
                    if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
                        Log.w(TAG, "not authenticated.");
                        showAlertDialog(activity, "-5210001");

                        return;
                    }

                    // Requests the info directly and does not use popupStatus or queue. The
                    // response is not passed through parseResponse, and the filter is called with
                    // isDeepLink true, so promotions closed for today can still appear through a
                    // deep link.
                    requestPromotionViewInfo(new HttpAsyncTask.HttpAsyncTaskListener() {
                        @Override
                        public void onReceive(Result result, String response) {
                            if (result.isSuccess()) {
                                ArrayList<JSONObject> showUrls = new ArrayList<>();

                                try {
                                    JSONObject rootObject = new JSONObject(response);
                                    JSONArray webViewArray = rootObject.getJSONObject("webView").getJSONArray("webViews");
                                    for (int index = 0; index < webViewArray.length(); index++) {
                                        JSONObject webViewObject = webViewArray.getJSONObject(index);

                                        showUrls.add(webViewObject);
                                    }
                                } catch (JSONException e) {
                                    // A JSON error keeps the entries parsed so far. A missing
                                    // webView object leaves the list empty, so open fails below.
                                    e.printStackTrace();
                                }

                                // Keeps entries for this location whose cache and heap checks
                                // pass, in server order.
                                List<JSONObject> promotionList = getAvailablePromotionList(linkLocation, showUrls, true);
                                if (!open(promotionList)) {
                                    Log.d(TAG, "WebViewPopup failed");
                                    isCalledPromotion = false;

                                    showAlertDialog(activity, "-5211103");
                                } else {
                                    // Same lazy default configuration as in show.
                                    if (configuration == null) {
                                        configuration = new PromotionViewConfiguration.Builder().build();
                                    }
                                    // callbackKit is set only after open succeeds, so getCallback
                                    // returns a value only while a deep link dialog is in
                                    // progress.
                                    callbackKit = linkCallback;

                                    // The close deep link starts before the dialog is shown and
                                    // not when it closes.
                                    if (!TextUtils.isEmpty(linkClose)) {
                                        Log.d(TAG, "start close deeplink.");
                                        PromotionDeepLinkManager.startDeepLink(PromotionDeepLinkManager.getCloseUri(linkClose));
                                    }

                                    // This listener is passed straight to the dialog and is not
                                    // stored in savedListener. A later /callback deep link
                                    // therefore reaches only a listener saved by an earlier
                                    // showWebView, if one exists.
                                    showPromotionDialog(
                                            activity,
                                            promotionList,
                                            linkLocation,
                                            configuration,
                                            new UIView.UIViewListener() {
                                                @Override
                                                public void onOpened() {
                                                    Log.d(TAG, "onDeepLink Promotion Opened");
                                                }

                                                @Override
                                                public void onClosed() {
                                                    Log.d(TAG, "onDeepLink Promotion Closed");

                                                    if (!TextUtils.isEmpty(linkCallback)) {
                                                        Log.d(TAG, "start callback deeplink.");
                                                        // The callback deep link runs only on close, and
                                                        // only when the /show link carried a callback
                                                        // parameter.
                                                        PromotionDeepLinkManager.startDeepLink(PromotionDeepLinkManager.getCallbackUri(linkCallback));
                                                    }

                                                    callbackKit = null;
                                                    isCalledPromotion = false;
                                                }

                                                @Override
                                                public void onFailed() {
                                                    Log.d(TAG, "onDeepLink Promotion Failed");
                                                }

                                                @Override
                                                public void onRewarded() {
                                                    Log.d(TAG, "onDeepLink Promotion Rewarded");

                                                    // Each reward reported by the dialog starts the
                                                    // rewarded deep link.
                                                    Uri rewardedDeepLinkUri = PromotionDeepLinkManager.getRewardedUri();
                                                    PromotionDeepLinkManager.startDeepLink(rewardedDeepLinkUri);
                                                }
                                            }
                                            );
                                }
                            } else {
                                Log.e(TAG, "Fail to get promotion data");
                                // Clears the duplicate guard so that later show calls are not
                                // rejected.
                                isCalledPromotion = false;
                                showAlertDialog(activity, "-5211102");
                            }
                        }
                    });
                } catch (NumberFormatException ne) {
                    ne.printStackTrace();
                    Log.w(TAG, "wrong location.");
                    showAlertDialog(activity, "-5211101");
                }

                break;
            case "/close":
                // dismiss fires the dismiss listener set in showPromotionDialog, which sets
                // promotionDialog to null.
                if (promotionDialog != null) {
                    promotionDialog.dismiss();
                }

                callbackKit = null;
                isCalledPromotion = false;
                break;
            case "/callback":
                // Calls the stored wrapper, which clears savedListener, callbackKit and
                // isCalledPromotion and then forwards onClosed to the original caller.
                if (savedListener != null) {
                    savedListener.onClosed();
                }
                break;
            default:
                // Builds the same alert as showAlertDialog, but with a negative button and without
                // the catch for a missing resource.
                Log.w(TAG, "undefined path.");
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                String title = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_promotion_v2_unexpected_error"));
                String negativeButton = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_promotion_v2_confirm"));

                alertDialogBuilder.setMessage(title + " [-5210102]");
                alertDialogBuilder.setNegativeButton(negativeButton, null);

                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();
                break;
        }
    }

    /**
     * 프로모션 관련 Callback 값이 존재하면 Callback 값을 가져온다.
     *
     * @return 콜백 값 / null : 프로모션과 관련된 콜백 없음.
     */
    public String getCallback() {
        // Non-null only between a successful /show deep link and the close of that dialog or a
        // /close deep link.
        return callbackKit;
    }

    /**
     * 업그레이드를 통해 새로 설치된 UI Kit인지 체크한다.
     *
     * @param context
     *            app context
     * @return true:신규 설치, false:기존 설치
     */
    boolean isNewVersion(Context context) {
        // 설치 된 버전정보를 조회한다.
        String preVersion = PromotionDataManager.getVersion(context);
        // Compares the stored version with VERSION and stores VERSION when they differ, so a
        // second call returns false. For example, a stored older version returns true once and
        // then false.
        boolean isNewVersion = true;

        if (!preVersion.equals(VERSION)) {
            // 신규 버전이면 신규 버전을 저장한다.
            PromotionDataManager.setVersion(context, VERSION);
            isNewVersion = true;
        } else {
            isNewVersion = false;
        }

        return isNewVersion;
    }

    /**
     * 이미지(비트맵) 파일 저장
     *
     * @param strUrl
     *            이미지 주소
     * @param file
     *            타겟 파일
     * @param tempFile
     *            임시 파일
     * @return 저장 시도 결과 / true : 성공, false : 실패
     */
    private boolean saveBitmapToFile(String strUrl, File file, File tempFile) {
        // Streams the URL into tempFile in 2048-byte chunks, then renames it onto file. The return
        // value is true once the copy completes whether or not the rename succeeds, and any
        // IOException from the URL, the read or the write returns false.
        try {
            URL url = new URL(strUrl);
            InputStream inputStream = url.openStream();
            OutputStream outputStream = new FileOutputStream(tempFile);
            byte[] buffer = new byte[2048];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();
            outputStream.close();

            if (tempFile != null) {
                if (tempFile.canRead() == true) {
                    boolean resultRename = tempFile.renameTo(file);
                    if (resultRename == true) {
                        tempFile.delete();
                    }
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * fileUrl의 이미지 카운트만큼 이미지를 파일로 저장
     *
     * @param strUrl
     *            이미지 주소
     * @return 결과 / true : 이미지 캐싱 성공, false : 이미지 캐싱 실패
     */
    private boolean saveBitmapFromUrl(String strUrl) {
        // The cache key is the last path segment of the URL. A URL ending in /img/b.png is saved
        // as b.png through a temporary file b.pngtemp, and an existing b.png is treated as cached
        // without downloading.
        boolean result = true;
        StringBuffer logMessage = new StringBuffer();
        Context context = ActivityManager.getInstance().getApplicationContext();

        logMessage.append("preLoading UiView imageUrl\n");
        logMessage.append(strUrl);
        logMessage.append("\n");

        String[] imageFileNameArray = strUrl.split("/");
        String imageFileName = imageFileNameArray[imageFileNameArray.length - 1];
        String tempFileName = imageFileName + "temp";
        File file = new File(context.getFilesDir(), imageFileName);
        File tempFile = new File(context.getFilesDir(), tempFileName);
        if (file != null && file.exists() == true) {
            logMessage.append("preLoading UiView image is already cached\n");
            logMessage.append("preLoading UiView End");
            Log.v(TAG, logMessage.toString());

        } else {
            boolean resultFile = saveBitmapToFile(strUrl, file, tempFile);
            if (resultFile == true) {
                logMessage.append("preLoading webViewPopUp image cache completed\n");
                Log.v(TAG, logMessage.toString());

            } else {
                // On a failed download, any target file is removed so that a partial image is not
                // later taken as cached.
                if (file != null && file.exists() == true) {
                    file.delete();
                }
                Log.v(TAG, logMessage.toString());
                result = false;
            }
        }
        return result;
    }

    /**
     * HTML 데이터를 서버에서 내려 받아서 이미지 다운로드 처리
     *
     * @param fileUrl
     *            html 파일 주소
     */
    private void getHTMLData(String fileUrl) {
        // Downloads the HTML of one image-type promotion. The handling runs on a pool thread
        // because each img source is then downloaded with blocking I/O in saveBitmapFromUrl.
        if (!TextUtils.isEmpty(fileUrl)) {
            final Context context = ActivityManager.getInstance().getApplicationContext();
            String[] webViewFileNameArray = fileUrl.split("/");
            // The last path segment of the HTML URL is the key under which the rewritten HTML is
            // stored and later read by getFileData.
            final String webViewFileName = webViewFileNameArray[webViewFileNameArray.length - 1];
            HttpAsyncTask httpAsyncTask = new HttpAsyncTask(fileUrl, "GET");
            Map<String, String> params = new HashMap<String, String>();
            httpAsyncTask.execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {

                @Override
                public void onReceive(final Result result, final String response) {
                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            if (result.isSuccess()) {
                                String data;
                                List<String> stringList = new ArrayList<String>();

                                // The lookbehind matches only the value of a src attribute that
                                // directly follows the text <img src=", and stops at the closing
                                // quote.
                                Pattern pattern = Pattern.compile("(?<=<img src=\")[^\"]*");
                                Matcher matcher = pattern.matcher(response);
                                while (matcher.find()) {
                                    stringList.add(matcher.group());
                                }

                                String[] imageFileName = new String[stringList.size()];
                                // Splitting on the same pattern drops the URLs and keeps the
                                // markup around them. A<img src="u1">B<img src="u2">C gives three
                                // pieces, so n images normally give n+1 pieces.
                                String[] regexResult = response.split("(?<=<img src=\")[^\"]*");
                                StringBuffer htmlStringBuffer = new StringBuffer();
                                StringBuffer sdCardSaveFileNameBuffer = new StringBuffer();

                                boolean isSave = true;
                                for (int i = 0; i < stringList.size(); i++) {
                                    data = stringList.get(i);
                                    // 이미지 파일 다운로드
                                    boolean resultValue = saveBitmapFromUrl(data);
                                    if (resultValue != true) {
                                        isSave = false;
                                        Log.v(TAG, "WebViewFileName : " + webViewFileName + " / " + (i + 1) + "'s Image Download FAIL.");
                                    } else {
                                        Log.v(TAG, "WebViewFileName : " + webViewFileName + " / " + (i + 1) + "'s Image Download SUCCESS.");
                                    }

                                    String[] imageFileNameArray = data.split("/");
                                    imageFileName[i] = imageFileNameArray[imageFileNameArray.length - 1];
                                }

                                // 이미지 주소를 로컬 파일 경로로 바꾼 HTML 생성
                                for (int i = 0; i < regexResult.length; i++) {
                                    htmlStringBuffer.append(regexResult[i]);

                                    if (i + 1 <= imageFileName.length) {
                                        htmlStringBuffer.append("file://" + context.getFilesDir() + "/");
                                        htmlStringBuffer.append(imageFileName[i]);
                                        sdCardSaveFileNameBuffer.append(imageFileName[i] + "/");
                                    }
                                }

                                // The HTML is stored only when every image downloaded. Otherwise
                                // getFileData stays empty, and the next preload downloads the page
                                // again.
                                if (isSave == true) {
                                    Log.v(TAG, "WebViewFileName : " + webViewFileName + " / Image Download COMPLETE.");
                                    PromotionDataManager.insertHtmlToDB(context, webViewFileName, htmlStringBuffer.toString());
                                }
                            }
                        }

                    };

                    // Falls back to a new thread when the pool manager has no executor.
                    ThreadPoolExecutor threadPool = ThreadPoolManager.getInstance().getThreadPool();
                    if (threadPool == null) {
                        new Thread(runnable).start();
                    } else {
                        threadPool.execute(runnable);
                    }
                }
            });
        }
    }

    /**
     * 이미지 다운로드 및 HTML 데이터 다운로드 및 DB 저장
     *
     * @param webViews
     *            전달 받은 프로모션 정보
     */
    private void preLoading(JSONArray webViews) {
        // Copies the array into a list, then checks each entry. Entries closed for today are
        // skipped, and only type "0" entries whose HTML is not stored yet start a download in
        // getHTMLData.
        Context context = ActivityManager.getInstance().getApplicationContext();
        JSONObject jsonObject = null;
        String fileUrl = null;
        ArrayList<JSONObject> webViewArrayList = new ArrayList<JSONObject>();
        try {
            for (int i = 0; i < webViews.length(); i++) {
                jsonObject = webViews.getJSONObject(i);
                webViewArrayList.add(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for (int i = 0; i < webViewArrayList.size(); i++) {
            jsonObject = webViewArrayList.get(i);
            fileUrl = jsonObject.optString("fileUrl");

            // 1.fileDate 조회
            String date = PromotionDataManager.loadTransactions(context, fileUrl);

            // 1.1.시스템 시간 조회
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            Date currentTime = new Date();
            String today = simpleDateFormat.format(currentTime);

            // 닫기 버튼 누른 경우
            if (date.equals(today)) {
                continue;

            } else {
                // 1.webViewTypeCd 조회
                JSONObject dataJSONObject = webViewArrayList.get(i);
                String webViewTypeCd = dataJSONObject.optString("webViewTypeCd");

                StringBuffer sb = new StringBuffer();
                sb.append("preLoading UiView fileUrl\n");
                sb.append(fileUrl);
                sb.append("\n");

                // 이미지 뷰(webViewTypeCd : 0)인 경우에만 HTML 데이터 다운로드 필요
                if (webViewTypeCd.equals("0") == true) {
                    String[] webViewFileNameArray = fileUrl.split("/");
                    String webViewFileName = webViewFileNameArray[webViewFileNameArray.length - 1];

                    // 2.fileData 조회
                    String fileData = PromotionDataManager.getFileData(context, webViewFileName);
                    // A null result means nothing is stored under this file name yet, so the
                    // download starts. Stored HTML is kept as it is.
                    if (fileData == null) {
                        // 2.1.fileData가 없는 경우 - (Case1) DB를 새로 구성
                        Log.v(TAG, sb.toString());

                        getHTMLData(fileUrl);

                    } else {
                        // 2.2.fileData가 있는 경우 - (Case2) 현재 데이터를 그대로 갖고
                        sb.append("preLoading UiView fileUrl is already cached");
                        Log.v(TAG, sb.toString());
                    }
                }
            }
        }
    }

    /**
     * 이미지 다운로드에 필요한 프로모션 정보 요청 및 수신 처리 부분
     */
    private void requestPromotionViewInfoForLoadImage() {
        // 2. 요청에 대한 응답 처리
        HttpAsyncTask.HttpAsyncTaskListener httpCallback = new HttpAsyncTask.HttpAsyncTaskListener() {

            @Override
            public void onReceive(Result result, String response) {
                if (result.isSuccess()) {
                    try {
                        JSONObject rootObject = new JSONObject(response);
                        JSONArray webViewArray = rootObject.getJSONObject("webView").getJSONArray("webViews");

                        // (1) 프로모션 정보 수신 성공 후 이미지 다운로드 및 가공
                        preLoading(webViewArray);
                        popupStatus = 2;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        popupStatus = 0;
                    }
                } else {
                    // (2) 프로모션 정보 수신 실패
                    popupStatus = 0;
                }

                // 대기 중인 요청을 실행
                while (queue.peek() != null) {
                    Log.d(TAG, "queue poll...");
                    Runnable runnable = queue.poll();
                    runnable.run();
                }
            }
        };

        // 이미 요청 중인 경우
        if (1 == popupStatus) {
            // 현재 진행 중인 요청이 있으므로 추가로 요청하지 않음 - (인터넷 연결의 중복을 방지)
            Log.v(TAG, "popupStatus : " + popupStatus);
        } else {
            // 1. 서버에 프로모션 정보 요청
            SessionImpl sessionImpl = SessionImpl.getInstance();
            Context context = ActivityManager.getInstance().getApplicationContext();
            String marblePopUrl = sessionImpl.getUrl("marblePopUrl");
            String playerID = sessionImpl.getPlayerID();
            PromotionNetwork.requestPromotionViewInfo(context, marblePopUrl, playerID, httpCallback);
            // Marks the request as in flight. The callback later moves the status to 2 or 0.
            popupStatus = 1;
        }
    }

    /**
     * 서버에 프로모션 정보 요청
     *
     * @param httpCallback 결과를 받기 위한 콜백
     */
    private void requestPromotionViewInfo(HttpAsyncTask.HttpAsyncTaskListener httpCallback) {
        // Sends the same request as requestPromotionViewInfoForLoadImage but leaves popupStatus
        // and queue alone, so each show gets current server data.
        SessionImpl sessionImpl = SessionImpl.getInstance();
        Context context = ActivityManager.getInstance().getApplicationContext();
        String marblePopUrl = sessionImpl.getUrl("marblePopUrl");
        String playerID = sessionImpl.getPlayerID();

        PromotionNetwork.requestPromotionViewInfo(context, marblePopUrl, playerID, httpCallback);
    }

    /**
     * 서버에서 수신한 프로모션 정보를 파싱한다
     *
     * @param response 서버에서 수신한 프로모션 정보
     * @return 가용 가능한 프로모션 정보
     */
    private ArrayList<JSONObject> parseResponse(String response){
        // Keeps only entries not closed today, in server order. A JSON error returns the entries
        // collected so far, which can be an empty list.
        ArrayList<JSONObject> webViewArrayList = new ArrayList<>();
        Context context = ActivityManager.getInstance().getApplicationContext();

        try {
            JSONObject rootObject = new JSONObject(response);
            JSONArray webViewArray = rootObject.getJSONObject("webView").getJSONArray("webViews");
            for (int i = 0; i < webViewArray.length(); i++) {
                JSONObject jsonObject = webViewArray.getJSONObject(i);
                String fileUrl = jsonObject.optString("fileUrl");

                // fileDate 조회
                String date = PromotionDataManager.loadTransactions(context, fileUrl);

                // 시스템 시간 조회
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                Date currentTime = new Date();
                String today = simpleDateFormat.format(currentTime);

                // 프로모션을 닫았다면 패스
                if (!date.equals(today)) {
                    webViewArrayList.add(jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return webViewArrayList;
    }

    /**
     * show[Promotion]View 내부 함수.
     *
     * @param location e.g. MAIN, EVENT, ETC
     * @param configuration view configuration
     * @param showViewListener  promotion callback
     * @param isRequestAtQueue  request at queue / true = 큐를 통한 요청, false = 직접 요청
     */
    public void showWebView(final int location, final PromotionViewConfiguration configuration, final UIView.UIViewListener showViewListener, boolean isRequestAtQueue) {
        // The guards run in this order: session initialized and info received (queued calls only),
        // duplicate call (direct calls only), game token, and the MAIN skip count. Each failing
        // guard calls onFailed.
        SessionImpl sessionImpl = SessionImpl.getInstance();
        SessionStatus status = sessionImpl.getStatus();

        // 1. 큐를 통한 요청이면 세션 초기화 여부 체크
        if (isRequestAtQueue == true && status.compare(SessionStatus.INITIALIZED) < 0) {
            Log.e(TAG, "Fail to get zalvovanS constants");
            if (showViewListener != null) {
                showViewListener.onFailed();
            }
            isCalledPromotion = false;

            // 2. 데이터 수신 체크
        } else if (
                (isRequestAtQueue == true) && (2 > popupStatus)
                ) {
            Log.e(TAG, "Fail to get popup Info");
            if (showViewListener != null) {
                showViewListener.onFailed();
            }
            isCalledPromotion = false;

            // 3. 중복 호출 체크(큐 안에 있을 때는 생략)
        } else if (isRequestAtQueue == false && isCalledPromotion) {
            Log.e(TAG, "Already API called : showPromotionView");
            if (showViewListener != null) {
                showViewListener.onFailed();
            }

            // 4. 인증이 되었는지 체크
        } else if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            Log.w(TAG, "not authenticated.");
            if (showViewListener != null) {
                showViewListener.onFailed();
            }
            isCalledPromotion = false;

        } else {
            // 5. Promotion Skip Options에 따라 Promotion을 표출하지 않음
            if (location == Promotion.MAIN) {
                String skipCountStr = SessionImpl.getInstance().getUrl("skipCount");
                int skipCount = 3;
                if (!TextUtils.isEmpty(skipCountStr)) {
                    try {
                        skipCount = Integer.parseInt(skipCountStr);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                    if (skipCount < 0) {
                        skipCount = 3;
                    }
                }

                Context appContext = ActivityManager.getInstance().getApplicationContext();
                long currentCount = PromotionDataManager.getSkipCount(appContext, SessionImpl.getInstance().getPlayerID());
                if (currentCount <= skipCount) {
                    Log.i(TAG, "skipped Promotion. (" + currentCount + ")");
                    if (showViewListener != null) {
                        showViewListener.onFailed();
                    }
                    isCalledPromotion = false;
                    return;
                }
            }

            // Set before any queuing, so direct calls that arrive while this one waits are
            // rejected as duplicates.
            isCalledPromotion = true;

            // 초기화 이전에 api를 불렀다면 큐에 넣고 기다림.
            if (SessionStatus.NONE == status) {
                Log.d(TAG, "session not initialized. waiting...");
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        showWebView(location, configuration, showViewListener, true);
                    }
                };
                sessionImpl.getQueue().add(runnable);
                sessionImpl.initialize();
            } else if (SessionStatus.INITIALIZING == status) {
                Log.d(TAG, "session initialing.. waiting...");

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        showWebView(location, configuration, showViewListener, true);
                    }
                };

                sessionImpl.getQueue().add(runnable);
            } else {
                // Status 0 parks the call locally and starts the info request, status 1 only parks
                // it, and status 2 goes straight to a fresh request.
                if (popupStatus == 0) {
                    Log.d(TAG, "popup not initialized. waiting...");

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            showWebView(location, configuration, showViewListener, true);
                        }
                    };

                    queue.add(runnable);
                    requestPromotionViewInfoForLoadImage();
                } else if (1 == popupStatus) {
                    Log.d(TAG, "popup initialing.. waiting...");

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            showWebView(location, configuration, showViewListener, true);
                        }
                    };

                    queue.add(runnable);
                } else {
                    // 큐에 맞춰진 동작 이외의 처리
                    requestPromotionViewInfo(new HttpAsyncTask.HttpAsyncTaskListener() {
                        @Override
                        public void onReceive(Result result, String response) {
                            if (result.isSuccess()) {
                                // 서버에서 받아온 데이터 파싱
                                ArrayList<JSONObject> showUrls = parseResponse(response);

                                List<JSONObject> promotionList = getAvailablePromotionList(location, showUrls, false);
                                if (!open(promotionList)) {
                                    Log.d(TAG, "WebViewPopup failed");
                                    if (showViewListener != null) {
                                        showViewListener.onFailed();
                                    }
                                    isCalledPromotion = false;
                                } else {
                                    // Wraps the caller's listener so that closing clears
                                    // savedListener, callbackKit and isCalledPromotion before the
                                    // caller is told. The other callbacks are forwarded as they
                                    // are.
                                    UIView.UIViewListener listener = new UIView.UIViewListener() {
                                        @Override
                                        public void onOpened() {
                                            if (showViewListener != null) {
                                                showViewListener.onOpened();
                                            }
                                        }

                                        @Override
                                        public void onClosed() {
                                            savedListener = null;
                                            callbackKit = null;
                                            isCalledPromotion = false;
                                            if (showViewListener != null) {
                                                showViewListener.onClosed();
                                            }
                                        }

                                        @Override
                                        public void onFailed() {
                                            if (showViewListener != null) {
                                                showViewListener.onFailed();
                                            }
                                        }

                                        @Override
                                        public void onRewarded() {
                                            if (showViewListener != null) {
                                                showViewListener.onRewarded();
                                            }
                                        }
                                    };

                                    // Saved so that a /callback deep link can close through this
                                    // same wrapper.
                                    savedListener = listener;

                                    Activity activity = ActivityManager.getInstance().getActivity();
                                    showPromotionDialog(activity, promotionList, location, configuration, listener);
                                }
                            } else {
                                Log.e(TAG, "Fail to get promotion data");
                                if (showViewListener != null) {
                                    showViewListener.onFailed();
                                }
                                isCalledPromotion = false;
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 프로모션 정보를 이용하여 창을 만들어 표출한다.
     *
     * @param activity request activity
     * @param promotionList display promotion list
     * @param location e.g. MAIN, EVENT, ETC
     * @param configuration much kind of configuration.
     * @param showViewListener  promotion callback
     */
    public void showPromotionDialog(final Activity activity, final List<JSONObject> promotionList, final int location, final PromotionViewConfiguration configuration, final UIView.UIViewListener showViewListener) {
        // Records the location and list on the calling thread before posting, so a close log can
        // find them. Dialog creation and the cookie writes are posted to the main looper whatever
        // thread the caller used.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        currentLocation = location;
        showUrlMap.put(location, promotionList);

        mainThread.post(new Runnable() {

            @Override
            public void run() {
                SessionImpl sessionImpl = SessionImpl.getInstance();
                String playerId = sessionImpl.getPlayerID();
                String gameInfoUrl = sessionImpl.getUrl("gameInfoUrl");

                // S Cookie 설정
                Map<String, String> cookieMap = sessionImpl.getCookieForPromotionView();
                // Both cookie sets are written for the activity before the dialog is created.
                CookieHelper.setZalvovanCookies(activity, cookieMap);

                // Common Cookie 설정
                cookieMap = sessionImpl.getCommonCookies();
                CookieHelper.setZalvovanCookies(activity, cookieMap);

                int theme = com.zalvovan.Configuration.UIVIEW_DEFAULT_THEME;
                promotionDialog = new PromotionDialog(activity, location, theme, promotionList, gameInfoUrl, playerId, configuration, showViewListener);
                // Clearing the reference on dismiss makes the lifecycle forwarders and close skip
                // a dialog that is gone.
                promotionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        promotionDialog = null;
                    }
                });
                promotionDialog.show();
                Log.d(TAG, "WebViewPopup opened");
                if (showViewListener != null) {
                    // onOpened is called after show; for showWebView this reaches the caller
                    // through the wrapper.
                    showViewListener.onOpened();
                }
            }
        });
    }

    /**
     * 이미지 뷰의 URL 형식 데이터가 디바이스에 저장되어 있는지 확인한다.
     *
     * @param fileData html 데이터
     * @return 이미지 캐싱 여부 / true : 이미지 파일 모두 존재, false : 이미지 파일이 적어도 하나라도 없는 경우
     */
    private boolean checkImageViewData(String fileData) {
        // Takes every img source and checks that a file named after its last path segment exists
        // through Utils.isExistFile. HTML with no img tags counts as fully cached, and the first
        // missing file returns false.
        boolean allImagesCached = true;
        List<String> imageUrlArray = new ArrayList<String>();
        List<String> imageKeyArray = new ArrayList<String>();
        Matcher imageMatcher;
        Matcher linkMatcher;

        Pattern imagePattern = Pattern.compile("(?<=<img src=\")[^\"]*");
        imageMatcher = imagePattern.matcher(fileData);
        while (imageMatcher.find()) {
            imageUrlArray.add(imageMatcher.group());
        }

        Pattern linkPattern = Pattern.compile("(?<=<a href=\")[^\"]*");
        linkMatcher = linkPattern.matcher(fileData);
        while (linkMatcher.find()) {
            imageKeyArray.add(linkMatcher.group());
        }

        if (imageUrlArray.size() == 0) {
            // 이미지 태그가 없음
            return true;

        } else {
            // 이미지 파일명을 기반으로 이미지 캐시 존재 여부를 체크
            for (int i = 0; i < imageUrlArray.size(); i++) {
                String imageUrlData = imageUrlArray.get(i);
                String[] imageUrlArrayValue = imageUrlData.split("/");
                String filename = imageUrlArrayValue[imageUrlArrayValue.length - 1];
                Activity activity = ActivityManager.getInstance().getActivity();
                allImagesCached = Utils.isExistFile(activity, filename);
                if (allImagesCached == false) {
                    // 1개라도 문제가 있으면 캐시가 되지 않은 것으로 판단한다.
                    break;
                }
            }
        }

        return allImagesCached;
    }

    /**
     * 이미지 뷰 힙사이즈 체크
     *
     * @param fileData html 데이터
     * @return 이미지를 읽기 위한 가용 메모리 공간이 존재하는지 여부
     */

    private boolean checkImageHeapData(String fileData) {
        // Fetches each image over the network with inJustDecodeBounds, which reads only the
        // dimensions, adds up the estimated size in MiB at 4 bytes per pixel, and compares it with
        // the heap limit. Any malformed URL or I/O failure returns false.
        List<String> imageUrlArray = new ArrayList<String>();
        List<String> imageKeyArray = new ArrayList<String>();
        Matcher imageMatcher;
        Matcher linkMatcher;

        Pattern imagePattern = Pattern.compile("(?<=<img src=\")[^\"]*");
        imageMatcher = imagePattern.matcher(fileData);
        while (imageMatcher.find()) {
            imageUrlArray.add(imageMatcher.group());
        }

        Pattern linkPattern = Pattern.compile("(?<=<a href=\")[^\"]*");
        linkMatcher = linkPattern.matcher(fileData);
        while (linkMatcher.find()) {
            imageKeyArray.add(linkMatcher.group());
        }

        boolean flagURLException = false;

        long imageMemorySum = 0;
        if (imageUrlArray.size() == 0) {
            // 이미지 태그가 없음
            return true;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            for (int i = 0; i < imageUrlArray.size(); i++) {
                String imageUrlData = imageUrlArray.get(i);

                try {
                    URL url = new URL(imageUrlData);
                    URLConnection connection = url.openConnection();
                    BitmapFactory.decodeStream(connection.getInputStream(), null, options);
                    // The division is done per image in whole MiB. 1080x1920x4 = 8294400 bytes
                    // gives 7, and 500x500x4 = 1000000 bytes gives 0.
                    imageMemorySum += options.outWidth * options.outHeight * 4 / 1048576L;
                } catch (MalformedURLException e) {
                    flagURLException = true;
                } catch (IOException e) {
                    flagURLException = true;
                }
            }
        }

        long currentHeapSize = 0;
        long maxHeapSize = 0;
        currentHeapSize = Runtime.getRuntime().totalMemory() / 1024 / 1024;
        // The limit is 90% of the maximum heap in MiB, so a 256 MiB maximum gives 230, and the
        // check fails when the current total plus the images reaches it.
        maxHeapSize = (long) (0.9F * (Runtime.getRuntime().maxMemory() / 1024 / 1024));

        Log.v(TAG, "currentHeapSize : " + currentHeapSize);
        Log.v(TAG, "maxHeapSize : " + maxHeapSize);
        Log.v(TAG, "imageHeapSizeSum : " + imageMemorySum);
        Log.v(TAG, "exceptionFlag : " + flagURLException);

        if (currentHeapSize + imageMemorySum >= maxHeapSize) {
            return false;
        } else if (true == flagURLException) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 표출할 프로모션이 존재하는지 확인한다.
     *
     * @param promotionList 가용 가능한 프로모션 정보
     * @return 프로모션 가용 가능 여부
     */
    private boolean checkPromotionList(List<JSONObject> promotionList) {
        // With more than one entry, it returns true at the first entry that is not an image type,
        // or that is an image type with stored HTML and all images cached, and runs no heap check.
        // With exactly one entry, an image type also has to pass checkImageHeapData.
        boolean can_open = false;
        Activity activity =  ActivityManager.getInstance().getActivity();

        if (1 != promotionList.size()) {
            // 표출 가능한 프로모션이 하나라도 있는지 확인
            for (JSONObject jsonObject : promotionList) {
                String webViewTypeCd = jsonObject.optString("webViewTypeCd", "");
                // The empty branch lets types other than "0" fall through to can_open with no
                // cache check.
                if (!webViewTypeCd.equals("0")) {

                } else {
                    String fileData = PromotionDataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(jsonObject));
                    if (TextUtils.isEmpty(fileData) == true) {
                        continue;
                    }

                    boolean resultimageDataCheck = checkImageViewData(fileData);
                    if (resultimageDataCheck == false) {
                        continue;
                    }
                }

                can_open = true;
                break;
            }

            if (!can_open) {
                Log.v(TAG, "fileData is null or imageViewData is null");
            }
        } else {
            // The else branch handles exactly one entry, because open calls this only when the
            // list is non-empty.
            JSONObject jsonObject = promotionList.get(0);

            // 이미지 URL 타입인 경우
            String webViewTypeCd = jsonObject.optString("webViewTypeCd", "");
            if (webViewTypeCd.equals("0")) {
                String fileData = PromotionDataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(jsonObject));
                if (TextUtils.isEmpty(fileData) == true) {
                    Log.v(TAG, "fileData is null");

                } else {

                    boolean imageDataCheck = checkImageViewData(fileData);
                    if (imageDataCheck == false) {
                        Log.v(TAG, "imageViewData is null");

                    } else {
                        boolean heapDataCheck = checkImageHeapData(fileData);
                        if (heapDataCheck == false) {
                            Log.v(TAG, "heapSize is overflow");

                        } else {
                            can_open = true;
                        }
                    }
                }

            } else {
                can_open = true;
            }
        }

        return can_open;
    }

    /**
     * 프로모션 창을 열 수 있는지 확인한다.
     *
     * @param promotionList 가용 가능한 프로모션 정보
     * @return 프로모션 열기 가능 여부 / true : 가능, false : 불가능
     */
    private boolean open(List<JSONObject> promotionList) {
        // A null or empty list returns false without reaching checkPromotionList.
        boolean can_open = false;

        if (promotionList == null) {
            Log.w(TAG, "promotionList is null");
        } else {
            Log.v(TAG, "open. promotionList size : " + promotionList.size());
            Log.d(TAG, "promotionList: " + promotionList);

            // 전달 받은 프로모션 정보에 따라서 표출 가능 여부 체크
            if (promotionList.size() > 0) {
                can_open = checkPromotionList(promotionList);
            } else {
                Log.v(TAG, "open. showUrls size is 0");
            }
        }

        return can_open;
    }

    /**
     * Promotion URL의 이미지 키(file name)를 반환한다.
     *
     * @param jsonObject JSON 객체
     * @return 이미지 키
     */
    private String getFileNameFromUrl(JSONObject jsonObject) {
        // A missing fileUrl becomes "", which splits into a single empty element, so the result is
        // "" and not an exception.
        String[] webViewFileNameArray = jsonObject.optString("fileUrl", "").split("/");
        return webViewFileNameArray[webViewFileNameArray.length - 1];
    }

    /**
     * 프로모션 창을 띄우려는 위치가 정해놓은 값과 같은지 여부
     *
     * @param location 프로모션 창을 띄우려는 위치
     * @return 정해놓은 값과 같은지 여부
     */
    private boolean isSameLocation(int location, JSONObject promotion) {
        // A missing webViewLoc reads as 0 and matches only location 0.
        int webViewLoc = promotion.optInt("webViewLoc", 0);
        return (location == webViewLoc);
    }

    /**
     * 프로모션 창을 오늘 하루 그만 보기로 했는지 여부
     *
     * @param promotion 프로모션 정보
     * @return 오늘 하루 보이기 가능한지 여부
     */
    private boolean isAvailableToday(JSONObject promotion) {
        // Returns false when the stored date for this fileUrl equals today's yyyyMMdd, so a
        // promotion closed today shows again from the next calendar day.
        Activity activity = ActivityManager.getInstance().getActivity();
        String fileUrl = promotion.optString("fileUrl");
        String date = PromotionDataManager.loadTransactions(activity.getApplicationContext(), fileUrl);

        // 1.1.시스템 시간 조회
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Date currentTime = new Date();
        String today = simpleDateFormat.format(currentTime);

        return !date.equals(today);
    }

    /**
     * 프로모션 창이 이미지인지 여부
     *
     * @param promotion 프로모션 정보
     * @return 이미지 URL 타입인지 여부
     */
    private boolean isImageViewType(JSONObject promotion) {
        // A missing type code reads as "" and counts as not an image type.
        return promotion.optString("webViewTypeCd").equals("0");
    }

    /**
     * 캐시 정보가 유효한지 체크한다.
     *
     * @param promotion 프로모션 정보
     * @return 프로모션 창이 캐시되어있는지 여부
     */
    private boolean isCached(JSONObject promotion) {
        // Returns true only when the HTML is stored and every image is present. Otherwise it
        // deletes the file and the temp file named after the HTML URL's last segment in the files
        // directory.
        boolean resultImageData = false;
        Context context = ActivityManager.getInstance().getApplicationContext();
        String fileData = PromotionDataManager.getFileData(context, getFileNameFromUrl(promotion));
        if (TextUtils.isEmpty(fileData) == false) {

            // 이미지 캐시 체크
            // 실패를 리턴할 때는 캐시 파일과 임시 파일을 삭제한다.
            if (checkImageViewData(fileData)) {
                resultImageData = true;
            } else {
                File file = new File(context.getFilesDir(), getFileNameFromUrl(promotion));
                file.delete();

                File tempFile = new File(context.getFilesDir(), getTempFileNameFromUrl(promotion));
                tempFile.delete();
            }
        }

        return resultImageData;
    }

    /**
     * 이미지의 힙사이즈를 체크한다.
     *
     * @param imageWidth 이미지 너비
     * @param imageHeight 이미지 높이
     * @param scaleFactor 이미지 축소 비율
     * @return 가용 가능한 힙사이즈 체크 여부
     */
    private boolean checkHeapSize(int imageWidth, int imageHeight, int scaleFactor){
        // A scale factor of 0 comes from an image smaller than the display and is treated as 1 to
        // avoid dividing by zero.
        if (scaleFactor == 0)
            scaleFactor = 1;

        final long bytesPerMiB = 1024 * 1024;

        long currentHeapSize = Runtime.getRuntime().totalMemory() / bytesPerMiB;
        long maxHeapSize = (long) (Runtime.getRuntime().maxMemory() / bytesPerMiB * 0.9F);
        // Estimates the decoded size in MiB at 4 bytes per pixel after scaling. 4000x3000 at
        // factor 1 is 48000000 bytes, or 45 MiB.
        long predictImageMemorySize = imageWidth / scaleFactor * (imageHeight / scaleFactor) * 4 / bytesPerMiB;

        // On SDK levels below 11, the native heap allocation stands in for current usage.
        if (Build.VERSION.SDK_INT < 11) {
            currentHeapSize = Debug.getNativeHeapAllocatedSize() / bytesPerMiB;
        }

        Log.v(TAG,
                "HEAP SIZE CHECK > Image Size : " + predictImageMemorySize + " / Current Heap Size : " + currentHeapSize + " / Max Heap Size : "
                        + maxHeapSize);

        boolean result;
        if (currentHeapSize + predictImageMemorySize >= maxHeapSize) {
            // Only an unscaled image gets a second try at factor 2, which a quarter of the pixels.
            // The 4000x3000 example drops to 2000x1500x4 = 12000000 bytes, or 11 MiB.
            if (1 == scaleFactor) {
                int tryScaleFactor = 2;
                predictImageMemorySize = imageWidth / tryScaleFactor * (imageHeight / tryScaleFactor) * 4 / bytesPerMiB;
                if (currentHeapSize + predictImageMemorySize >= maxHeapSize) {
                    result = false;
                } else {
                    result = true;
                }
            } else {
                result = false;
            }
        } else {
            result = true;
        }

        return result;
    }

    /**
     * 이미지의 힙사이즈 및 가용할 힙사이즈를 체크한다.
     *
     * @param promotion 프로모션 정보
     * @return 이미지를 표출할 만큼 가용한 힙사이즈가 있는지 여부
     */
    private boolean isAvailableHeapSize(JSONObject promotion) {
        // Reads the dimensions of each cached image file, derives a scale factor against the
        // display size, and checks it with checkHeapSize, stopping at the first failure. Stored
        // HTML with no img tags leaves the result false, so that entry is not shown.
        boolean resultImageHeapData = false;
        Activity activity = ActivityManager.getInstance().getActivity();

        String fileData = PromotionDataManager.getFileData(activity.getApplicationContext(), getFileNameFromUrl(promotion));
        if (TextUtils.isEmpty(fileData) == false) {
            List<String> imageUrlArray = new ArrayList<String>();
            Matcher imageMatcher;

            Pattern imagePattern = Pattern.compile("(?<=<img src=\")[^\"]*");
            imageMatcher = imagePattern.matcher(fileData);
            while (imageMatcher.find()) {
                imageUrlArray.add(imageMatcher.group());
            }

            Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int displayWidth = display.getWidth();
            int displayHeight = display.getHeight();

            // 캐시된 이미지 파일의 크기를 기반으로 힙사이즈를 체크
            for (int i = 0; i < imageUrlArray.size(); i++) {
                String imageFileUrl = imageUrlArray.get(i);
                String[] imageUrlArrayValue = imageFileUrl.split("/");
                String imageKey = imageUrlArrayValue[imageUrlArrayValue.length - 1];

                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(activity.getFilesDir() + "/" + imageKey, bmOptions);
                int photoWidth = bmOptions.outWidth;
                int photoHeight = bmOptions.outHeight;

                // Determine how much to scale down the image
                int scaleFactor = Math.min(photoWidth / displayWidth, photoHeight / displayHeight);

                resultImageHeapData = checkHeapSize(photoWidth, photoHeight, scaleFactor);
                if (resultImageHeapData == false) {
                    break;
                }
            }
        }

        return resultImageHeapData;
    }

    /**
     * 표출 가능한 프로모션 정보를 가져온다.
     *
     * @param location 프로모션 창을 표출하고자 하는 위치
     * @param promotionList 가용 가능한 프로모션 정보
     * @param isDeepLink 딥링크를 이용하여 호출했는지 여부 / true : 딥링크, false : 그 외
     * @return 표출 가능한 프로모션 정보
     */
    private List<JSONObject> getAvailablePromotionList(int location, List<JSONObject> promotionList, boolean isDeepLink) {
        // Applies the filters in order (location, closed today, type, cache, heap) and keeps the
        // server order of the entries that pass.
        List<JSONObject> results = new ArrayList<>();

        for (JSONObject promotion : promotionList) {
            // 1.위치 값을 체크하여 판단
            if (!isSameLocation(location, promotion)) {
                continue;
            }

            // 2.그만보기 눌렀는지 판단 - 딥 링크가 아닌 경우
            if (!isDeepLink && !isAvailableToday(promotion)) {
                continue;
            }

            // 3.이미지 뷰 타입이 아닌 경우 바로 추가
            if (!isImageViewType(promotion)) {
                // Types other than image are added without any cache or heap check.
                results.add(promotion);
                continue;
            }

            // 4.이미지 뷰 타입인 경우 캐시 체크
            if (!isCached(promotion)) {
                continue;
            }

            // 5.캐시가 정상적이면 힙사이즈 체크
            if (isAvailableHeapSize(promotion)) {
                results.add(promotion);
            }
        }

        return results;
    }

    /**
     * 이미지를 임시로 저장할 때 사용하는 임시 파일명
     *
     * @param jsonObject 프로모션 정보
     * @return 임시 파일명
     */
    private String getTempFileNameFromUrl(JSONObject jsonObject) {
        // Matches the naming in saveBitmapFromUrl: the last path segment followed by "temp".
        String[] webViewFileNameArray = jsonObject.optString("fileUrl", "").split("/");
        String webViewFileName = webViewFileNameArray[webViewFileNameArray.length - 1];
        return webViewFileName + "temp";
    }

    /*
     * 중복 호출 방지를 위한 변수 Setting
     * @param flag 중복 방지 On/Off 값
     */
    public void setIsCalledPromotion(boolean flag){
        // Lets other code set or clear the duplicate guard that showWebView checks.
        this.isCalledPromotion = flag;
    }

    /*
     * action url에서 action script 문자열만 추출
     * @param url action script가 포함된 문자열
     */

    public String getActionScript(String url){
        // Returns everything after the first "action=" only when url starts with one of the two
        // receiveRewardOk prefixes, in either casing. A URL with that prefix followed by ?action=x
        // gives x, and any other url, or one without action=, gives null.
        String reloadUrl = null;
        if(url.startsWith("http://receiveRewardOk") || url.startsWith("http://receiverewardok")){
            int actionScriptIndex = url.indexOf("action=");
            if(actionScriptIndex > -1){
                reloadUrl = url.substring(actionScriptIndex + ("action=").length());
                Log.v(TAG, "reload url : " + reloadUrl);
            }
        }
        return reloadUrl;
    }

    /*
     * WebViewPopup Close 시 로그 전송
     * @param promotionID WebViewPopup Seq
     */

    public void sendClosePromotionViewLog(int promotionID){
        // Finds the promotion by seq in the list shown at currentLocation and sends the close log
        // with its segment ids. No match sends nothing, a missing segmentInfo leaves all three ids
        // at -1, and a missing seq reads as 0.
        int seq = -1;
        int csId = -1;
        long hId = -1;
        long sId = -1;

        JSONObject jsonObject = getWebViewData(promotionID);
        if(jsonObject == null) {
            return ;
        }

        seq = jsonObject.optInt("seq", 0);
        JSONObject segmentInfo = jsonObject.optJSONObject("segmentInfo");
        if(segmentInfo != null) {
            csId = segmentInfo.optInt("csId", -1);
            hId = segmentInfo.optLong("hId", -1);
            sId = segmentInfo.optLong("sId", -1);
        }
        ZalvovanLog.closePopupView(currentLocation, seq, csId, hId, sId);
    }

    /**
     * Scans only the list stored for currentLocation. An entry without an integer seq throws
     * JSONException, which ends the scan and returns null even if a later entry would match.
     */
    private JSONObject getWebViewData(int promotionId){
        JSONObject webViewJsonObject = null;

        if(!showUrlMap.containsKey(currentLocation)) {
            return null;
        }

        try {
            List<JSONObject> webViewArray = showUrlMap.get(currentLocation);
            Iterator<JSONObject> iterator = webViewArray.iterator();
            while(iterator.hasNext()) {
                webViewJsonObject = iterator.next();
                if(promotionId == webViewJsonObject.getInt("seq")) {
                    return webViewJsonObject;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
