package com.zalvovan.uiview.tos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalvovan.Configuration;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.storage.SessionDataManager;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.util.Utils;

/**
 * Shows the terms page and the privacy page, each with agree and cancel buttons, and closes
 * once both are answered. With no privacy page (location terms) the terms answer stands for
 * both. A full agreement is stored for the player here; TermsOfService reads it.
 */
public class TermsOfServiceDialog extends Dialog {
    public boolean isSelectedTermsOfService = false;
    public boolean isSelectedPersonal = false;
    public boolean isSelectedTermsOfServiceCancel = false;
    public boolean isSelectedPersonalCancel = false;

    private final Activity activity;
    private final int location;
    private final boolean hasPersonal;
    private final WebView termsWebView;
    private final WebView personalWebView;

    public TermsOfServiceDialog(Activity activity, String termsUrl, String privacyUrl, int location) {
        super(activity, Configuration.UIVIEW_DEFAULT_THEME);
        this.activity = activity;
        this.location = location;
        this.hasPersonal = privacyUrl != null;
        setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_tos"));

        TextView title = (TextView) findViewById(getId("nm_tos_title"));
        title.setText(Utils.getStringId(activity.getApplicationContext(), TermsOfService.LOCATION_INFO == location ? "nm_terms_of_service_lbs_title" : "nm_terms_of_service_title"));

        termsWebView = initPage("terms", termsUrl, true);
        personalWebView = initPage("personal", privacyUrl, false);
        if (!hasPersonal) {
            findViewById(getId("nm_tos_personal_layout")).setVisibility(View.GONE);
        }
    }

    private int getId(String name) {
        return Utils.getViewId(activity.getApplicationContext(), name);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private WebView initPage(String part, String url, final boolean isTerms) {
        WebView webView = (WebView) findViewById(getId("nm_tos_" + part + "_webview"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

        final View agree = findViewById(getId("nm_tos_" + part + "_button_layout"));
        final View cancel = findViewById(getId("nm_tos_" + part + "_cancel_button_layout"));
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(isTerms, v == agree);
                agree.setEnabled(false);
                cancel.setEnabled(false);
            }
        };
        agree.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
        return webView;
    }

    private void select(boolean isTerms, boolean isAgree) {
        if (isTerms) {
            isSelectedTermsOfService = isAgree;
            isSelectedTermsOfServiceCancel = !isAgree;
        }
        if (!isTerms || !hasPersonal) {
            isSelectedPersonal = isAgree;
            isSelectedPersonalCancel = !isAgree;
        }
        if (!(isSelectedTermsOfService || isSelectedTermsOfServiceCancel) || !(isSelectedPersonal || isSelectedPersonalCancel)) {
            return;
        }

        if (isSelectedTermsOfService && isSelectedPersonal) {
            Context context = activity.getApplicationContext();
            String playerId = SessionImpl.getInstance().getPlayerID();
            if (TermsOfService.LOCATION_INFO == location) {
                TosDataManager.setLocalLBSAgreement(context, playerId);
            } else {
                SessionDataManager.setAgreeTermsOfService(context, playerId);
            }
        }
        dismiss();
    }

    public void onResume() {
        termsWebView.onResume();
        personalWebView.onResume();
    }

    public void onConfigurationChanged() {
    }
}
