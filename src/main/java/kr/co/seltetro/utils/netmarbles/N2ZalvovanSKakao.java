/*
 * Bridges native code and the com.zalvovan Kakao class. Static J-prefixed methods are the entry
 * points: unregister, profile and friend requests are posted to the UI thread, while send, story
 * and receive-message calls are handed to mN2CustomKakaoImpl, an instance chosen once at class
 * load whose base hooks do nothing. The unregister, friends, send and story listeners serialize
 * results with Gson on the rendering thread and pass native code a success flag, the JSON text and
 * its length. Friend lists from the last friends request are cached in static fields that
 * getKakaoProfile searches.
 */
package kr.co.seltetro.utils.netmarbles;

import com.google.gson.Gson;
import com.zalvovan.Kakao;
import com.zalvovan.Result;

import java.util.Iterator;
import java.util.List;

public class N2ZalvovanSKakao {
    /**
     * Non-null after class load because the static block below replaces this null. The block must
     * stay after this declaration: static initializers run in source order, so moving it above
     * would let this null assignment overwrite the chosen instance.
     */
    public static N2ZalvovanSKakao mN2CustomKakaoImpl = null;

    static {
        // Runs once, before any static method of the class can run, so the delegating J methods
        // call mN2CustomKakaoImpl without a null check.
        setN2CustomKakaoImpl();
    }

    public static class N2KakaoRequestMyProfile {
        public Result result;
        public Kakao.KakaoProfile profile;
    }


    /**
     * Gson shape for the friends callback; the listener below fills all three fields and sends the
     * JSON to nativeKakaoFriendList.
     */
    public static class N2KakaoRequestFriends {
        public Result result;
        public List<Kakao.KakaoProfile> appBuddyList;
        public List<Kakao.KakaoProfile> buddyList;
    }

    /**
     * Read by getKakaoProfile; null until a successful friends request or setFriends, and set back
     * to null by a failed request.
     */
    public static List<Kakao.KakaoProfile> mKakaoAppBuddyList = null;
    public static List<Kakao.KakaoProfile> mKakaoBuddyList = null;

    /**
     * Stores the given references as they are; a null list is simply skipped by getKakaoProfile.
     */
    public static void setFriends(List<Kakao.KakaoProfile> kakaoAppBuddyList, List<Kakao.KakaoProfile> kakaoBuddyList) {
        mKakaoAppBuddyList = kakaoAppBuddyList;
        mKakaoBuddyList = kakaoBuddyList;
    }

