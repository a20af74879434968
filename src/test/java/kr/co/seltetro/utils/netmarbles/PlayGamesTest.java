package kr.co.seltetro.utils.netmarbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.VideosClient;
import com.zalvovan.GooglePlus;
import com.zalvovan.achievement.AchievementManager;
import com.zalvovan.gpgs.media.SimpleAVRecorder;
import com.zalvovan.richwars.GameSide;
import com.zalvovan.richwars.MoodoMarble;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Play Games as the game uses it: leaderboards, achievements, capture and its own Games client, signed in or not. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = { GameSide.Moodo.class, GameSide.GatewayNatives.class, GameSide.DeviceNatives.class,
        GameSide.TrackerNatives.class, GameSide.SdkNatives.class, GameSide.IapNatives.class,
        GameSide.PlatformNatives.class, ChannelTest.Natives.class, PlayGamesTest.Natives.class,
        PlayGamesTest.RecorderNatives.class, PlayGamesTest.CustomNatives.class })
public class PlayGamesTest {
    @Implements(N2ZalvovanSGooglePlus.class)
    public static class Natives {
        @Implementation protected static void nativeGooglePlusMyInfo(boolean ok, String json, int len) { GameSide.record("nativeGooglePlusMyInfo(" + ok + "," + json + ")"); }
    }

    @Implements(SimpleAVRecorder.class)
    public static class RecorderNatives {
        @Implementation protected static void nativeGetShowCaptureOverlay(boolean show) { GameSide.record("nativeGetShowCaptureOverlay(" + show + ")"); }
    }

    @Implements(N2CustomGooglePlus.class)
    public static class CustomNatives {
        @Implementation protected static void nativeCustomGooglePlusConnect(boolean ok, int error) { GameSide.record("nativeCustomGooglePlusConnect(" + ok + "," + error + ")"); }
    }

    private MoodoMarble activity;

    @Before
    public void setUp() {
        ChannelTest.signOutChannels();
        ReflectionHelpers.setStaticField(N2CustomGooglePlus.class, "mInstance", null);
        activity = SessionGame.start().get();
        ChannelTest.newPlayer();
    }

    /** The activity the game started for a result, after letting posted work run. */
    private ShadowActivity.IntentForResult started() {
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void signedInPlayerReachesLeaderboardsAchievementsAndCapture() throws Exception {
        N2ZalvovanSSession.JconnectToChannel("GooglePlus");
        ChannelTest.answer(activity, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInAccount.EXTRA, new GoogleSignInAccount("g-200", "Choi", "code")));
        ChannelTest.await("nativeConnectToChannel(true");
        ChannelTest.awaitLog(1000, 1, "gameCode", "richwars");

        N2ZalvovanSGooglePlus.JgetGooglePlusMyInfo();
        JSONObject profile = SessionGame.json(ChannelTest.await("nativeGooglePlusMyInfo(true")).getJSONObject("profile");
        assertEquals("g-200", profile.getString("googlePlusID"));
        assertEquals(ChannelTest.playerId(), profile.getString("playerID"));
        ChannelTest.awaitLog(101, 7, "ChannelCode", "5");

        AchievementManager.showLeaderboard("lb-gold");
        ShadowActivity.IntentForResult board = started();
        assertEquals(AchievementManager.REQUEST_LEADERBOARD, board.requestCode);
        assertEquals("lb-gold", board.intent.getStringExtra("leaderboardId"));
        AchievementManager.showAllLeaderboard();
        assertEquals(59002, started().requestCode);
        AchievementManager.showAchievement();
        assertEquals(59001, started().requestCode);
        AchievementManager.submitScore("lb-gold", 1200L);
        AchievementManager.unlockAchievement("first-win");
        assertEquals(Long.valueOf(1200L), LeaderboardsClient.submittedScores.get("lb-gold"));
        assertTrue(AchievementsClient.unlocked.contains("first-win"));

        assertEquals(SimpleAVRecorder.AVRECORDER_ERR_PLAYGAME_VER, SimpleAVRecorder.startRecording());
        PackageInfo games = new PackageInfo();
        games.packageName = "com.google.android.play.games";
        games.versionName = "5.9.8706 (123-abc)";
        shadowOf(activity.getPackageManager()).installPackage(games);
        SimpleAVRecorder.InitGoogleVideo();
        assertEquals(SimpleAVRecorder.AVRECORDER_EVENT_OK, SimpleAVRecorder.startRecording());
        assertEquals(SimpleAVRecorder.GPGS_RECORDING, started().requestCode);
        for (VideosClient.OnCaptureOverlayStateListener listener : VideosClient.overlayStateListeners) {
            listener.onCaptureOverlayStateChanged(1);
        }
        ChannelTest.await("nativeGetShowCaptureOverlay(true)");
        SimpleAVRecorder.getShowCaptureOverlay();
        ChannelTest.await("nativeGetShowCaptureOverlay(false)");

        N2CustomGooglePlus.Jn2CustomGooglePlusInitGoogleApiClient();
        N2CustomGooglePlus.Jn2CustomGooglePlusConnect();
        ChannelTest.await("nativeCustomGooglePlusConnect(true,0)");
        N2CustomGooglePlus.Jn2CustomGooglePlusSubmitScore("lb-silver", 70);
        N2CustomGooglePlus.Jn2CustomGooglePlusShowLeaderBoard("lb-silver");
        assertEquals(9002, started().requestCode);
        assertEquals(Long.valueOf(70L), LeaderboardsClient.submittedScores.get("lb-silver"));
    }

    @Test
    public void withoutAGoogleAccountNothingIsShownAndCaptureIsRefused() throws Exception {
        AchievementManager.showAllLeaderboard();
        AchievementManager.showAchievement();
        AchievementManager.submitScore("lb-none", 5L);
        assertNull(started());
        assertNull(LeaderboardsClient.submittedScores.get("lb-none"));
        assertEquals(SimpleAVRecorder.AVRECORDER_ERR_CONNECT, SimpleAVRecorder.startRecording());
        SimpleAVRecorder.getShowCaptureOverlay();
        ChannelTest.await("nativeGetShowCaptureOverlay(false)");

        N2ZalvovanSGooglePlus.JgooglePlusShowLeaderBoard(77);
        assertNull(started());
        N2ZalvovanSGooglePlus.JgetGooglePlusMyInfo();
        assertEquals(196609, SessionGame.json(ChannelTest.await("nativeGooglePlusMyInfo(false")).getJSONObject("result").getInt("code"));

        N2CustomGooglePlus.Jn2CustomGooglePlusInitGoogleApiClient();
        N2CustomGooglePlus.Jn2CustomGooglePlusConnect();
        ChannelTest.answer(activity, Activity.RESULT_CANCELED, null);
        ChannelTest.await("nativeCustomGooglePlusConnect(false,0)");

        GooglePlus.authenticate(result -> GameSide.record("authenticated(" + result.getCode() + ")"));
        ChannelTest.answer(activity, Activity.RESULT_CANCELED, null);
        ChannelTest.await("authenticated(131073)");
    }
}
