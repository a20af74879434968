/*
 * Binds the views of an already inflated dialog to a WebView and an optional configuration
 * supplied from outside. Each view is looked up by resource name through Utils.getViewId; a
 * missing view is logged and skipped, and its field stays null. The constructor runs initLayout
 * only when a dialog is given, and initLayout runs one init step per area of the screen. Click
 * listeners act on the shared WebView (back, forward, reload, stop, open in browser, share) or
 * close the dialog; the "not show today" controls also save a date and URL record through
 * CommonWebViewDataManager. Getters expose the found views so that other code can update them
 * after setup.
 */
package com.zalvovan.uiview.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.uiview.CommonWebViewConfiguration;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonWebViewLayout {

    private final static String TAG = CommonWebViewLayout.class.getName();

    /**
     * Supplies the application context for every view-id lookup, and starts the browser and share
     * intents.
     */
    private Activity activity;
    /**
     * Used only for string resources (the "not show today" label and the network error text); when
     * null, both keep the text from the layout.
     */
    private Context resourceContext;
    /**
     * Every view lookup goes through this dialog; its close() ends the close button and the "not
     * show today" clicks, and its getUrl() is the URL that gets saved.
     */
    private CommonWebViewDialog dialog;
    /**
     * Supplied from outside and moved into webViewView by initWebView; it may be null, so every
     * listener checks it before use.
     */
    private WebView webView;    // Common Web View
    private FrameLayout webViewView;
    /**
     * Re-parented into the "nm_common_webview_Frame" container by initWebView when that frame
     * exists.
     */
    private FrameLayout fullScreenView; // Full Screen View
    private ProgressBar progressBar;
    private Button closeButton;
    private Button floatingBackButton;
    private LinearLayout controllerLayout;
    private ImageButton backPressedButton;
    private ImageButton forwardButton;
    private ImageButton refreshButton;
    private ImageButton stopButton;
    private ImageButton browserButton;
    private ImageButton shareButton;
    private View errorView;

    private LinearLayout titlebarLayout;
    private TextView titleTextView;

    private RelativeLayout notShowToday;
    private CheckBox notShowTodayCheckBox;
    private TextView notShowTodayTextView;

    /**
     * May be null, which counts as every feature off: title bar, controller bar and "not show
     * today" are hidden, and no stroke colour is applied.
     */
    private CommonWebViewConfiguration configuration;

    public CommonWebViewLayout(Activity activity,
                               Context context,
                               CommonWebViewDialog dialog,
                               WebView webView,
                               FrameLayout fullScreenView,
                               CommonWebViewConfiguration configuration) {
        this.activity = activity;
        this.resourceContext = context;
        this.dialog = dialog;
        this.webView = webView;
        this.configuration = configuration;
        this.fullScreenView = fullScreenView;

        // Every init step calls dialog.findViewById, so initLayout must not run while the dialog
        // is null.
        if (dialog != null)
            initLayout();
    }

    /**
     * Each step looks up only its own views and fields. Listeners read sibling fields at click
     * time, not at registration, so the order here does not affect which buttons they can reach.
     */
    public void initLayout() {
        initCloseButton();
        initTitleBar();
        initStroke();
        initErrorView();
        initWebView();
        initFloatingBack();
        initController();
        initProgressBar();
        initNotShowToday();
    }


    /**
     * The close button only closes the dialog; it saves no "not show today" record.
     */
    private void initCloseButton() {
        closeButton = (Button) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_close"));
        if (closeButton == null) {
            Log.w(TAG, "nm_common_webview_close is not found. nm_common_webview.xml is modified?");
        } else {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "User Click : closeButton");
                    dialog.close();
                }
            });
        }
    }

    /**
     * Shows the title bar only for a non-null configuration with isUseTitleBar true. If the title
     * text view is missing, the bar keeps the visibility it has in the layout.
     */
    private void initTitleBar() {
        titlebarLayout = (LinearLayout) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_titlebar"));
        if (titlebarLayout == null) {
            Log.w(TAG, "nm_common_webview_titlebar is not found. nm_common_webview.xml is modified?");
        } else {
            titleTextView = (TextView) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_title"));
            if (titleTextView == null) {
                Log.w(TAG, "nm_common_webview_title is not found. nm_common_webview.xml is modified?");
            } else {
                if (this.configuration == null || this.configuration.isUseTitleBar() == false) {
                    titlebarLayout.setVisibility(View.GONE);
                } else {
                    titlebarLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The colour is the configured stroke colour, or "#FFCC00" when it is null or empty. It goes
     * on the title stroke view when the title bar is used, and on the dimmed border when dimming
     * is used.
     */
    private void initStroke() {
        String strokeColor = (this.configuration == null) ? null : this.configuration.getStrokeColor();
        if (TextUtils.isEmpty(strokeColor)) {
            strokeColor = "#FFCC00";
        }


        // Titlebar View
        if (this.configuration != null && this.configuration.isUseTitleBar()) {
            View strokeView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_title_stroke_view"));
            if (strokeView == null) {
                Log.w(TAG, "nm_common_webview_stroke_view is not found. nm_common_webview.xml is modified?");
                // This return also skips the dimmed-border block below, so a missing title stroke
                // view leaves the dim border with its layout colour.
                return;
            } else {
                try {
                    // parseColor throws IllegalArgumentException (NumberFormatException is a
                    // subclass) for an unparseable string; for example "#12345" falls back to
                    // "#FFCC00" in the handlers below.
                    int colorInt = Color.parseColor(strokeColor);
                    strokeView.setBackgroundColor(colorInt);
                } catch (NumberFormatException e) {
                    int colorInt = Color.parseColor("#FFCC00");
                    strokeView.setBackgroundColor(colorInt);
                } catch (IllegalArgumentException e) {
                    int colorInt = Color.parseColor("#FFCC00");
                    strokeView.setBackgroundColor(colorInt);
                }
            }
        }

        // Dimmed stroke view
        if (this.configuration != null && this.configuration.isUseDim()) {
            View strokeView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_dimmed_stroke_view"));
            if (strokeView == null) {
                Log.w(TAG, "nm_common_webview_dimmed_stroke_view is not found. nm_common_webview.xml is modified?");
            } else {
                // The border is 6 dp, converted to pixels against the dialog's context.
                int borderWidth = Utils.dpToPixel(6.0F, dialog.getContext());
                // The cast requires the view's background to be a GradientDrawable; any other
                // drawable type throws ClassCastException. A null background is skipped.
                GradientDrawable shape = (GradientDrawable) strokeView.getBackground();
                if (shape != null) {
                    try {
                        int colorInt = Color.parseColor(strokeColor);
                        shape.setStroke(borderWidth, colorInt);
                    } catch (NumberFormatException e) {
                        int colorInt = Color.parseColor("#FFCC00");
                        shape.setStroke(borderWidth, colorInt);
                    } catch (IllegalArgumentException e) {
                        int colorInt = Color.parseColor("#FFCC00");
                        shape.setStroke(borderWidth, colorInt);
                    }
                }
            }
        }
    }

    /**
     * The floating back button only steps back in the WebView history; a click with no history
     * does nothing.
     */
    private void initFloatingBack() {
        floatingBackButton = (Button) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_floating_back"));
        if (floatingBackButton == null) {
            Log.w(TAG, "floatingBackButton is not found. nm_common_webview.xml is modified?");
        } else {
            floatingBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "User Click : floatingBackButton");
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    }
                }
            });

            if (this.configuration != null) {
                // Without dimming but with the "not show today" bar, the bottom margin is set to
                // 16 pixels, since LayoutParams margins are in pixels. The cast requires the
                // button's parent to be a LinearLayout.
                if (this.configuration.isUseDim() == false && this.configuration.isUseNotShowToday()) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) floatingBackButton.getLayoutParams();
                    params.bottomMargin = 16;
                    floatingBackButton.setLayoutParams(params);
                }

                // The button is shown only if history already exists at setup; otherwise it keeps
                // its layout visibility. This class never changes its visibility again, and
                // getFloatingBackButton exposes it for later updates.
                if (this.configuration.isUseFloatingBackButton()) {
                    if (webView != null && webView.canGoBack()) {
                        floatingBackButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * The lookups are nested in the order back, forward, refresh, stop, browser, share. A missing
     * button leaves every later button null and unwired, skips the configuration step, and leaves
     * the controller bar with its layout visibility.
     */
    private void initController() {
        controllerLayout = (LinearLayout) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_controller"));
        if (controllerLayout == null) {
            Log.w(TAG, "nm_common_webview_controller is not found. nm_common_webview.xml is modified?");
        } else {
            backPressedButton = (ImageButton) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_backpressed"));
            if (backPressedButton == null) {
                Log.w(TAG, "nm_common_webview_backpressed is not found. nm_common_webview.xml is modified?");
            } else {
                backPressedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "User Click : backPressedButton");
                        // Checking canGoBack makes a click at the start of the history a no-op.
                        if (webView != null && webView.canGoBack()) {
                            webView.goBack();
                        }
                    }
                });

                forwardButton = (ImageButton) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_forward"));
                if (forwardButton == null) {
                    Log.w(TAG, "nm_common_webview_forward is not found. nm_common_webview.xml is modified?");
                } else {
                    forwardButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "User Click : forwardButton");
                            if (webView != null && webView.canGoForward()) {
                                webView.goForward();
                            }
                        }
                    });

                    refreshButton = (ImageButton) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_refresh"));
                    if (refreshButton == null) {
                        Log.w(TAG, "nm_common_webview_refresh is not found. nm_common_webview.xml is modified?");
                    } else {
                        refreshButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.d(TAG, "User Click : refreshButton");
                                if (webView != null) {
                                    // After a reload starts, the refresh button is swapped for the
                                    // stop button, so one slot shows whichever action applies.
                                    webView.reload();
                                    // stopButton is assigned only after this listener is
                                    // registered, so it is read at click time; it stays null if
                                    // the stop lookup failed.
                                    if (refreshButton != null)
                                        refreshButton.setVisibility(View.GONE);
                                    if (stopButton != null)
                                        stopButton.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                        stopButton = (ImageButton) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_stop"));
                        if (stopButton == null) {
                            Log.w(TAG, "nm_common_webview_stop is not found. nm_common_webview.xml is modified?");
                        } else {
                            stopButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d(TAG, "User Click : stopButton");
                                    if (webView != null) {
                                        // This is the reverse of the refresh swap: loading stops
                                        // and the refresh button returns.
                                        webView.stopLoading();
                                        if (stopButton != null) {
                                            stopButton.setVisibility(View.GONE);
                                        }
                                        if (refreshButton != null) {
                                            refreshButton.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            });


                            browserButton = (ImageButton) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_browser"));
                            if (browserButton == null) {
                                Log.w(TAG, "nm_common_webview_browser is not found. nm_common_webview.xml is modified?");
                            } else {
                                browserButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.d(TAG, "User Click : browserButton");
                                        if (webView != null) {
                                            // Opens the current page in an external app through
                                            // ACTION_VIEW. Without a matching app, the
                                            // ActivityNotFoundException is caught and the click
                                            // has no visible effect.
                                            String url = webView.getUrl();
                                            if (TextUtils.isEmpty(url) == false) {
                                                try {
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                    activity.startActivity(intent);
                                                } catch (ActivityNotFoundException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                });

                                shareButton = (ImageButton) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_share"));
                                if (shareButton == null) {
                                    Log.w(TAG, "nm_common_webview_share is not found. nm_common_webview.xml is modified?");
                                } else {
                                    shareButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Log.d(TAG, "User Click : shareButton");
                                            if (webView != null) {
                                                String url = webView.getUrl();
                                                if (TextUtils.isEmpty(url) == false) {
                                                    try {
                                                        // Shares the current URL as plain text in
                                                        // EXTRA_TEXT; an empty or null URL is not shared.
                                                        Intent intent = new Intent(Intent.ACTION_SEND);
                                                        intent.putExtra(Intent.EXTRA_TEXT, url);
                                                        intent.setType("text/plain");
                                                        activity.startActivity(intent);
                                                    } catch (ActivityNotFoundException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    });

                                    // Each isUse flag enables or disables its button rather than
                                    // hiding it, so disabled buttons stay in the bar.
                                    // getControllerBarConfiguration() must be non-null whenever
                                    // isUseControllerBar is true.
                                    if (this.configuration != null && this.configuration.isUseControllerBar()) {
                                        controllerLayout.setVisibility(View.VISIBLE);
                                        if (this.configuration.getControllerBarConfiguration().isUseBack()) {
                                            backPressedButton.setEnabled(true);
                                        } else {
                                            backPressedButton.setEnabled(false);
                                        }

                                        if (this.configuration.getControllerBarConfiguration().isUseForward()) {
                                            forwardButton.setEnabled(true);
                                        } else {
                                            forwardButton.setEnabled(false);
                                        }

                                        // Both branches show stop and hide refresh; the flag only
                                        // decides whether that pair is enabled.
                                        if (this.configuration.getControllerBarConfiguration().isUseRefresh()) {
                                            stopButton.setVisibility(View.VISIBLE);
                                            refreshButton.setVisibility(View.GONE);
                                            stopButton.setEnabled(true);
                                            refreshButton.setEnabled(true);
                                        } else {
                                            stopButton.setVisibility(View.VISIBLE);
                                            refreshButton.setVisibility(View.GONE);
                                            stopButton.setEnabled(false);
                                            refreshButton.setEnabled(false);
                                        }

                                        if (this.configuration.getControllerBarConfiguration().isUseBrowser()) {
                                            browserButton.setEnabled(true);
                                        } else {
                                            browserButton.setEnabled(false);
                                        }

                                        if (this.configuration.getControllerBarConfiguration().isUseShare()) {
                                            shareButton.setEnabled(true);
                                        } else {
                                            shareButton.setEnabled(false);
                                        }
                                    } else {
                                        controllerLayout.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The progress bar starts hidden, and this class never shows it; getProgressBar exposes it for
     * that.
     */
    private void initProgressBar() {
        progressBar = (ProgressBar) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_progressbar"));
        if (progressBar == null) {
            Log.w(TAG, "nm_common_webview_progressbar is not found. nm_common_webview.xml is modified?");
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The container is shown only for a non-null configuration with isUseNotShowToday true.
     */
    private void initNotShowToday() {
        notShowToday = (RelativeLayout) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_not_show_today"));
        if (notShowToday == null) {
            Log.w(TAG, "nm_common_webview_not_show_today is not found. nm_common_webview.xml is modified?");
        } else {
            if (this.configuration == null || this.configuration.isUseNotShowToday() == false) {
                notShowToday.setVisibility(View.GONE);
            } else {
                notShowToday.setVisibility(View.VISIBLE);
            }

            // The checkbox and label are wired even when the container is hidden.
            notShowTodayCheckBox = (CheckBox) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_checkbox"));
            if (notShowTodayCheckBox == null) {
                Log.w(TAG, "nm_common_webview_checkbox is not found. nm_promotion_v2_view.xml is modified?");
            } else {
                // A record is saved only while the WebView has a non-empty current URL. The dialog
                // closes either way.
                notShowTodayCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (webView != null && TextUtils.isEmpty(webView.getUrl()) == false) {
                            // The date is eight digits (year, month, day) in the default locale,
                            // from the device clock.
                            SimpleDateFormat dateFormatNow = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                            Date sysDate = new Date();
                            String sysTime = dateFormatNow.format(sysDate);

                            JSONObject info = new JSONObject();
                            try {
                                info.put("date", sysTime);
                                // The saved URL comes from dialog.getUrl(), while the emptiness
                                // check above uses the WebView's current URL.
                                info.put("url", dialog.getUrl());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.v(TAG, "User clicked checkbox. save info.\n" + info);
                            CommonWebViewDataManager.saveTransaction(activity.getApplicationContext(), info);
                        }

                        dialog.close();
                    }
                });

                notShowTodayTextView = (TextView) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_textview"));
                if (notShowTodayTextView == null) {
                    Log.w(TAG, "nm_common_webview_textview is not found. nm_promotion_v2_view.xml is modified?");
                } else {
                    // The label text is a string resource found by name. If it cannot be resolved,
                    // the Resources.NotFoundException is caught; an empty string also leaves the
                    // layout's text in place.
                    if (resourceContext != null) {
                        try {
                            String textString = resourceContext.getString(Utils.getStringId(resourceContext, "nm_common_webview_not_show_today"));
                            if (TextUtils.isEmpty(textString) == false) {
                                notShowTodayTextView.setText(textString);
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    // A tap on the label does the same thing as a tap on the checkbox: it saves
                    // when a URL is present, then closes.
                    notShowTodayTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (webView != null && TextUtils.isEmpty(webView.getUrl()) == false) {
                                SimpleDateFormat dateFormatNow = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                                Date sysDate = new Date();
                                String sysTime = dateFormatNow.format(sysDate);

                                JSONObject info = new JSONObject();
                                try {
                                    info.put("date", sysTime);
                                    info.put("url", dialog.getUrl());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                Log.v(TAG, "User clicked checkbox. save info.\n" + info);
                                CommonWebViewDataManager.saveTransaction(activity.getApplicationContext(), info);
                            }

                            dialog.close();
                        }
                    });
                }
            }
        }
    }

    /**
     * Sets the error text and makes a tap on the error view reload the page; this class never
     * shows or hides the error view.
     */
    private void initErrorView() {
        errorView = dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_error_layout"));
        if (errorView == null) {
            Log.w(TAG, "nm_common_webview_error_layout is not found. nm_common_webview.xml is modified?");
        } else {

            // set error layout string
            if (((ViewGroup)errorView).getChildCount() >= 2) {
                View textView = ((ViewGroup)errorView).getChildAt(1);
                if (textView != null && textView instanceof TextView) {
                    if (resourceContext != null) {
                        try {
                            String errorText = resourceContext.getString(Utils.getStringId(resourceContext, "nm_uiview_network_error"));
                            if (TextUtils.isEmpty(errorText) == false) {
                                ((TextView) textView).setText(errorText);
                            }
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Tapping the error view retries by reloading the current page.
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v(TAG, "errorView click");
                    if (webView != null) {
                        webView.reload();
                    }
                }
            });
        }
    }

    /**
     * Moves the shared WebView and the full-screen view into this dialog's containers. The
     * full-screen view is attached only when the WebView container was also found.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webViewView = (FrameLayout) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_webview"));
        if (webViewView == null) {
            Log.w(TAG, "nm_common_webview_webview is not found. nm_common_webview.xml is modified?");
        } else {
            if (webView != null) {
                // init WebView
                if (webView.getParent() != null) {
                    FrameLayout parent = (FrameLayout) webView.getParent();
                    parent.removeView(webView);
                }
                // Index 0 places the WebView under the container's other children, so overlays
                // declared in the layout are drawn above it.
                webViewView.addView(webView, 0);
            }

            FrameLayout frame = (FrameLayout) dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "nm_common_webview_Frame"));
            if (frame == null) {
                Log.w(TAG, "nm_common_webview_Frame is not found. nm_common_webview.xml is modified?");
            } else {
                if (fullScreenView != null) {
                    // The same detach-first rule applies here, and the old parent must also be a
                    // FrameLayout.
                    if (fullScreenView.getParent() != null) {
                        FrameLayout parent = (FrameLayout) fullScreenView.getParent();
                        parent.removeView(fullScreenView);
                    }
                    // Added last, the full-screen view is drawn above the frame's existing
                    // children.
                    frame.addView(fullScreenView);
                }
            }
        }
    }

    /**
     * This is the instance passed to the constructor, which may be null.
     */
    public WebView getWebView() {
        return this.webView;
    }

    /**
     * Null until initWebView has run, or when the container is not in the layout.
     */
    public FrameLayout getWebViewFrameLayout() { return this.webViewView; }

    public FrameLayout getFullScreenView() {
        return this.fullScreenView;
    }

    /**
     * Null if the progress bar was not found or initLayout has not run.
     */
    public ProgressBar getProgressBar() {
        return this.progressBar;
    }

    public LinearLayout getControllerLayout() {
        return this.controllerLayout;
    }

    /**
     * Null when the back button or the controller bar was missing from the layout.
     */
    public ImageButton getBackPressedButton() {
        return this.backPressedButton;
    }

    public ImageButton getForwardButton() {
        return this.forwardButton;
    }

    /**
     * This getter and getStopButton return the pair the refresh and stop listeners swap between; a
     * caller toggling them should keep exactly one visible.
     */
    public ImageButton getRefreshButton() {
        return this.refreshButton;
    }

    public ImageButton getStopButton() {
        return this.stopButton;
    }

    /**
     * Null when the button is missing; its visibility is set only once during setup.
     */
    public Button getFloatingBackButton() {
        return this.floatingBackButton;
    }

    public LinearLayout getTitlebarLayout() { return this.titlebarLayout; }

    public TextView getTitleTextView() { return this.titleTextView; }

    /**
     * Null when the error layout was not found; its child at index 1 carries the error text.
     */
    public View getErrorView() {
        return errorView;
    }
}
