/* Stand-in for the Kakao SDK's GameAPI (sign-in/social service, outside code, not served by any registry): answers
   from the account of the open Kakao session (see Session): the profile, friends registered in the game or not,
   messages and story posts (accepted); unlinking or logging out closes the session. Without an open session each
   request answers onSessionClosed (onFailure for plain response callbacks). Logging out always completes. */
package com.kakao.game;

import android.graphics.Bitmap;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;

import com.kakao.auth.Session;
import com.kakao.usermgmt.response.model.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GameAPI {
    private static void answerSessionClosed(ResponseCallback<?> callback) {
        ErrorResult errorResult = new ErrorResult(401, "Kakao session is closed");
        if (callback instanceof ApiResponseCallback) {
            ((ApiResponseCallback<?>) callback).onSessionClosed(errorResult);
        } else {
            callback.onFailure(errorResult);
        }
    }

    private static JSONObject user(ResponseCallback<?> callback) {
        JSONObject user = Session.getCurrentSession().getUser();
        if (user == null) {
            answerSessionClosed(callback);
        }
        return user;
    }

    private static List<FriendInfo> friends(JSONObject user, boolean appRegistered) {
        List<FriendInfo> list = new ArrayList<>();
        JSONArray friends = user.optJSONArray("friends");
        for (int i = 0; friends != null && i < friends.length(); i++) {
            JSONObject friend = friends.optJSONObject(i);
            if (friend.optBoolean("appRegistered") == appRegistered) {
                list.add(new FriendInfo(friend.optLong("id"), friend.optLong("serviceUserId", friend.optLong("id")), friend.optString("nickname"),
                        null, "uuid-" + friend.optLong("id"), appRegistered, true));
            }
        }
        return list;
    }

    public static void requestMe(MeResponseCallback callback) {
        JSONObject user = user(callback);
        if (user != null) {
            callback.onSuccess(new UserProfile(user.optLong("id"), user.optLong("serviceUserId", user.optLong("id")), user.optString("nickname"),
                    null, "uuid-" + user.optLong("id"), new HashMap<>()));
        }
    }

    public static void requestTalkProfile(TalkResponseCallback<KakaoTalkProfile> callback) {
        JSONObject user = user(callback);
        if (user != null) {
            callback.onSuccess(new KakaoTalkProfile(user.optString("nickname"), null));
        }
    }

    public static void requestRegisteredFriends(ResponseCallback<FriendsResponse> callback, RegisteredFriendContext context) {
        JSONObject user = user(callback);
        if (user != null) {
            callback.onSuccess(new FriendsResponse(friends(user, true)));
        }
    }

    public static void requestInvitableFriends(ResponseCallback<FriendsResponse> callback, InvitableFriendContext context) {
        JSONObject user = user(callback);
        if (user != null) {
            callback.onSuccess(new FriendsResponse(friends(user, false)));
        }
    }

    public static void requestSendGameMessage(TalkResponseCallback<Boolean> callback, FriendInfo friendInfo, String templateId, Map<String, String> messageArgs) {
        if (user(callback) != null) {
            callback.onSuccess(true);
        }
    }

    public static void requestSendInviteMessage(TalkResponseCallback<Boolean> callback, FriendInfo friendInfo, String templateId, Map<String, String> messageArgs) {
        requestSendGameMessage(callback, friendInfo, templateId, messageArgs);
    }

    public static void requestSendImageMessage(TalkResponseCallback<Boolean> callback, FriendInfo friendInfo, String templateId, Map<String, String> messageArgs, Bitmap image) {
        requestSendGameMessage(callback, friendInfo, templateId, messageArgs);
    }

    public static void requestPostStory(ResponseCallback<Boolean> callback, String templateId, String message) {
        if (user(callback) != null) {
            callback.onSuccess(true);
        }
    }

    public static void requestUnlink(UnLinkResponseCallback callback) {
        JSONObject user = user(callback);
        if (user != null) {
            Session.getCurrentSession().close();
            callback.onSuccess(user.optLong("id"));
        }
    }

    public static void requestSignUp(ApiResponseCallback<Long> callback, Map<String, String> properties) {
        JSONObject user = user(callback);
        if (user != null) {
            callback.onSuccess(user.optLong("id"));
        }
    }

    public static void requestLogout(LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        callback.onCompleteLogout();
    }
}
