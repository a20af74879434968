/* Stand-in for the Kakao SDK's GameAPI (sign-in/social service, outside code, not served by any registry):
   every request needs an open Kakao session, and the stand-in's session stays closed, so each one answers
   onSessionClosed (onFailure for plain response callbacks). Logging out always completes. */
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

import java.util.Map;

public final class GameAPI {
    private static void answerSessionClosed(ResponseCallback<?> callback) {
        ErrorResult errorResult = new ErrorResult(401, "Kakao session is closed");
        if (callback instanceof ApiResponseCallback) {
            ((ApiResponseCallback<?>) callback).onSessionClosed(errorResult);
        } else {
            callback.onFailure(errorResult);
        }
    }

    public static void requestMe(MeResponseCallback callback) {
        answerSessionClosed(callback);
    }

    public static void requestTalkProfile(TalkResponseCallback<KakaoTalkProfile> callback) {
        answerSessionClosed(callback);
    }

    public static void requestRegisteredFriends(ResponseCallback<FriendsResponse> callback, RegisteredFriendContext context) {
        answerSessionClosed(callback);
    }

    public static void requestInvitableFriends(ResponseCallback<FriendsResponse> callback, InvitableFriendContext context) {
        answerSessionClosed(callback);
    }

    public static void requestSendGameMessage(TalkResponseCallback<Boolean> callback, FriendInfo friendInfo, String templateId, Map<String, String> messageArgs) {
        answerSessionClosed(callback);
    }

    public static void requestSendInviteMessage(TalkResponseCallback<Boolean> callback, FriendInfo friendInfo, String templateId, Map<String, String> messageArgs) {
        answerSessionClosed(callback);
    }

    public static void requestSendImageMessage(TalkResponseCallback<Boolean> callback, FriendInfo friendInfo, String templateId, Map<String, String> messageArgs, Bitmap image) {
        answerSessionClosed(callback);
    }

    public static void requestPostStory(ResponseCallback<Boolean> callback, String templateId, String message) {
        answerSessionClosed(callback);
    }

    public static void requestUnlink(UnLinkResponseCallback callback) {
        answerSessionClosed(callback);
    }

    public static void requestSignUp(ApiResponseCallback<Long> callback, Map<String, String> properties) {
        answerSessionClosed(callback);
    }

    public static void requestLogout(LogoutResponseCallback callback) {
        callback.onCompleteLogout();
    }
}
