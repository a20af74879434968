/* Stand-in for the Kakao SDK's Session (sign-in service, outside code, not served by any registry): closed at first.
   Opening it starts the KakaoTalk login screen for request code 1; the user's answer comes back to the activity,
   which passes it on to handleActivityResult: RESULT_OK with the local account as JSON under EXTRA_USER opens the
   session (id, serviceUserId, nickname, friends: [{id, nickname, appRegistered}]), RESULT_CANCELED cancels,
   anything else fails. Logging out or unlinking closes it again. */
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;

import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class Session {
    public static final String EXTRA_USER = "com.kakao.user";
    private static final int LOGIN_REQUEST_CODE = 1;
    private static final Session currentSession = new Session();
    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private JSONObject user;
    private String accessToken;

    public static Session getCurrentSession() {
        return currentSession;
    }

    public synchronized void addCallback(ISessionCallback callback) {
        callbacks.add(callback);
    }

    public synchronized void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public void open(AuthType authType, final Activity activity) {
        activity.startActivityForResult(new Intent("com.kakao.talk.LOGIN"), LOGIN_REQUEST_CODE);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        KakaoException exception = resultCode == Activity.RESULT_CANCELED
                ? new KakaoException(KakaoException.ErrorType.CANCELED_OPERATION, "Kakao login was canceled")
                : new KakaoException(KakaoException.ErrorType.AUTHORIZATION_FAILED, "No Kakao login result");
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_USER)) {
            try {
                user = new JSONObject(data.getStringExtra(EXTRA_USER));
                accessToken = UUID.randomUUID().toString();
                exception = null;
            } catch (JSONException e) {
                exception = new KakaoException(KakaoException.ErrorType.AUTHORIZATION_FAILED, e.getMessage());
            }
        }
        List<ISessionCallback> current;
        synchronized (this) {
            current = new ArrayList<>(callbacks);
        }
        for (ISessionCallback callback : current) {
            if (exception == null) {
                callback.onSessionOpened();
            } else {
                callback.onSessionOpenFailed(exception);
            }
        }
        return true;
    }

    /** The signed-in account's JSON, or null while the session is closed. */
    public JSONObject getUser() {
        return user;
    }

    public void close() {
        user = null;
        accessToken = null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return accessToken;
    }
}
