/* Stand-in for Google Sign-In's GoogleSignInClient (outside code, not served by any registry): silent sign-in
   gives the signed-in account or fails with status 4 (sign-in required). */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.sAccount;
        return account != null ? Task.forResult(account) : Task.forException(new ApiException(4, "sign in required"));
    }

    public Task<Void> signOut() {
        GoogleSignIn.sAccount = null;
        return Task.forResult(null);
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }
}
