package com.zalvovan.N2.ApkExpansion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ExpansionDownloaderActivity extends Activity implements LicenseCheckerCallback {

    private static final String TAG = "APKExpansion";
    private static final int REQUEST_CODE = 4096;
    private static final byte[] SALT = new byte[] { 12, -43, 72, 5, -88, 31, 9, -120, 64, 17, -2, 98, -51, 36, 7, -77, 110, -19, 48, 3 };

    private LicenseChecker mChecker = null;
    private APKExpansionPolicy mPolicy = null;

    public static boolean srart(Activity activity, int splashResId, String publicKey, int versionCode, long fileSize) {
        File file = getMainFile(activity, versionCode);
        if (file.exists() && file.length() == fileSize) {
            return false;
        }
        Intent intent = new Intent(activity, ExpansionDownloaderActivity.class);
        intent.putExtra("splash", splashResId);
        intent.putExtra("publicKey", publicKey);
        intent.putExtra("versionCode", versionCode);
        intent.putExtra("fileSize", fileSize);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return true;
    }

    private static File getMainFile(Context context, int versionCode) {
        return new File(context.getObbDir(), "main." + versionCode + "." + context.getPackageName() + ".obb");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView splash = new ImageView(this);
        splash.setImageResource(getIntent().getIntExtra("splash", 0));
        setContentView(splash);

        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        mPolicy = new APKExpansionPolicy(this, new AESObfuscator(SALT, getPackageName(), deviceId));
        mChecker = new LicenseChecker(this, mPolicy, getIntent().getStringExtra("publicKey"));
        mChecker.checkAccess(this);
    }

    @Override
    public void allow(int reason) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = getMainFile(ExpansionDownloaderActivity.this, getIntent().getIntExtra("versionCode", 0));
                try (InputStream in = new URL(mPolicy.getExpansionURL(APKExpansionPolicy.MAIN_FILE_URL_INDEX)).openStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "download failed: " + e.toString());
                }
                finishWith(file.length() == getIntent().getLongExtra("fileSize", 0) ? RESULT_OK : RESULT_CANCELED);
            }
        }).start();
    }

    @Override
    public void dontAllow(int reason) {
        Log.e(TAG, "not licensed: " + reason);
        finishWith(RESULT_CANCELED);
    }

    @Override
    public void applicationError(int errorCode) {
        Log.e(TAG, "licence check error: " + errorCode);
        finishWith(RESULT_CANCELED);
    }

    private void finishWith(final int resultCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setResult(resultCode);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mChecker.onDestroy();
    }
}
