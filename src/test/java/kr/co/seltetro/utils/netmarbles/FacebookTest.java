package kr.co.seltetro.utils.netmarbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.facebook.internal.CallbackManagerImpl;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** The game's Facebook and EveryZalvovan calls through N2ZalvovanSFacebook / N2ZalvovanSEveryZalvovan, the user playing Facebook's screens. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = { GameSide.Moodo.class, GameSide.GatewayNatives.class, GameSide.DeviceNatives.class,
        GameSide.TrackerNatives.class, GameSide.SdkNatives.class, GameSide.IapNatives.class,
        GameSide.PlatformNatives.class, ChannelTest.Natives.class, FacebookTest.Natives.class, FacebookTest.EveryNatives.class })
public class FacebookTest {
    @Implements(N2ZalvovanSFacebook.class)
    public static class Natives {
        private static void record(String name, boolean ok, String data) { GameSide.record(name + "(" + ok + "," + data + ")"); }
        @Implementation protected static void nativeFacebookMyInfo(boolean ok, String data, int len) { record("nativeFacebookMyInfo", ok, data); }
        @Implementation protected static void nativeFacebookFriendList(boolean ok, String data, int len) { record("nativeFacebookFriendList", ok, data); }
        @Implementation protected static void nativeFacebookInvite(boolean ok, String data, int len) { record("nativeFacebookInvite", ok, data); }
        @Implementation protected static void nativeCustomFacebookRequestDialog(boolean ok, String data, int len) { record("nativeCustomFacebookRequestDialog", ok, data); }
        @Implementation protected static void nativeFacebookInviters(boolean ok, String data, int len) { record("nativeFacebookInviters", ok, data); }
        @Implementation protected static void nativeFacebookDeleteInviters(boolean ok, String data, int len) { record("nativeFacebookDeleteInviters", ok, data); }
        @Implementation protected static void nativeFacebookPostImage(boolean ok, String data, int len) { record("nativeFacebookPostImage", ok, data); }
        @Implementation protected static void nativeFacebookPostFeed(boolean ok, String data, int len) { record("nativeFacebookPostFeed", ok, data); }
    }

    @Implements(N2ZalvovanSEveryZalvovan.class)
    public static class EveryNatives {
        @Implementation protected static void nativeEveryZalvovanMyInfo(boolean ok, String data, int len) { GameSide.record("nativeEveryZalvovanMyInfo(" + ok + "," + data + ")"); }
        @Implementation protected static void nativeEveryZalvovanFriendList(boolean ok, String data, int len) { GameSide.record("nativeEveryZalvovanFriendList(" + ok + "," + data + ")"); }
    }

    private MoodoMarble activity;

    @Before
    public void setUp() {
        ChannelTest.signOutChannels();
        activity = SessionGame.start().get();
    }

    private void connect(JSONObject user) {
        N2ZalvovanSSession.JconnectToChannel("Facebook");
        ChannelTest.answer(activity, Activity.RESULT_OK, new Intent().putExtra(CallbackManagerImpl.EXTRA_USER, user.toString()));
        ChannelTest.await("nativeConnectToChannel(true");
    }

    private static String data(String prefix) {
        String call = ChannelTest.await(prefix);
        return call.substring(call.indexOf(',') + 1, call.length() - 1);
    }

