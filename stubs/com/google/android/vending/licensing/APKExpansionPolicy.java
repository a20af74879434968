/* Stand-in for the Google Play Licensing Library's APKExpansionPolicy (outside code, not served by any registry): it holds the expansion files that a licensed answer names; the stand-in never gets one, so it names none. */
package com.google.android.vending.licensing;

import android.content.Context;

public class APKExpansionPolicy implements Policy {
    public static final int MAIN_FILE_URL_INDEX = 0;

    public APKExpansionPolicy(Context context, AESObfuscator obfuscator) {
    }

    public String getExpansionURL(int index) {
        return null;
    }
}
