/*
 * Static entry point that forwards Kakao profile, talk-profile, friend, messaging, story and
 * unlink requests to the KakaoImplVer2 singleton, logging each call and its callback under the
 * same method name. Each asynchronous method wraps the caller's listener in one that logs the
 * result and then delivers it on the main thread. unregister posts through the current Activity's
 * runOnUiThread. The other methods post through a Handler on the main Looper and do not check for
 * an Activity. Only unregister fails fast with code 196610 when ActivityManager holds no Activity.
 * KakaoProfile is the value type these callbacks carry, built from a UserProfile or a FriendInfo
 * and optionally overwritten with KakaoTalkProfile data. getAccessToken returns the impl's token
 * synchronously.
 */
package com.zalvovan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kakao.friends.response.model.FriendInfo;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.usermgmt.response.model.UserProfile;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.kakao.KakaoImplVer2;

import java.util.List;
import java.util.Map;

public class Kakao {
    public static final String CHANNEL_NAME = "Kakao";
    private static final String TAG = "Kakao";

    /**
     * Flattens one Kakao user into strings and a flag. kakaoID comes from the service user id and
     * kakaoGameID from the plain id, and no constructor sets playerID.
     */
    public static class KakaoProfile {
        private String playerID;
        private String kakaoID;
        private String kakaoGameID;
        private String nickname;
        private String profileImageURL;
        private String hashedUserKey;
        /**
         * Stays false unless the source data marks messages as not allowed or blocked.
         */
        private boolean messageBlocked = false;

        /**
         * Each constructor fills exactly one of userProfile or friendInfo, leaving the other null.
         * kakaoTalkProfile is set only through setKakaoTalkProfile.
         */
        private UserProfile userProfile;
        private FriendInfo friendInfo;
        private KakaoTalkProfile kakaoTalkProfile;

        public KakaoProfile() {
        }

        /**
         * friendInfo must be non-null, since it is dereferenced at once. messageBlocked is the
         * inverse of isAllowedMsg, and the image comes from the profile thumbnail.
         */
        public KakaoProfile(FriendInfo friendInfo) {
            Log.v(TAG, "friendInfo = " + friendInfo);

            this.friendInfo = friendInfo;

            this.kakaoID = String.valueOf(friendInfo.getServiceUserId());
            this.kakaoGameID = String.valueOf(friendInfo.getId());
            this.nickname = friendInfo.getProfileNickname();
            this.profileImageURL = friendInfo.getProfileThumbnailImage();
            this.hashedUserKey = friendInfo.getUUID();
            this.messageBlocked = !friendInfo.isAllowedMsg();
        }

        /**
         * userProfile must be non-null. Unlike the FriendInfo path, the blocked flag is read from
         * a string property here, not from a boolean getter.
         */
        public KakaoProfile(UserProfile userProfile) {
            Log.v(TAG, "userProfile = " + userProfile);

            this.userProfile = userProfile;

            this.kakaoID = String.valueOf(userProfile.getServiceUserId());
            this.kakaoGameID = String.valueOf(userProfile.getId());
            this.nickname = userProfile.getNickname();
            this.profileImageURL = userProfile.getThumbnailImagePath();
            this.hashedUserKey = userProfile.getUUID();

            // Only a text equal to "true", in any letter case, blocks. For example "TRUE" gives
            // true, while null, "", "1" or "yes" give false.
            String msgBlocked = userProfile.getProperty("msg_blocked");
            if (!TextUtils.isEmpty(msgBlocked) && Boolean.parseBoolean(msgBlocked)) {
                messageBlocked = true;
            } else {
                messageBlocked = false;
            }
        }

        public UserProfile getUserProfile() {
            return userProfile;
        }

        public FriendInfo getFriendInfo() {
            return friendInfo;
        }

        public void setFriendInfo(FriendInfo friendInfo) {
            this.friendInfo = friendInfo;
        }

        public KakaoTalkProfile getKakaoTalkProfile() {
            return kakaoTalkProfile;
        }

