/*
 * Static wrappers around the Google Play Games leaderboard and achievement clients, all bound to
 * the last signed-in Google account on Gateway's main activity. Each method first checks for that
 * account and does nothing without one, so callers need no sign-in check of their own. Every call
 * runs inside a try block whose exceptions are only logged, so failures never reach the caller.
 * The screen-opening methods wait for the client's intent and launch it for a result.
 */
package com.zalvovan.achievement;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;

import kr.co.seltetro.utils.Gateway;

public class AchievementManager {
    private static final String tag = "AchievementManager";
    public static final int CONTEXT_INIT_GP = 0;
    public static final int CONTEXT_LOGIN_GP = 1;
    public static final int CONTEXT_LOGOUT_GP = 2;
    public static final int CONTEXT_VALIDATE = 3;
    public static final int STATE_CHANNEL_LOGIN_RETRY = 5;
    /**
     * Request codes for startActivityForResult; both leaderboard screens share
     * REQUEST_LEADERBOARD, so a result cannot tell them apart.
     */
    public static final int REQUEST_ACHIEVEMENTS = 59001;
    public static final int REQUEST_LEADERBOARD = 59002;

    public AchievementManager() {
    }

    /**
     * Does nothing when no Google account is signed in; the leaderboard screen opens with request
     * code REQUEST_LEADERBOARD.
     */
    public static void showAllLeaderboard() {
        try {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(Gateway.GetMainActivity());
            if (account != null) {
                // The intent comes asynchronously; only on success is the screen started, and a
                // failed task is neither logged nor reported.
                Games.getLeaderboardsClient(Gateway.GetMainActivity(), GoogleSignIn.getLastSignedInAccount(Gateway.GetMainActivity())).getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                    public void onSuccess(Intent intent) {
                        Gateway.GetMainActivity().startActivityForResult(intent, REQUEST_LEADERBOARD);
                    }
                });
            }
        } catch (Exception e) {
            Log.d("AchievementManager", "showAllLeaderboard exception : " + e.getMessage());
        }

    }

    /**
     * Opens the screen of one leaderboard, named by the id in key, under the same account and
     * request-code rules as showAllLeaderboard.
     */
    public static void showLeaderboard(String key) {
        try {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(Gateway.GetMainActivity());
            if (account != null) {
                Games.getLeaderboardsClient(Gateway.GetMainActivity(), GoogleSignIn.getLastSignedInAccount(Gateway.GetMainActivity())).getLeaderboardIntent(key).addOnSuccessListener(new OnSuccessListener<Intent>() {
                    public void onSuccess(Intent intent) {
                        Gateway.GetMainActivity().startActivityForResult(intent, REQUEST_LEADERBOARD);
                    }
                });
            }
        } catch (Exception e) {
            Log.d("AchievementManager", "showLeaderboard exception : " + e.getMessage());
        }

    }

    /**
     * Fire-and-forget: the returned task is ignored, so a rejected or failed submission goes
     * unreported, and only synchronous exceptions reach the log.
     */
    public static void submitScore(String key, long score) {
        try {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(Gateway.GetMainActivity());
            if (account != null) {
                Games.getLeaderboardsClient(Gateway.GetMainActivity(), GoogleSignIn.getLastSignedInAccount(Gateway.GetMainActivity())).submitScore(key, score);
            }
        } catch (Exception e) {
            Log.d("AchievementManager", "submitScore exception : " + e.toString());
        }

    }

    /**
     * Opens the achievements screen with request code REQUEST_ACHIEVEMENTS, so
     * results can be told apart in onActivityResult.
     */
    public static void showAchievement() {
        try {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(Gateway.GetMainActivity());
            if (account != null) {
                Games.getAchievementsClient(Gateway.GetMainActivity(), account).getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                    public void onSuccess(Intent intent) {
                        Gateway.GetMainActivity().startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
                    }
                });
            }
        } catch (Exception e) {
            Log.d("AchievementManager", "showAchievement exception : " + e.toString());
        }

    }

    /**
     * Like submitScore, the unlock task is not observed; signed-out players are silently skipped.
     */
    public static void unlockAchievement(String key) {
        try {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(Gateway.GetMainActivity());
            if (account != null) {
                Games.getAchievementsClient(Gateway.GetMainActivity(), account).unlock(key);
            }
        } catch (Exception e) {
            Log.d("AchievementManager", "unlockAchievement exception : " + e.toString());
        }

    }

    /**
     * Implemented in native code; no Java body exists.
     */
    public static native void OnResult(int context, int state);
}
