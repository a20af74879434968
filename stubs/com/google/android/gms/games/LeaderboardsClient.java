/* Stand-in for Google Play Games' LeaderboardsClient (outside code, not served by any registry): keeps the
   last score submitted to each leaderboard; the intents name the board to show. */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {
    public static final Map<String, Long> submittedScores = new HashMap<>();

    LeaderboardsClient() {
    }

    static Intent intent(String leaderboardId) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS").putExtra("leaderboardId", leaderboardId);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Task.forResult(intent(null));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Task.forResult(intent(leaderboardId));
    }

    public void submitScore(String leaderboardId, long score) {
        submittedScores.put(leaderboardId, score);
    }
}