        /**
         * A non-null talk profile overwrites nickname and image URL, replacing the values taken
         * from UserProfile or FriendInfo. A null argument clears both values and leaves the stored
         * kakaoTalkProfile field unchanged.
         */
        public void setKakaoTalkProfile(KakaoTalkProfile kakaoTalkProfile) {
            if (kakaoTalkProfile != null) {
                this.kakaoTalkProfile = kakaoTalkProfile;
                this.profileImageURL = kakaoTalkProfile.getProfileImageUrl();
                this.nickname = kakaoTalkProfile.getNickName();
            } else {
                this.profileImageURL = null;
                this.nickname = null;
            }
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        public String getPlayerID() {
            return playerID;
        }

        public String getKakaoGameID() {
            return kakaoGameID;
        }

        public void setKakaoID(String kakaoID) {
            this.kakaoID = kakaoID;
        }

        public String getKakaoID() {
            return kakaoID;
        }

        public String getNickname() {
            return nickname;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        public String getHashedUserKey() {
            return hashedUserKey;
        }

        public boolean getMessageBlocked() {
            return messageBlocked;
        }

        @Override
        public String toString() {
            // The label here is profileImageUrl, not the getter's profileImageURL spelling, and
            // messageBlocked prints as the literal true or false.
            StringBuffer buffer = new StringBuffer();
            buffer.append("KakaoProfile{");
            buffer.append("playerID=");
            buffer.append(playerID);
            buffer.append(",kakaoID=");
            buffer.append(kakaoID);
            buffer.append(",kakaoGameID=");
            buffer.append(kakaoGameID);
            buffer.append(",nickname=");
            buffer.append(nickname);
            buffer.append(",profileImageUrl=");
            buffer.append(profileImageURL);
            buffer.append(",hashedUserKey=");
            buffer.append(hashedUserKey);
            buffer.append(",messageBlocked=");
            buffer.append(messageBlocked ? "true" : "false");
            buffer.append("}");
            return buffer.toString();
        }
    }

    /**
     * Declares no methods. SendMessageListener, PostStoryListener and UnregisterListener extend
     * it, so all three can be held under this one type.
     */
    public interface ResponseListener {
    }

    /**
     * Listener for request Kakao profile.
     */
    public interface RequestMyProfileListener {
        /**
         * Callback to send response result when request Kakao profile.
         *
         * @param result   Result with status code and error message.
         *                 Refer to {@link Result}
         * @param profile KakaoProfile with basic player data. Refer to {@link KakaoProfile}
         */
        void onReceived(Result result, KakaoProfile profile);
    }

    /**
     * Request Kakao profile
     * @param listener receives the profile on the main thread
     */
    public static void requestMyProfile(final RequestMyProfileListener listener) {
        final String method = "void Kakao.requestMyProfile()";
        String parameter = "Parameters\nlistener : " + listener;
        Log.APICalled(method, parameter);

        Log.d(TAG, parameter);

        // Built before the impl call, so every profile answer passes through logging before the
        // caller sees it. A null caller listener still gets the request sent and logged.
        RequestMyProfileListener requestMyProfileListener = new RequestMyProfileListener() {
            @Override
            public void onReceived(final Result result, final KakaoProfile profile) {
                final String resultValue = result + "\nprofile : " + profile;
                Log.d(TAG, "requestMyProfile_callback " + resultValue);
                Log.APICallback(method, resultValue);

                if (listener != null) {
                    // A Handler post always queues the Runnable, so the caller's callback runs
                    // later on the main thread even when the impl answered on the main thread.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceived(result, profile);
                        }
                    });
                }
            }
        };