    @Test
    public void callsAnswerFromTheSignedInAccountAndItsFriendsPlayers() throws Exception {
        String friendPlayer = ChannelTest.newPlayer();
        connect(new JSONObject().put("id", "fb-11").put("name", "Lee"));
        ChannelTest.awaitLog(6, 1, "kitName", "Facebook");
        ChannelTest.newPlayer();
        JSONObject kim = new JSONObject("{id:'fb-10',name:'Kim',friends:[{id:'fb-11',name:'Lee'},{id:'fb-12',name:'Park'}],"
                + "apprequests:[{id:'req-1',from:{id:'fb-11',name:'Lee'}}]}");
        connect(kim);

        N2ZalvovanSFacebook.JgetFacebookMyInfo();
        JSONObject me = new JSONObject(data("nativeFacebookMyInfo(true"));
        assertEquals("fb-10", me.getString("facebookID"));
        assertEquals("Kim", me.getString("name"));
        N2ZalvovanSFacebook.JgetFacebookFriendList();
        JSONObject friends = new JSONObject(data("nativeFacebookFriendList(true"));
        assertEquals(friendPlayer, friends.getJSONArray("friends").getJSONObject(0).getString("playerID"));
        assertEquals("fb-12", friends.getJSONArray("nonAppfriends").getJSONObject(0).getString("facebookID"));
        N2ZalvovanSFacebook.JfacebookInviters();
        JSONObject inviter = new JSONArray(data("nativeFacebookInviters(true")).getJSONObject(0);
        assertEquals("req-1", inviter.getString("dataID"));
        assertEquals(friendPlayer, inviter.getString("playerID"));
        N2ZalvovanSFacebook.JfacebookDeleteInviters("[\"req-1\"]");
        ChannelTest.await("nativeFacebookDeleteInviters(true");
        N2ZalvovanSFacebook.JfacebookInviters();
        assertEquals("[]", data("nativeFacebookInviters(false"));

        N2ZalvovanSFacebook.JfacebookPostFeed("won", "Rich Wars", "", "https://richwars.example", "", "");
        ChannelTest.answer(activity, Activity.RESULT_OK, new Intent().putExtra(CallbackManagerImpl.EXTRA_USER, kim.toString()));
        ChannelTest.await("nativeFacebookPostFeed(true");
        File shot = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        N2ZalvovanSFacebook.JfacebookPostImage("my board", shot.getPath());
        assertTrue(data("nativeFacebookPostImage(true").contains("fb-10_"));

        N2ZalvovanSFacebook.JfacebookInviteFriends("join me", "Rich Wars");
        ChannelTest.answer(activity, Activity.RESULT_OK, new Intent().putStringArrayListExtra("to", new ArrayList<>(Arrays.asList("fb-12"))));
        assertEquals("fb-12", new JSONObject(data("nativeFacebookInvite(true")).getJSONArray("to").getString(0));
        N2ZalvovanSFacebook.JfacebookPostUIImage("my board", shot.getPath());
        ChannelTest.answer(activity, Activity.RESULT_OK, new Intent());
        ChannelTest.await("nativeFacebookPostImage(true");
        N2ZalvovanSFacebook.JfacebookPostUIFeed("Rich Wars", "", "https://richwars.example", "", "", "won");
        ChannelTest.answer(activity, Activity.RESULT_CANCELED, null);
        ChannelTest.await("nativeFacebookPostFeed(false");
        N2ZalvovanSFacebook.JcustomFacebookRequestDialog("Help", "send gold", "fb-11", "1");
        ChannelTest.answer(activity, Activity.RESULT_OK, new Intent());
        ChannelTest.await("nativeCustomFacebookRequestDialog(true");
    }

    @Test
    public void withoutFacebookCallsFailAndOpenLinkNeedsTheApp() throws Exception {
        ChannelTest.newPlayer();
        N2ZalvovanSFacebook.JgetFacebookMyInfo();
        ChannelTest.await("nativeFacebookMyInfo(false");
        N2ZalvovanSFacebook.JfacebookPostFeed("won", "", "", "", "", "");
        assertEquals("AccessToken is null", data("nativeFacebookPostFeed(false"));
        N2ZalvovanSFacebook.JfacebookInviteFriends("join me", "Rich Wars");
        ChannelTest.answer(activity, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", data("nativeFacebookInvite(false"));

        assertFalse(N2ZalvovanSFacebook.JOpenLink("https://facebook.example/richwars", "77"));
        PackageInfo katana = new PackageInfo();
        katana.packageName = "com.facebook.katana";
        katana.versionCode = 3002850;
        shadowOf(activity.getPackageManager()).installPackage(katana);
        assertTrue(N2ZalvovanSFacebook.JOpenLink("https://facebook.example/richwars", "77"));
        assertEquals("fb://facewebmodal/f?href=https://facebook.example/richwars", shadowOf(activity).getNextStartedActivity().getDataString());

        N2ZalvovanSEveryZalvovan.JgetEveryZalvovanMyInfo();
        assertEquals(196611, new JSONObject(data("nativeEveryZalvovanMyInfo(false")).getJSONObject("result").getInt("code"));
        N2ZalvovanSEveryZalvovan.JgetEveryZalvovanFriendList();
        assertEquals(196611, new JSONObject(data("nativeEveryZalvovanFriendList(false")).getJSONObject("result").getInt("code"));
    }
}
