/* Stand-in for the Google Play Licensing Library's LicenseCheckerCallback (outside code, not served by any registry). */
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
