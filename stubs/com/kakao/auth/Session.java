/* Stand-in for the Kakao SDK's Session (sign-in service, outside code, not served by any registry):
   the session stays closed, with no tokens. The KakaoTalk login screen is absent, so opening the session
   hands RESULT_CANCELED for request code 1 back to the activity, as when the user closes the screen; the
   activity passes it on to handleActivityResult, which tells the session callbacks that opening failed. */
package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kakao.util.exception.KakaoException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class Session {
    private static final int LOGIN_REQUEST_CODE = 1;
    private static final Session currentSession = new Session();
    private final List<ISessionCallback> callbacks = new ArrayList<>();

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
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                onActivityResult.setAccessible(true);
                onActivityResult.invoke(activity, LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return false;
        }
        KakaoException exception = resultCode == Activity.RESULT_CANCELED
                ? new KakaoException(KakaoException.ErrorType.CANCELED_OPERATION, "Kakao login was canceled")
                : new KakaoException(KakaoException.ErrorType.AUTHORIZATION_FAILED, "No Kakao login result");
        List<ISessionCallback> current;
        synchronized (this) {
            current = new ArrayList<>(callbacks);
        }
        for (ISessionCallback callback : current) {
            callback.onSessionOpenFailed(exception);
        }
        return true;
    }

    public String getAccessToken() {
        return null;
    }

    public String getRefreshToken() {
        return null;
    }
}
