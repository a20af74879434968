package com.zalvovan.uiview.v2.promotion;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.zalvovan.UIView;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.uiview.CommonWebViewConfiguration;
import com.zalvovan.uiview.common.CommonWebViewDialog;
import com.zalvovan.uiview.v2.Promotion;
import com.zalvovan.uiview.v2.PromotionViewConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Shows the promotions of one location in list order, one page each; closing a page moves to the
 * next, and closing the last one (or closeAll) reports onClosed. Image-type pages ("0") are shown
 * from the HTML that Promotion cached with its images.
 */
public class PromotionDialog extends CommonWebViewDialog {
    private final int location;
    private final List<JSONObject> promotionList;
    private int index = 0;

    public PromotionDialog(Activity activity, int location, int theme, List<JSONObject> promotionList, String gameInfoUrl, String playerId, PromotionViewConfiguration configuration, UIView.UIViewListener listener) {
        super(activity, theme, null, toCommonConfiguration(configuration), listener);
        this.location = location;
        this.promotionList = promotionList;

        Window window = getWindow();
        if (window != null && configuration != null && configuration.getUseImmersiveSticky() == PromotionViewConfiguration.ImmersiveMode.USE) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private static CommonWebViewConfiguration toCommonConfiguration(PromotionViewConfiguration configuration) {
        if (configuration == null) {
            configuration = new PromotionViewConfiguration.Builder().build();
        }
        return new CommonWebViewConfiguration.Builder()
                .setUseTitleBar(configuration.isUseTitleBar())
                .setStrokeColor(configuration.getStrokeColor())
                .setUseDim(configuration.isUseDim())
                .setUseFloatingBackButton(configuration.isUseFloatingBackButton())
                .setUseControllerBar(configuration.isUseControllerBar())
                .setControllerBarConfiguration(configuration.getControllerBarConfiguration())
                .setUseProgressBar(configuration.isUseProgressBar())
                .setUseNotShowToday(configuration.isUseNotShowToday())
                .build();
    }

    private JSONObject current() {
        return promotionList.get(index);
    }

    @Override
    protected void loadPage() {
        String fileUrl = current().optString("fileUrl");
        if ("0".equals(current().optString("webViewTypeCd"))) {
            String[] fileUrlArray = fileUrl.split("/");
            String html = PromotionDataManager.getFileData(activity.getApplicationContext(), fileUrlArray[fileUrlArray.length - 1]);
            webView.getSettings().setAllowFileAccess(true);
            webView.loadDataWithBaseURL("file://" + activity.getFilesDir() + "/", html, "text/html", "utf-8", null);
        } else {
            webView.loadUrl(fileUrl);
        }
        ZalvovanLog.showPopupView();
    }

    /**
     * Closes the page on screen: the next promotion follows, and after the last one the dialog
     * closes.
     */
    @Override
    public void close() {
        Promotion.getInstance().sendClosePromotionViewLog(current().optInt("seq"));
        if (index + 1 < promotionList.size()) {
            index++;
            loadPage();
        } else {
            super.close();
        }
    }

    public void closeAll() {
        Promotion.getInstance().sendClosePromotionViewLog(current().optInt("seq"));
        super.close();
    }

    @Override
    protected View.OnClickListener getNotShowTodayListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject info = new JSONObject();
                try {
                    info.put("date", today());
                    info.put("promotionUrl", current().optString("fileUrl"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PromotionDataManager.saveTransaction(activity.getApplicationContext(), info);
                close();
            }
        };
    }

    @Override
    protected boolean onKitLink(String url) {
        JSONObject segmentInfo = current().optJSONObject("segmentInfo");
        ZalvovanLog.clickPopupView(location, current().optInt("seq"),
                segmentInfo == null ? -1 : segmentInfo.optInt("csId", -1),
                segmentInfo == null ? -1 : segmentInfo.optLong("hId", -1),
                segmentInfo == null ? -1 : segmentInfo.optLong("sId", -1));

        Uri uri = Uri.parse(url);
        if (!isKitLink(uri)) {
            return false;
        }

        if (uri.getHost().equalsIgnoreCase("app.event.manager")) {
            PromotionDeepLinkManager.startDeepLink(uri);
            closeAll();
        } else {
            String callback = Promotion.getInstance().getCallback();
            Uri deepLink = PromotionDeepLinkManager.appendClose(url);
            PromotionDeepLinkManager.startDeepLink(PromotionDeepLinkManager.appendCallback(deepLink.toString(), TextUtils.isEmpty(callback) ? "promotion" : callback));
        }
        return true;
    }
}
