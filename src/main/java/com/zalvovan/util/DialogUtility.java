package com.zalvovan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class DialogUtility {
    private static final String TAG = DialogUtility.class.getName();

    /**
     * Looks the game up at gameInfoUrl ({"packageName", "marketUrl"}) and asks whether to start it
     * when it is installed, or to open its store page when it is not.
     */
    public static void showRunorInstallGame(final Activity activity, String gameInfoUrl, String gameCode, final int theme, final DialogInterface.OnDismissListener dismissListener) {
        if (activity == null || TextUtils.isEmpty(gameInfoUrl) || TextUtils.isEmpty(gameCode)) {
            Log.w(TAG, "showRunorInstallGame: activity, gameInfoUrl or gameCode is empty");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("gameCode", gameCode);
        params.put("market", Configuration.getMarket());

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(gameInfoUrl, "GET");
        httpAsyncTask.addHeader("Accept", "application/json");
        httpAsyncTask.execute(params, new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                String packageName = null;
                String marketUrl = null;
                if (result.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        packageName = jsonObject.optString("packageName");
                        marketUrl = jsonObject.optString("marketUrl", "market://details?id=" + packageName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                showDialog(activity, theme, packageName, marketUrl, dismissListener);
            }
        });
    }

    private static void showDialog(final Activity activity, final int theme, final String packageName, final String marketUrl, final DialogInterface.OnDismissListener dismissListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);
                if (TextUtils.isEmpty(packageName)) {
                    builder.setMessage(getString(activity, "nm_uiview_network_error"));
                    builder.setPositiveButton(android.R.string.ok, null);
                } else {
                    final Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                    String prefix = launchIntent != null ? "nm_uiview_start_game_" : "nm_uiview_download_game_";
                    builder.setMessage(getString(activity, prefix + "desc"));
                    builder.setNegativeButton(getString(activity, prefix + "cancle"), null);
                    builder.setPositiveButton(getString(activity, prefix + "confirm"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                activity.startActivity(launchIntent != null ? launchIntent : new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                builder.setOnDismissListener(dismissListener);
                builder.show();
            }
        });
    }

    private static String getString(Activity activity, String name) {
        return activity.getString(Utils.getStringId(activity.getApplicationContext(), name));
    }
}
