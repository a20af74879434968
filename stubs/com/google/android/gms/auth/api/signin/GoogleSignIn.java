/* Stand-in for Google Sign-In's GoogleSignIn (outside code, not served by any registry): no account is signed
   in until a sign-in result Intent carries a GoogleSignInAccount under GoogleSignInAccount.EXTRA. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static GoogleSignInAccount sAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : (GoogleSignInAccount) data.getSerializableExtra(GoogleSignInAccount.EXTRA);
        if (account == null) {
            return Task.forException(new ApiException(12501, "sign in cancelled"));
        }
        sAccount = account;
        return Task.forResult(account);
    }
}
