package com.zalvovan.uiview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.util.Utils;

/**
 * Asks whether to quit the game. Every way out of the dialog reports onClosed; the exit button
 * also finishes the activity.
 */
public class Exit implements IUIView {
    public static int EXIT;
    private static final String TAG = Exit.class.getName();

    private static class ExitHolder {
        static final Exit instance = new Exit();
    }

    public static Exit getInstance() {
        return ExitHolder.instance;
    }

    private Exit() {
    }

    @Override
    public void setLocation(int start, int end) {
        EXIT = start;
    }

    private Dialog exitDialog;

    @Override
    public void show(int location, final UIView.UIViewListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.w(TAG, "activity is null");
            if (listener != null) {
                listener.onFailed();
            }
            return;
        }

        final Dialog dialog = new Dialog(activity, com.zalvovan.Configuration.UIVIEW_DEFAULT_THEME);
        dialog.setContentView(Utils.getLayoutId(activity.getApplicationContext(), "nm_exit_view"));
        dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "marblepop_exitview_cancelbutton")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(Utils.getViewId(activity.getApplicationContext(), "marblepop_exitview_exitbutton")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                exitDialog = null;
                if (listener != null) {
                    listener.onClosed();
                }
            }
        });
        exitDialog = dialog;
        dialog.show();
        if (listener != null) {
            listener.onOpened();
        }
    }

    @Override
    public void close() {
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        close();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreatedSession() {
    }

    @Override
    public void onInitializedSession() {
    }

    @Override
    public void onSignedSession() {
    }

    @Override
    public void onUpdatedSession(int update) {
    }
}
