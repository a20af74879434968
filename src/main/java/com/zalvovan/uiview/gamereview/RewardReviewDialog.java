/*
 * Shows a borderless dialog with a transparent background that displays a reward image, title,
 * description and a single close button, all taken from a GameReview.ReviewInformation. The
 * constructor prepares the window, and onCreate then sets the layout, which it finds by name, and
 * runs the init methods in a fixed order. Each init method looks its view up by resource name,
 * logs a warning and returns if the view is missing, and otherwise fills the view from reviewInfo.
 * The title, description and button all size their text the same way. They split the text into
 * lines, measure the widest line, and then either pick a fixed dp size or scale the current size
 * down to fit a dimension resource. For an Arabic locale the title and description are moved to
 * the right edge.
 */
package com.zalvovan.uiview.gamereview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.util.Utils;

/**
 * Keeps the launching Activity until dismiss, because every init step gets its Context from it.
 */
public class RewardReviewDialog extends Dialog {

    private static final String TAG = RewardReviewDialog.class.getName();
    private Activity activity;
    /**
     * Source of all displayed content. It is read only by the init methods that onCreate runs.
     */
    GameReview.ReviewInformation reviewInfo;

    /**
     * {@code RewardReviewDialog}를 생성한다.
     *
     * @param activity {@link Activity} 객체, NULL은 설정 할 수 없다.
     * @param reviewInfo {@link GameReview.ReviewInformation} 객체, NULL은 설정 할 수 없다.
     */
    public RewardReviewDialog(Activity activity, GameReview.ReviewInformation reviewInfo) {
        super(activity, Configuration.UIVIEW_DEFAULT_THEME);

        // requestFeature must be called before any content is set on the window, so the no-title
        // feature and the transparent background are applied here in the constructor and not in
        // onCreate.
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        this.activity = activity;
        this.reviewInfo = reviewInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used only for resource lookups. The views themselves come
        // from the dialog's own setContentView.
        Context context = activity.getApplicationContext();

        // The hardware-acceleration window flag exists only from API 11, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            Window window = getWindow();
            if (window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        }

        // The layout id is resolved from its name through Utils at runtime, not through a
        // generated R constant.
        setContentView(Utils.getLayoutId(context, "nm_gamereview_view"));

        // All of these steps need the content view set above. Each one returns early on its own
        // when its view is missing, so one absent view does not stop the others, except that
        // initButtons stops before the confirm button if the ask area is missing.
        initRoundLayout();
        initImageView();
        initTitleView();
        initDescriptionView();
        initButtons();
    }

