package com.zalvovan.uiview.gamereview;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.GameReviewViewConfiguration;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the player to review the game: market, opinion, later and "never" buttons over the review
 * image. GameReview reads which button was used when the dialog is dismissed.
 */
public class AskReviewDialog extends Dialog {
    private static final String TAG = AskReviewDialog.class.getName();

    private Activity activity;
    private UIView.UIViewListener listener;
    private GameReview.ReviewInformation reviewInfo;
    private String pinId;
    private String reviewUrl;

    private boolean isUserClickLater = false;
    private boolean isUserClickClose = false;
    private boolean isUserClickDeepLink = false;
    private boolean isUserClickMarket = false;
    private boolean isSendReview = false;

    public AskReviewDialog(Activity activity, GameReviewViewConfiguration configuration, UIView.UIViewListener listener) {
        super(activity, Configuration.UIVIEW_DEFAULT_THEME);
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        this.activity = activity;
        this.listener = listener;
    }

    public void setReviewInformation(GameReview.ReviewInformation reviewInfo) {
        this.reviewInfo = reviewInfo;
    }

    public void setPinId(String pinId) {
        this.pinId = pinId;
    }

    public void setReviewUrl(String reviewUrl) {
        this.reviewUrl = reviewUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = activity.getApplicationContext();
        setContentView(Utils.getLayoutId(context, "nm_gamereview_view"));

        ImageView background = (ImageView) findViewById(Utils.getViewId(context, "nm_gamereview_background"));
        if (background != null && reviewInfo.bgImgBitmap != null) {
            background.setImageBitmap(reviewInfo.bgImgBitmap);
        }
        setText("nm_gamereview_title", reviewInfo.title);
        setText("nm_gamereview_description", reviewInfo.description);

        View confirm = findViewById(Utils.getViewId(context, "nm_gamereview_confirm"));
        if (confirm != null) {
            confirm.setVisibility(View.GONE);
        }
        View ask = findViewById(Utils.getViewId(context, "nm_gamereview_ask"));
        if (ask != null) {
            ask.setVisibility(View.VISIBLE);
        }
        View close = findViewById(Utils.getViewId(context, "nm_gamereview_close"));
        if (close != null) {
            close.setVisibility(View.VISIBLE);
        }

        setButton("nm_gamereview_market", reviewInfo.buttonMarket, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserClickMarket = true;
                GameReviewLog.clickReviewButton(1);
                requestReward();
                try {
                    activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(reviewInfo.marketUrl)), GameReview.GAME_REVIEW_REQUEST_CODE);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        setButton("nm_gamereview_opinion", reviewInfo.buttonOpinion, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSendReview = true;
                GameReviewLog.clickReviewButton(2);
                CookieHelper.setZalvovanCookies(activity, SessionImpl.getInstance().getCommonCookies());
                ReviewDialog reviewDialog = new ReviewDialog(activity, reviewUrl, listener);
                GameReview.getInstance().setReviewDialog(reviewDialog);
                reviewDialog.show();
                dismiss();
            }
        });
        setButton("nm_gamereview_later", reviewInfo.buttonLater1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserClickLater = true;
                GameReviewLog.clickReviewButton(3);
                dismiss();
            }
        });
        setButton("nm_gamereview_never", reviewInfo.buttonLater2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserClickLater = true;
                GameReviewLog.clickReviewButton(4);
                GameReviewDataManager.saveReviewStatus(activity.getApplicationContext(), pinId, reviewInfo.version, 2);
                dismiss();
            }
        });
        setButton("nm_gamereview_close", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserClickClose = true;
                dismiss();
            }
        });
    }

    private void setText(String idName, String text) {
        TextView textView = (TextView) findViewById(Utils.getViewId(activity.getApplicationContext(), idName));
        if (textView == null) {
            Log.w(TAG, idName + " is not found. nm_gamereview_view.xml is modified?");
        } else if (!TextUtils.isEmpty(text)) {
            textView.setText(text.replace("\\n", System.getProperty("line.separator")).trim());
        }
    }

    private void setButton(String idName, String text, View.OnClickListener onClickListener) {
        setText(idName, text);
        Button button = (Button) findViewById(Utils.getViewId(activity.getApplicationContext(), idName));
        if (button != null) {
            button.setOnClickListener(onClickListener);
        }
    }

    /**
     * Tells the review server that the player went to the market, so the reward can be paid.
     */
    private void requestReward() {
        SessionImpl session = SessionImpl.getInstance();
        GameReviewNetwork.requestRewardGoodReview(session.getUrl("reviewInfoUrl"), pinId, session.getGameToken(), new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                if (!result.isSuccess()) {
                    Log.w(TAG, "requestRewardGoodReview failed : " + result);
                    return;
                }
                try {
                    GameReviewLog.rewardSuccess(new JSONObject(response).optString("rewardCode"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean getIsUserClickLater() {
        return isUserClickLater;
    }

    public boolean getIsUserClickClose() {
        return isUserClickClose;
    }

    public boolean getIsUserClickDeepLink() {
        return isUserClickDeepLink;
    }

    public boolean getIsUserClickMarket() {
        return isUserClickMarket;
    }

    public boolean getIsSendReview() {
        return isSendReview;
    }
}
