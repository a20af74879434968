/* Stand-in for Google Sign-In's GoogleSignInAccount (outside code, not served by any registry): the account a
   sign-in result carries. */
package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

public class GoogleSignInAccount implements Serializable {
    public static final String EXTRA = "googleSignInAccount";
    private final String mId, mDisplayName, mServerAuthCode;

    public GoogleSignInAccount(String id, String displayName, String serverAuthCode) {
        mId = id;
        mDisplayName = displayName;
        mServerAuthCode = serverAuthCode;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getServerAuthCode() {
        return mServerAuthCode;
    }
}
