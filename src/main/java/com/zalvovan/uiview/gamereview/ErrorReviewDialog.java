/*
 * Shows a title-less error dialog on a transparent window, with its layout and views found by
 * resource name at runtime. The constructor sets the window features before any content exists.
 * onCreate then inflates the layout and wires the round container and the confirm button.
 * dismiss() drops the held Activity reference.
 */
package com.zalvovan.uiview.gamereview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.util.Utils;

/**
 * 게임평가 에러창
 */

public class ErrorReviewDialog extends Dialog {
    private static final String TAG = ErrorReviewDialog.class.getName();

    private Activity activity = null;

    public ErrorReviewDialog(Activity activity) {
        super(activity
                , Configuration.UIVIEW_DEFAULT_THEME
        );
        // requestFeature must run before any content is added to the window, or Android throws an
        // AndroidRuntimeException, so it happens here rather than after setContentView in
        // onCreate.
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
            // ColorDrawable(0) is fully transparent, so only the shapes drawn by the layout itself
            // are visible.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        }

        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hardware-acceleration window flag only exists from API 11, so older devices skip it.
        if(Build.VERSION.SDK_INT >= 11){
			Window dialogWindow = this.getWindow();
			if( dialogWindow != null){
				dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
		}

        int layoutId = Utils.getLayoutId(activity.getApplicationContext(), "nm_gamereview_error");
        setContentView(layoutId);
        initRoundLayout();
        initCloseButton();
    }

    private void initRoundLayout() {
        int id = Utils.getViewId(activity.getApplicationContext(), "nm_gamereview_error_round_layout");
        View view = findViewById(id);

        if (view == null) {
            Log.w(TAG, "nm_gamereview_error_round_layout is not found. nm_gamereview_error.xml is modified?");
            return;
        }

        // Only API 11 to 17 switch the round container to a software layer; on other levels it
        // keeps the window's default rendering.
        if (Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT < 18) {
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void initCloseButton() {
    	Button button = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id", "nm_gamereview_error_confirm"));

        if (button == null) {
            Log.w(TAG, "nm_gamereview_error_confirm is not found. nm_gamereview_error.xml is modified?");
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel() reports the close to any cancel listener before the dialog is
                    // dismissed.
                    cancel();
                    dismiss();
                }
            });
        }
    }

    @Override
    public void dismiss() {
        // Clearing the field means the dialog no longer references the Activity once it is closed.
        activity = null;

        super.dismiss();
    }

}
