package kr.co.seltetro.f3render;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class F3PlatformUtil {

    static Application mApplication = null;
    static Activity mMainActivity = null;

    public static void initialize(Application application, Activity activity) {
        mApplication = application;
        mMainActivity = activity;
        F3WebView.sharedInstance().initialize(activity);
    }

    public static native void nativeSetWritablePathType(int type);

    public static Activity getMainActivity() {
        return mMainActivity;
    }

    public static void setClipboardString(final String text) {
        mMainActivity.runOnUiThread(new Runnable() {
            public void run() {
                ClipboardManager clipboard = (ClipboardManager) mApplication.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
            }
        });
    }
}
