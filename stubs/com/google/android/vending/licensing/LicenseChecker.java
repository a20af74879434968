/* Stand-in for the Google Play Licensing Library's LicenseChecker (outside code, not served by any registry): the licence server can't be had, so every check is refused as not licensed. */
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }

    public void onDestroy() {
    }
}
