/* Stand-in for Google Play Games' PlayersClient (outside code, not served by any registry). */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class PlayersClient {
    private final GoogleSignInAccount mAccount;

    PlayersClient(GoogleSignInAccount account) {
        mAccount = account;
    }

    public Task<Player> getCurrentPlayer() {
        return Task.forResult(new Player(mAccount));
    }
}
