/* Stand-in for Google Play services' ConnectionResult (outside code, not served by any registry): an error
   code and, when the user can fix it, the activity Intent that does so. */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;
    private final int mErrorCode;
    private final Intent mResolution;

    public ConnectionResult(int errorCode, Intent resolution) {
        mErrorCode = errorCode;
        mResolution = resolution;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean hasResolution() {
        return mResolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(mResolution, requestCode);
    }
}
