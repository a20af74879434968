/* Stand-in for the Kakao SDK's SystemInfo (outside code, not served by any registry): the KA header describes
   the stand-in SDK, the OS, the language, the device and the app package. */
package com.kakao.util.helper;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public final class SystemInfo {
    private static String kaHeader;

    public static void initialize(Context context) {
        kaHeader = "sdk/stand-in os/android-" + Build.VERSION.SDK_INT + " lang/" + Locale.getDefault().toLanguageTag()
                + " device/" + Build.MODEL + " android_pkg/" + context.getPackageName();
    }

    public static String getKAHeader() {
        return kaHeader;
    }
}
