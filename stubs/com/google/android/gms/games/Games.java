/* Stand-in for Google Play Games' Games entry class (outside code, not served by any registry): hands out the
   stand-in clients for the signed-in account; no games server behind them. */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    public static final String API = "games";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
        return new PlayersClient(account);
    }

    public static PlayerStatsClient getPlayerStatsClient(Context context, GoogleSignInAccount account) {
        return new PlayerStatsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient();
    }

    public static VideosClient getVideosClient(Activity activity, GoogleSignInAccount account) {
        return new VideosClient();
    }

    public static final class Leaderboards {
        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return LeaderboardsClient.intent(null);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return LeaderboardsClient.intent(leaderboardId);
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            LeaderboardsClient.submittedScores.put(leaderboardId, score);
        }
    }
}