    private void initRoundLayout() {
        Context context = activity.getApplicationContext();

        View roundLinearLayout = findViewById(Utils.getViewId(context, "nm_gamereview_round_layout"));
        if (roundLinearLayout == null) {
            Log.w(TAG, "nm_gamereview_round_layout is not found. nm_gamereview_view.xml is modified?");
            return;
        }

        if (android.os.Build.VERSION.SDK_INT > 10 && android.os.Build.VERSION.SDK_INT < 18) {
            // Draw the round layout as a software layer on API 11-17.
            roundLinearLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void initImageView() {
        Context context = activity.getApplicationContext();

        ImageView imageView = (ImageView) findViewById(Utils.getViewId(context, "nm_gamereview_background"));
        if (imageView == null) {
            Log.w(TAG, "nm_gamereview_background is not found. nm_gamereview_view.xml is modified?");
            return;
        }

        // With no bitmap, the image view keeps whatever the layout gives it.
        if (reviewInfo.bgImgBitmap != null) {
            imageView.setImageBitmap(reviewInfo.bgImgBitmap);
        }
    }

    private void initTitleView() {
        Context context = activity.getApplicationContext();

        TextView titleTextView = (TextView) findViewById(Utils.getResourceId(context, "id", "nm_gamereview_title"));
        if (titleTextView == null) {
            Log.w(TAG, "nm_gamereview_title is not found. nm_gamereview_view.xml is modified?");
            return;
        }
        // A null or empty title leaves the layout's default text and size untouched.
        if (TextUtils.isEmpty(reviewInfo.rewardTitle)){
            Log.d(TAG, "rewardTitle is null");
        }else {
            // The regex matches a literal backslash-n pair or a line-feed character, so lines are
            // counted the same way they are broken for display.
            String[] lines = reviewInfo.rewardTitle.split("\\\\n|\n");


            // The paint measures at the view's current text size, so the widths below are pixels
            // at currentTextSize, which is what makes the proportional scaling further down valid.
            TextPaint textPaint = titleTextView.getPaint();
            float nMaxWidth = 0;
            float currentTextSize = 0;

            currentTextSize = titleTextView.getTextSize();
            // Available width in pixels; getDimension already applies the display density.
            nMaxWidth = context.getResources().getDimension(Utils.getResourceId(context, "dimen", "nm_gamereview_title_width"));
            float maxLineWidth = 0;
            float textSize = 0;


            for(int i= 0; i<lines.length; i++){
                String text = lines[i];

                float lineWidth = textPaint.measureText(text);
                if(maxLineWidth < lineWidth) maxLineWidth = lineWidth;
            }

            // If the widest line fits, 1 or 2 lines get 28dp and 3 or more get 18dp, whatever the
            // current size is. If it is too wide, the current size is scaled by limit/widest: for
            // example current 60px, limit 300px and widest 400px give 45px. Only a title of
            // exactly 3 lines is then capped at 18dp.
            if(maxLineWidth <= nMaxWidth){
                if(lines.length < 3){
                    textSize = Utils.dpToPixel(28, context);
                }else{
                    textSize = Utils.dpToPixel(18, context);
                }
            }else{
                textSize = currentTextSize * nMaxWidth / maxLineWidth;

                if(lines.length == 3){
                    int maxTextSize = Utils.dpToPixel(18, context);
                    if(maxTextSize < textSize){
                        textSize = maxTextSize;
                    }
                }
            }
            // COMPLEX_UNIT_PX is used because every candidate size above is already in pixels.
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            // Underscores become dashes, so "ar_SA" and "ar-SA" both yield the first token "ar",
            // which selects the right-aligned placement.
            String language = reviewInfo.locale;
            if (!TextUtils.isEmpty(language)) {
                language = language.replace("_", "-");
                String[] language_tokens = language.split("-");
                String languageCode = language_tokens[0];

                if (!TextUtils.isEmpty(languageCode) && languageCode.equalsIgnoreCase("ar")) {
                    float margin = context.getResources().getDimension(Utils.getResourceId(context, "dimen", "nm_gamereview_title_margin_right"));

                    // The cast requires the title's parent in the layout to be a RelativeLayout.
                    // addRule adds to the rules already set in the XML.
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) titleTextView.getLayoutParams();

                    param.leftMargin = 0;
                    param.rightMargin = (int) margin;
                    param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    titleTextView.setLayoutParams(param);
                    titleTextView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                }
            }

            // Only the literal backslash-n pair is converted here, since real line feeds already
            // break lines. trim then drops leading and trailing spaces and blank lines.
            String title = reviewInfo.rewardTitle.replace("\\n", System.getProperty("line.separator"));
            title = title.trim();
            titleTextView.setText(title);
        }
    }

    private void initDescriptionView() {
        Context context = activity.getApplicationContext();

        TextView descriptionTextView = (TextView) findViewById(Utils.getResourceId(context, "id", "nm_gamereview_description"));
        if (descriptionTextView == null) {
            Log.w(TAG, "nm_gamereview_description is not found. nm_gamereview_view.xml is modified?");
            return;
        }
        if (TextUtils.isEmpty(reviewInfo.rewardDesc)){
            Log.d(TAG, "rewardDesc is null");
        }else {
            // The same regex as the title, so a literal backslash-n pair and a real line feed both
            // count as line breaks.
            String[] lines =  reviewInfo.rewardDesc.split("\\\\n|\n");


            TextPaint textPaint = descriptionTextView.getPaint();
            float nMaxWidth = 0;
            float currentTextSize = 0;

            currentTextSize = descriptionTextView.getTextSize();
            nMaxWidth = context.getResources().getDimension(Utils.getResourceId(context, "dimen", "nm_gamereview_description_width"));
            float maxLineWidth = 0;
            float textSize = 0;


            for(int i= 0; i<lines.length; i++){
                String text = lines[i];

                float lineWidth = textPaint.measureText(text);
                if(maxLineWidth < lineWidth) maxLineWidth = lineWidth;
            }

            // Same scheme as the title with higher thresholds: up to 3 lines get 18dp and 4 or
            // more get 12dp. When a line is too wide, the size is scaled by limit/widest, and only
            // a description of exactly 4 lines is capped at 12dp.
            if(maxLineWidth <= nMaxWidth){
                if(lines.length < 4){
                    textSize = Utils.dpToPixel(18, context);
                }else{
                    textSize = Utils.dpToPixel(12, context);
                }
            }else{
                textSize = currentTextSize * nMaxWidth / maxLineWidth;

                if(lines.length == 4){
                    int maxTextSize = Utils.dpToPixel(12, context);
                    if(maxTextSize < textSize){
                        textSize = maxTextSize;
                    }
                }
            }
            descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            String language = reviewInfo.locale;
            if (!TextUtils.isEmpty(language)) {
                language = language.replace("_", "-");
                String[] language_tokens = language.split("-");
                String languageCode = language_tokens[0];

                if (!TextUtils.isEmpty(languageCode) && languageCode.equalsIgnoreCase("ar")) {
                    float margin = context.getResources().getDimension(Utils.getResourceId(context, "dimen", "nm_gamereview_description_margin_right"));

                    // Unlike the title, only the right-parent rule is added here, with no bottom
                    // rule, and the gravity is RIGHT alone.
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) descriptionTextView.getLayoutParams();

                    param.leftMargin = 0;
                    param.rightMargin = (int) margin;
                    param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    descriptionTextView.setLayoutParams(param);
                    descriptionTextView.setGravity(Gravity.RIGHT);
                }
            }

            String description = reviewInfo.rewardDesc.replace("\\n", System.getProperty("line.separator"));
            description = description.trim();
            descriptionTextView.setText(description);
        }
    }