        KakaoImplVer2 kakaoImplVer2 = KakaoImplVer2.getInstance();
        // No Activity check precedes this call, so any failure reaches the caller only through the
        // Result the impl supplies.
        kakaoImplVer2.requestMyProfile(requestMyProfileListener);
    }

    /**
     * Listener for request Kakao Talk profile.
     */
    public interface RequestTalkProfileListener {
        /**
         * Callback to send response result when request Kakao talk profile.
         *
         * @param result   Result with status code and error message.
         *                 Refer to {@link Result}
         * @param profile KakaoProfile with basic player data. Refer to {@link KakaoProfile}
         */
        void onReceived(Result result, KakaoProfile profile);
    }

    /**
     * Request Kakao Talk profile
     * @param listener receives the profile on the main thread
     */
    public static void requestTalkProfile(final RequestTalkProfileListener listener) {
        final String method = "void Kakao.requestTalkProfile()";
        String parameter = "Parameters\nlistener : " + listener;
        Log.APICalled(method, parameter);

        Log.d(TAG, parameter);

        // Same wrapper as requestMyProfile, tagged requestTalkProfile_callback in the log.
        RequestTalkProfileListener requestTalkProfileListener = new RequestTalkProfileListener() {
            @Override
            public void onReceived(final Result result, final KakaoProfile profile) {
                String resultValue = result + "\nprofile : " + profile;
                Log.d(TAG, "requestTalkProfile_callback " + resultValue);
                Log.APICallback(method, resultValue);

                if (listener != null) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceived(result, profile);
                        }
                    });
                }
            }
        };

        KakaoImplVer2 kakaoImpl = KakaoImplVer2.getInstance();
        // The talk profile request, like the plain profile request, takes no context argument.
        kakaoImpl.requestTalkProfile(requestTalkProfileListener);
    }

    /**
     * Listener to request all Kakao friends.
     */
    public interface RequestFriendsListener {
        /**
         * Callback to send response result and then receive Kakao friend list.
         *
         * @param result         Result with status code and error message.
         *                       Refer to {@link Result}
         * @param appBuddyList Kakao friend(s) who have played your game.
         *                       Refer to {@link KakaoProfile}.
         * @param buddyList    Kakao friend(s).
         *                       Refer to {@link KakaoProfile}.
         */
        void onReceived(Result result, List<KakaoProfile> appBuddyList,
                        List<KakaoProfile> buddyList);
    }

    /**
     * Request all Kakao friend list of current user.
     * Send the result of asynchronous request to {@link RequestFriendsListener}
     *
     * @param listener to request Kakao friend list. {@link RequestFriendsListener}
     */
    public static void requestFriends(final RequestFriendsListener listener) {
        final String method = "void Kakao.requestFriends()";
        String parameter = "Parameters\nlistener : " + listener;
        Log.APICalled(method, parameter);

        Log.d(TAG, parameter);

        // Logs both lists through their toString, then hands the same list instances to the caller
        // on the main thread.
        RequestFriendsListener requestFriendsListener = new RequestFriendsListener() {
            @Override
            public void onReceived(final Result result, final List<KakaoProfile> appBuddyList,
                                   final List<KakaoProfile> buddyList) {
                String resultValue = result
                        + "\nappBuddyList : " + appBuddyList + "\nbuddyList : " + buddyList;
                Log.d(TAG, "requestFriends_callback " + resultValue);
                Log.APICallback(method, resultValue);

                if (listener != null) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onReceived(result, appBuddyList, buddyList);
                        }
                    });
                }
            }
        };

        KakaoImplVer2 kakaoImpl = KakaoImplVer2.getInstance();
        // No Activity check precedes this call either.
        kakaoImpl.requestFriends(requestFriendsListener);
    }

    /**
     * Listener for Kakao send message.
     */
    public interface SendMessageListener extends ResponseListener {
        /**
         * Callback for send message.
         *
         * @param result Result with status code and error message.
         *               Refer to {@link Result}
         */
        void onSend(Result result);
    }

    /**
     * Send Message
     */
    public static void sendMessage(final KakaoProfile receiver, final String templateID,
                                   final Map<String, String> tags,
                                   final SendMessageListener messageListener) {
        final String method = "void Kakao.sendMessage()";
        String parameter = "Parameters" +
                "\nreceiver : " + receiver +
                "\ntemplateID : " + templateID +
                "\ntags : " + tags +
                "\nlistener: " + messageListener;
        Log.APICalled(method, parameter);

        Log.d(TAG, parameter);

        // The wrapper logs result.toString() on the impl's thread, so the impl must supply a
        // non-null Result.
        SendMessageListener listener = new SendMessageListener() {
            @Override
            public void onSend(final Result result) {
                String resultValue = result.toString();
                Log.d(TAG, "sendMessage_callback " + resultValue);
                Log.APICallback(method, resultValue);

                if (messageListener != null) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            messageListener.onSend(result);
                        }
                    });
                }
            }
        };

        KakaoImplVer2 kakaoImpl = KakaoImplVer2.getInstance();
        // The text-only overload passes a null image, which is its only difference from the image
        // overload in what reaches the impl.
        kakaoImpl.sendMessage(receiver, templateID, null, tags, listener);
    }

    /**
     * Send Message with an image
     */
    public static void sendMessage(final KakaoProfile receiver, final String templateID,
                                   final Bitmap image, final Map<String, String> tags,
                                   final SendMessageListener messageListener) {
        // Both overloads log under the same method name, so only the extra image line in the
        // parameter log tells them apart.
        final String method = "void Kakao.sendMessage()";
        String parameter = "Parameters" +
                "\nreceiver : " + receiver +
                "\ntemplateID : " + templateID +
                "\nimage : " + image +
                "\ntags : " + tags +
                "\nlistener: " + messageListener;
        Log.APICalled(method, parameter);

        Log.d(TAG, parameter);

        SendMessageListener listener = new SendMessageListener() {
            @Override
            public void onSend(final Result result) {
                String resultValue = result.toString();
                Log.d(TAG, "sendMessage_callback " + resultValue);
                Log.APICallback(method, resultValue);

                if (messageListener != null) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            messageListener.onSend(result);
                        }
                    });
                }
            }
        };

        KakaoImplVer2 kakaoImpl = KakaoImplVer2.getInstance();
        // The Bitmap is passed through as given, and may be null.
        kakaoImpl.sendMessage(receiver, templateID, image, tags, listener);
    }

    /**
     * Listener for Kakao post story.
     */
    public interface PostStoryListener extends ResponseListener {
        /**
         * Callback to return post result.
         *
         * @param result Result with status code and error message.
         *               Refer to {@link Result}
         */
        void onPost(Result result);
    }

    /**
     * Post Story
     */
    public static void postStory(final String templateID, final String content,
                                 final PostStoryListener postListener) {
        final String method = "void Kakao.postStory()";
        String parameter = "Parameters" +
                "\ntemplateID : " + templateID +
                "\ncontent : " + content +
                "\nlistener: " + postListener;
        Log.APICalled(method, parameter);

        Log.d(TAG, parameter);

        // Same log-then-post pattern, tagged postStory_callback in the log.
        PostStoryListener listener = new PostStoryListener() {
            @Override
            public void onPost(final Result result) {
                String resultValue = result.toString();
                Log.d(TAG, "postStory_callback " + resultValue);
                Log.APICallback(method, resultValue);

                if (postListener != null) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            postListener.onPost(result);
                        }
                    });
                }
            }
        };

        KakaoImplVer2 kakaoImpl = KakaoImplVer2.getInstance();
        // templateID and content are passed on as given, with no checks here.
        kakaoImpl.postStory(templateID, content, listener);
    }

    /**
     * Listener for Kakao unlink.
     */
    public interface UnregisterListener extends ResponseListener {
        /**
         * Callback for unlink request.
         *
         * @param result Result with status code and error message.
         *               Refer to {@link Result}
         */
        void onUnregister(Result result);
    }

    /**
     * Unlink with Kakao
     * @param listener receives the result on the UI thread
     */
    public static void unregister(final UnregisterListener listener) {
        final String method = "void Kakao.unregister()";
        String parameter = "Parameters\nlistener : " + listener;
        Log.APICalled(method, parameter);

        Log.d(TAG, parameter);

        // unregister is the only Kakao request that needs the Activity, both for its application
        // context and for runOnUiThread delivery.
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            // With no Activity the error is delivered synchronously on the caller's thread, not
            // posted to the main thread.
            Result result = new Result(196610, "Activity is null");
            String resultValue = result.toString();
            Log.d(TAG, "unregister_callback " + resultValue);
            Log.APICallback(method, resultValue);

            if (listener != null) {
                listener.onUnregister(result);
            }
        } else {
            // Delivery here uses the captured Activity, so the callback runs immediately when the
            // impl answers on the UI thread and is posted otherwise.
            UnregisterListener unregisterListener = new UnregisterListener() {
                @Override
                public void onUnregister(final Result result) {
                    String resultValue = result.toString();
                    Log.d(TAG, "unregister_callback " + resultValue);
                    Log.APICallback(method, resultValue);

                    if (listener != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                listener.onUnregister(result);
                            }
                        });
                    }
                }
            };

            KakaoImplVer2 kakaoImpl = KakaoImplVer2.getInstance();
            // Only the application context goes to the impl, as in the GooglePlus profile and
            // friend requests.
            kakaoImpl.unregister(activity.getApplicationContext(), unregisterListener);
        }
    }

    /**
     * Get current access token
     */
    public static String getAccessToken() {
        // Synchronous and, unlike the other methods here, not logged: it returns the impl's
        // current token as is.
        KakaoImplVer2 kakaoImpl = KakaoImplVer2.getInstance();
        return kakaoImpl.getAccessToken();
    }
}
