/* Stand-in for Google Play Games' Player (outside code, not served by any registry): the player of the
   signed-in account, known by the account's id and name; no icon. */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Player {
    private final GoogleSignInAccount mAccount;

    Player(GoogleSignInAccount account) {
        mAccount = account;
    }

    public String getPlayerId() {
        return mAccount.getId();
    }

    public String getDisplayName() {
        return mAccount.getDisplayName();
    }

    public String getIconImageUrl() {
        return null;
    }
}
