package kr.co.seltetro.utils.netmarbles;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.zalvovan.richwars.GameSide;
import com.zalvovan.richwars.MoodoMarble;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;

/** Kakao as the game drives it through N2ZalvovanSSession and N2ZalvovanSKakao, with the user playing KakaoTalk's login screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = { GameSide.Moodo.class, GameSide.GatewayNatives.class, GameSide.DeviceNatives.class,
        GameSide.TrackerNatives.class, GameSide.SdkNatives.class, GameSide.IapNatives.class,
        GameSide.PlatformNatives.class, ChannelTest.Natives.class, KakaoTest.Natives.class })
public class KakaoTest {
    @Implements(N2ZalvovanSKakao.class)
    public static class Natives {
        @Implementation protected static void nativeKakaoUnregister(boolean ok, String json, int len) { GameSide.record("nativeKakaoUnregister(" + ok + "," + json + ")"); }
        @Implementation protected static void nativeKakaoMyInfo(boolean ok, String json, int len) { GameSide.record("nativeKakaoMyInfo(" + ok + "," + json + ")"); }
        @Implementation protected static void nativeKakaoFriendList(boolean ok, String json, int len) { GameSide.record("nativeKakaoFriendList(" + ok + "," + json + ")"); }
        @Implementation protected static void nativeKakaoSendMessage(boolean ok, String json, int len) { GameSide.record("nativeKakaoSendMessage(" + ok + "," + json + ")"); }
        @Implementation protected static void nativeKakaoStory(boolean ok, String json, int len) { GameSide.record("nativeKakaoStory(" + ok + "," + json + ")"); }
    }

    private MoodoMarble activity;

    @Before
    public void setUp() {
        ChannelTest.signOutChannels();
        activity = SessionGame.start().get();
    }

    private void connect(long id, String friends) throws Exception {
        N2ZalvovanSSession.JconnectToChannel("Kakao");
        ChannelTest.answer(activity, Activity.RESULT_OK, new Intent().putExtra(com.kakao.auth.Session.EXTRA_USER,
                new JSONObject().put("id", id).put("nickname", "user" + id).put("friends", new JSONArray(friends)).toString()));
        JSONObject json = SessionGame.json(ChannelTest.await("nativeConnectToChannel(true"));
        assertEquals(String.valueOf(id), json.getJSONObject("channelIds").getString("Kakao"));
    }

    @Test
    public void friendsInTheGameComeWithTheirPlayersAndAKnownAccountLoadsItsPlayer() throws Exception {
        String first = ChannelTest.newPlayer();
        connect(501, "[{id:502,nickname:Yoon,appRegistered:true},{id:503,nickname:Seo}]");
        ChannelTest.awaitLog(6, 1, "kitName", "Kakao_v2");
        String second = ChannelTest.newPlayer();
        connect(502, "[{id:501,nickname:Han,appRegistered:true}]");

        N2ZalvovanSKakao.JgetKakaoFriendList();
        JSONObject friends = SessionGame.json(ChannelTest.await("nativeKakaoFriendList(true"));
        assertEquals(1, friends.getJSONArray("appBuddyList").length());
        assertEquals(first, friends.getJSONArray("appBuddyList").getJSONObject(0).getString("playerID"));
        assertEquals(0, friends.getJSONArray("buddyList").length());

        ChannelTest.newPlayer();
        connect(501, "[{id:502,nickname:Yoon,appRegistered:true},{id:503,nickname:Seo}]");
        assertEquals(first, ChannelTest.playerId());

        N2ZalvovanSKakao.JgetKakaoFriendList();
        friends = SessionGame.json(ChannelTest.await("nativeKakaoFriendList(true"));
        assertEquals(second, friends.getJSONArray("appBuddyList").getJSONObject(0).getString("playerID"));
        assertEquals("503", friends.getJSONArray("buddyList").getJSONObject(0).getString("kakaoID"));
    }

    @Test
    public void profileMessagesStoryAndUnregisterReachTheGame() throws Exception {
        ChannelTest.newPlayer();
        N2ZalvovanSKakao.JsendKakaoMessage("602", "tpl-1", "{\"gift\":\"gold\"}", "hi");
        assertEquals(196610, SessionGame.json(ChannelTest.await("nativeKakaoSendMessage(false")).getInt("code"));

        connect(601, "[{id:602,nickname:Lim,appRegistered:true}]");
        N2ZalvovanSKakao.JgetKakaoMyInfo();
        JSONObject me = SessionGame.json(ChannelTest.await("nativeKakaoMyInfo(true")).getJSONObject("profile");
        assertEquals("601", me.getString("kakaoID"));
        N2ZalvovanSKakao.JgetKakaoFriendList();
        ChannelTest.await("nativeKakaoFriendList(true");
        N2ZalvovanSKakao.JsendKakaoMessage("602", "tpl-1", "{\"gift\":\"gold\"}", "hi");
        ChannelTest.await("nativeKakaoSendMessage(true");
        N2ZalvovanSKakao.JpostKakaoStory("first win", null, "story-1");
        ChannelTest.await("nativeKakaoStory(true");

        N2ZalvovanSKakao.JkakaoUnregister();
        ChannelTest.await("nativeKakaoUnregister(true");
        N2ZalvovanSSession.JgetChannelId("Kakao");
        assertEquals("", ChannelTest.value("nativeGetChannelId"));
        N2ZalvovanSKakao.JgetKakaoMyInfo();
        assertEquals("KAKAO_DOMAIN", SessionGame.json(ChannelTest.await("nativeKakaoMyInfo(false")).getJSONObject("result").getString("domain"));
    }
}