    /**
     * Hides the question area and sets up the confirm button as a close button whose label is
     * sized like the title.
     */
    private void initButtons() {

        Context context = activity.getApplicationContext();

        LinearLayout askLayout = (LinearLayout) findViewById(Utils.getViewId(context, "nm_gamereview_ask"));
        if (askLayout == null) {
            Log.w(TAG, "nm_gamereview_ask is not found. nm_gamereview_view.xml is modified?");
            return;
        }

        // 질문 영역은 숨긴다.
        askLayout.setVisibility(View.GONE);

        Button confirmButton = (Button) findViewById(Utils.getResourceId(context, "id", "nm_gamereview_confirm"));
        if (confirmButton == null) {
            Log.w(TAG, "nm_gamereview_confirm is not found. nm_gamereview_view.xml is modified?");
            return;
        }
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() notifies any cancel listener as well as closing the dialog; dismiss()
                // then also clears the activity reference.
                cancel();
                dismiss();
            }
        });
        if (TextUtils.isEmpty(reviewInfo.buttonClose)){
            Log.d(TAG, "buttonClose is null");
        }else {
            String[] lines = reviewInfo.buttonClose.split("\\\\n|\n");

            // 확인 버튼의 텍스트 설정하기.
            TextPaint textPaint = confirmButton.getPaint();
            float nMaxWidth = 0;
            float currentTextSize = 0;

            currentTextSize = confirmButton.getTextSize();
            // The width limit here is the dialog-wide dimension resource, not a button-specific
            // one.
            nMaxWidth = context.getResources().getDimension(Utils.getResourceId(context, "dimen", "nm_gamereview_width"));
            float maxLineWidth = 0;
            float textSize = 0;


            for(int i= 0; i<lines.length; i++){
                String text = lines[i];

                float lineWidth = textPaint.measureText(text);
                if(maxLineWidth < lineWidth) maxLineWidth = lineWidth;
            }

            // If the widest line fits, one line gets 21dp and two or more get 18dp. If it is too
            // wide, the scaled size is capped at 18dp only when the label has exactly 4 lines.
            if(maxLineWidth <= nMaxWidth){
                if(lines.length < 2){
                    textSize = Utils.dpToPixel(21, context);
                }else{
                    textSize = Utils.dpToPixel(18, context);
                }
            }else{
                textSize = currentTextSize * nMaxWidth / maxLineWidth;

                if(lines.length == 4){
                    int maxTextSize = Utils.dpToPixel(18, context);
                    if(maxTextSize < textSize){
                        textSize = maxTextSize;
                    }
                }
            }

            String confirm = reviewInfo.buttonClose.replace("\\n", System.getProperty("line.separator"));
            confirm =confirm.trim();
            // The size is applied before the text, both in pixels.
            confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            confirmButton.setText(confirm);
        }
    }

    @Override
    public void dismiss() {
        if (activity != null) {
            activity = null;
        }

        super.dismiss();
    }
}
