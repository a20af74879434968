/*
 * Relays Google+ profile and friend-list requests to the Zalvovan GooglePlus SDK and returns the
 * replies to native code as JSON, in the same way as the EveryZalvovan bridge. A UI-thread task
 * starts each request, a shared static listener wraps the Result and payload, and a
 * rendering-thread task serializes them with Gson for the native callback. The class also opens
 * the Google Play Games leaderboard screen through the SDK's GoogleApiClient and forwards the
 * plus-scope flag; these two methods produce no native callback.
 */
package kr.co.seltetro.utils.netmarbles;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.gson.Gson;
import com.zalvovan.GooglePlus;
import com.zalvovan.Result;

import java.util.List;

public class N2ZalvovanSGooglePlus {

    /**
     * Returns the user's information.
     */
    public static void JgetGooglePlusMyInfo(){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GooglePlus.requestMyProfile(mGooglePlusRequestMyProfileListener);
            }
        });
    }
    /**
     * One listener instance serves every JgetGooglePlusMyInfo call and holds no per-request data.
     */
    public static GooglePlus.RequestMyProfileListener mGooglePlusRequestMyProfileListener = new GooglePlus.RequestMyProfileListener() {
        @Override
        public void onReceived(final Result _result, final GooglePlus.GooglePlusProfile _profile) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    N2GooglePlusRequestMyProfile result = new N2GooglePlusRequestMyProfile();
                    result.result = _result;
                    result.profile = _profile;

                    Gson gson = new Gson();
                    // Keys follow the holder's field names, "result" and "profile"; under Gson's
                    // defaults a null profile is omitted from the JSON.
                    String str = gson.toJson(result);
                    // The boolean lets native code test success before parsing; the size is
                    // String.length(), counted in UTF-16 units.
                    nativeGooglePlusMyInfo(_result.isSuccess(), str.toString(), str.toString().length());
                }
            });
        }
    };

    public static class N2GooglePlusRequestMyProfile{
        public Result result;
        public GooglePlus.GooglePlusProfile profile;
    }

    /**
     * Returns a list of the user's friends that are registered as friends.
     */
    public static void JgetGooglePlusFriendList(){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GooglePlus.requestFriends(mGooglePlusRequestFriendsListener);
            }
        });
    }

    public static GooglePlus.RequestFriendsListener mGooglePlusRequestFriendsListener = new GooglePlus.RequestFriendsListener() {
        @Override
        public void onReceived(final Result _result, final List<GooglePlus.GooglePlusProfile> _appBuddyList, final List<GooglePlus.GooglePlusProfile> _buddyList) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    N2GooglePlusRequestFriends result = new N2GooglePlusRequestFriends();
                    result.result = _result;
                    result.appBuddyList = _appBuddyList;
                    result.buddyList = _buddyList;

                    Gson gson = new Gson();
                    String str = gson.toJson(result);
                    // Friend replies use the same three-argument shape, with both lists carried
                    // inside the one JSON string.
                    nativeGooglePlusFriendList(_result.isSuccess(), str.toString(), str.toString().length());
                }
            });
        }
    };

    public static class N2GooglePlusRequestFriends{
        public Result result;
        public List<GooglePlus.GooglePlusProfile> appBuddyList;
        public List<GooglePlus.GooglePlusProfile> buddyList;
    }

    /**
     * Shows all leaderboards if the Google API client is connected.
     * The given id is stored and used as the activity request code.
     *
     * @param leaderboardID
     */
    public static void JgooglePlusShowLeaderBoard(final int leaderboardID){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GoogleApiClient apiClient = GooglePlus.getGoogleAPIClient();
                // When the client is null or not connected, nothing happens: no screen opens and
                // native code gets no notice.
                if (apiClient != null && apiClient.isConnected()) {
                    N2ZalvovanSCommon commonObj = N2ZalvovanSCommon.getInstance();
                    // The id is recorded on the shared N2ZalvovanSCommon instance before the
                    // launch and is also reused as the request code below.
                    commonObj.setGoogleLeaderboard(leaderboardID);
                    // The intent shows all leaderboards, so the id does not choose which one is
                    // displayed; as the request code it must be zero or more for Android to
                    // deliver a result to onActivityResult.
                    commonObj.getActivity().startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(apiClient), leaderboardID);
                }
            }
        });
    }

    /**
     * Sets whether the Google+ plus scope is added.
     *
     * @param enabled
     */
    public static void JsetAddPlusScope(final boolean enabled){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is only forwarded; when it takes effect is decided by GooglePlus, not
                // here.
                GooglePlus.setAddPlusScope(enabled);
            }
        });
    }

    // static JNI Native Methods
    public static native void nativeGooglePlusMyInfo(boolean _result, String _str, int _size);
    /**
     * Same argument order as nativeGooglePlusMyInfo: success flag, JSON text, then its UTF-16
     * length.
     */
    public static native void nativeGooglePlusFriendList(boolean _result, String _str, int _size);
}
