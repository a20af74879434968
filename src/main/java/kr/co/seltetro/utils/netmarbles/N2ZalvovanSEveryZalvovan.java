/*
 * Sends EveryZalvovan requests for the user's own profile and friend lists from a UI-thread task,
 * and turns each reply into JSON for native code. Each Jget method passes one shared static
 * listener, which wraps the Result and payload in a small holder class, serializes it with Gson
 * inside a rendering-thread task, and calls the matching native method with the success flag, the
 * JSON text and its length. The callbacks carry no request identifier, so native code cannot match
 * a reply to a particular call.
 */
package kr.co.seltetro.utils.netmarbles;

import com.google.gson.Gson;
import com.zalvovan.EveryZalvovan;
import com.zalvovan.Result;

import java.util.List;

/**
 * Relays EveryZalvovan profile and friend requests. Results go back to native code as JSON on the
 * rendering thread.
 */
public class N2ZalvovanSEveryZalvovan {


    /**
     * Returns the user's information.
     */
    public static void JgetEveryZalvovanMyInfo(){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EveryZalvovan.requestMyProfile(mEveryZalvovanRequestMyProfileListener);
            }
        });
    }

    /**
     * The same listener instance is passed to every request, so it must not keep per-call state.
     */
    public static EveryZalvovan.RequestMyProfileListener mEveryZalvovanRequestMyProfileListener = new EveryZalvovan.RequestMyProfileListener() {
        @Override
        public void onReceived(final Result _result, final EveryZalvovan.EveryZalvovanProfile _profile) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    N2EveryZalvovanRequestMyProfile result = new N2EveryZalvovanRequestMyProfile();
                    result.result = _result;
                    result.profile = _profile;

                    // Gson names JSON keys after the holder's fields, giving "result" and
                    // "profile"; under Gson's default settings a null profile is left out of the
                    // text rather than written as null.
                    Gson gson = new Gson();
                    String str = gson.toJson(result);
                    // isSuccess() is sent separately so native code can branch without parsing the
                    // JSON; the size is the UTF-16 length of the string, not its byte count.
                    nativeEveryZalvovanMyInfo(_result.isSuccess(), str.toString(), str.toString().length());
                }
            });
        }
    };

    public static class N2EveryZalvovanRequestMyProfile{
        public Result result;
        public EveryZalvovan.EveryZalvovanProfile profile;
    }

    /**
     * Returns a list of the user's friends that are registered as friends.
     */
    public static void JgetEveryZalvovanFriendList(){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EveryZalvovan.requestFriends(mEveryZalvovanRequestFriendsListener);
            }
        });
    }

    public static EveryZalvovan.RequestFriendsListener mEveryZalvovanRequestFriendsListener = new EveryZalvovan.RequestFriendsListener() {
        @Override
        public void onReceived(final Result _result, final List<EveryZalvovan.EveryZalvovanProfile> _appBuddyList, final List<EveryZalvovan.EveryZalvovanProfile> _buddyList) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                @Override
                public void run() {
                    N2EveryZalvovanRequestFriends result = new N2EveryZalvovanRequestFriends();
                    result.result = _result;
                    result.appBuddyList = _appBuddyList;
                    // appBuddyList and buddyList stay under separate keys in the JSON, so native
                    // code must read both lists to see every friend returned.
                    result.buddyList = _buddyList;

                    Gson gson = new Gson();
                    String str = gson.toJson(result);
                    nativeEveryZalvovanFriendList(_result.isSuccess(), str.toString(), str.toString().length());
                }
            });
        }
    };

    public static class N2EveryZalvovanRequestFriends{
        public Result result;
        public List<EveryZalvovan.EveryZalvovanProfile> appBuddyList;
        public List<EveryZalvovan.EveryZalvovanProfile> buddyList;
    }


    // static JNI Native Methods
    public static native void nativeEveryZalvovanMyInfo(boolean _result, String _str, int _size);
    public static native void nativeEveryZalvovanFriendList(boolean _result, String _str, int _size);
}