    /**
     * Replaceable through N2ZalvovanSManager.setUnregisterListener. JkakaoUnregister always
     * passes whichever listener is stored at call time.
     */
    public static Kakao.UnregisterListener mKakaoUnregisterListener = new Kakao.UnregisterListener() {
        @Override
        public void onUnregister(final Result result) {
            // Serializing and calling native happen on the rendering thread, not on whichever
            // thread the Kakao class used for the callback.
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                public void run() {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(result);
                    nativeKakaoUnregister(result.isSuccess(), jsonString.toString(), jsonString.toString().length());
                }
            });
        }
    };

    /**
     * The listener field is read inside run, so the listener used is whatever is stored when the
     * UI thread runs this task.
     */
    public static void JkakaoUnregister() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Kakao.unregister(mKakaoUnregisterListener);
            }
        });
    }

    /**
     * Receives the success flag, the Result as JSON, and that String's length() counted in UTF-16
     * chars.
     */
    public static native void nativeKakaoUnregister(boolean isSuccess, String result, int resultStrlen);

    /**
     * Unlike the other listeners it posts nothing to the rendering thread; it only forwards to the
     * hook instance, whose base method is empty.
     */
    public static Kakao.RequestTalkProfileListener mKakaoRequestMyProfileListener = new Kakao.RequestTalkProfileListener() {
        @Override
        public void onReceived(final Result result, final Kakao.KakaoProfile myProfile) {
            mN2CustomKakaoImpl.KakaoRequestMyProfileListeneronReceived(result, myProfile);
        }
    };


    public static void JgetKakaoMyInfo() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Kakao.requestTalkProfile(mKakaoRequestMyProfileListener);
            }
        });
    }

    public static native void nativeKakaoMyInfo(boolean isSuccess, String result, int resultStrlen);

    public static Kakao.RequestFriendsListener mKakaoRequestFriendsListener = new Kakao.RequestFriendsListener() {
        @Override
        public void onReceived(final Result result, final List<Kakao.KakaoProfile> appBuddyList, final List<Kakao.KakaoProfile> buddyList) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                public void run() {
                    // Both caches are cleared first so a failed request leaves them null instead
                    // of holding lists from an earlier call; getKakaoProfile then returns null for
                    // any ID.
                    mKakaoAppBuddyList = null;
                    mKakaoBuddyList = null;

                    if (result.isSuccess()) {
                        mKakaoAppBuddyList = appBuddyList;
                        mKakaoBuddyList = buddyList;
                    }

                    // The lists go into the JSON even on failure, so native code gets whatever the
                    // Kakao class passed with the failed Result.
                    N2KakaoRequestFriends obj = new N2KakaoRequestFriends();

                    obj.result = result;
                    obj.appBuddyList = appBuddyList;
                    obj.buddyList = buddyList;

                    Gson gson = new Gson();
                    String jsonString = gson.toJson(obj);

                    nativeKakaoFriendList(result.isSuccess(), jsonString.toString(), jsonString.toString().length());
                }
            });
        }
    };

    /**
     * Delegates to the hook instance; the base setKakaoReceiveMessage below has an empty body.
     */
    public static void JsetKakaoReceiveMessage() {
        mN2CustomKakaoImpl.setKakaoReceiveMessage();
    }

    public void setKakaoReceiveMessage() {
    }

    public static void JgetKakaoFriendList() {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Kakao.requestFriends(mKakaoRequestFriendsListener);
            }
        });
    }

    public static native void nativeKakaoFriendList(boolean isSuccess, String result, int resultStrlen);

    /**
     * Searches the app buddy list first, then the other list, returning the first profile whose
     * getKakaoID equals kakaoID, else null. Example: if "42" is in both lists, the app buddy entry
     * wins. A null kakaoID throws NullPointerException once a non-empty list is searched.
     */
    static Kakao.KakaoProfile getKakaoProfile(String kakaoID) {
        if (mKakaoAppBuddyList != null) {
            for (Kakao.KakaoProfile profile : mKakaoAppBuddyList) {
                String id = profile.getKakaoID();
                if (kakaoID.equals(id)) {
                    return profile;
                }
            }
        }

        if (mKakaoBuddyList != null) {
            for (Kakao.KakaoProfile profile : mKakaoBuddyList) {
                String id = profile.getKakaoID();
                if (kakaoID.equals(id)) {
                    return profile;
                }
            }
        }

        return null;
    }

    public static Kakao.SendMessageListener mKakaoSendMessageListener = new Kakao.SendMessageListener() {
        @Override
        public void onSend(final Result result) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                public void run() {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(result);
                    nativeKakaoSendMessage(result.isSuccess(), jsonString.toString(), jsonString.toString().length());
                }
            });
        }
    };

    /**
     * Forwards the four strings unchanged to the hook instance; the base sendKakaoMessage is
     * empty.
     */
    public static void JsendKakaoMessage(String receiverId, String templateID, String parameter, String message) {
        mN2CustomKakaoImpl.sendKakaoMessage(receiverId, templateID, parameter, message);
    }

    public void sendKakaoMessage(String receiverId, String templateID, String parameter, String message) {

    }

    public static native void nativeKakaoSendMessage(boolean isSuccess, String result, int resultStrlen);

    /**
     * Same as JsendKakaoMessage with imagePath added, forwarded to sendKakaoMessageWithBitmap.
     */
    public static void JsendKakaoMessageWithBitmap(String receiverId, String templateID, String imagePath, String parameter, String message) {
        mN2CustomKakaoImpl.sendKakaoMessageWithBitmap(receiverId, templateID, imagePath, parameter, message);
    }

    public void sendKakaoMessageWithBitmap(String receiverId, String templateID, String imagePath, String parameter, String message) {

    }

    public static Kakao.PostStoryListener mKakaoPostStoryListener = new Kakao.PostStoryListener() {
        @Override
        public void onPost(final Result result) {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                public void run() {
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(result);
                    nativeKakaoStory(result.isSuccess(), jsonString.toString(), jsonString.toString().length());
                }
            });
        }
    };

    public static void JpostKakaoStory(String message, String imagePath, String parameter) {
        mN2CustomKakaoImpl.postKakaoStory(message, imagePath, parameter);
    }

    public void postKakaoStory(String message, String imagePath, String parameter) {

    }

    public static native void nativeKakaoStory(boolean isSuccess, String result, int resultStrlen);

    /**
     * Called by the default profile listener with the Result and profile on the thread the Kakao
     * class used for the callback.
     */
    public void KakaoRequestMyProfileListeneronReceived(Result result, final Kakao.KakaoProfile myProfile) {
        //You need to override function in your code
    }

    /**
     * The named class must extend this class and have an accessible no-argument constructor. Any
     * Exception, such as ClassNotFoundException or ClassCastException, leaves the field null, and
     * the check below then falls back to a base instance whose hooks all do nothing.
     */
    private static void setN2CustomKakaoImpl() {
        try {
            Class clazz = Class.forName("kr.co.seltetro.utils.netmarbles.N2CustomKakao1");
            mN2CustomKakaoImpl = (N2ZalvovanSKakao) clazz.newInstance();
        } catch (Exception e) {
            mN2CustomKakaoImpl = null;
        }

        if (mN2CustomKakaoImpl == null) {
            mN2CustomKakaoImpl = new N2ZalvovanSKakao();
        }
    }
}
