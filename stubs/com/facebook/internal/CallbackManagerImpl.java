/* Stand-in for the Facebook SDK's CallbackManagerImpl (outside code, not served by any registry):
   keeps one callback per request code. Opening a Facebook screen (login, share, request) starts an activity for
   its request code; the user's answer comes back to the activity, which passes it on to onActivityResult:
   RESULT_CANCELED cancels, RESULT_OK with data succeeds (a login's data carries the local account as Graph JSON
   under EXTRA_USER, a request's its recipients under "to"), anything else is an error. */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.widget.GameRequestDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class CallbackManagerImpl implements CallbackManager {
    public static final String EXTRA_USER = "com.facebook.user";
    private final Map<Integer, FacebookCallback<?>> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, FacebookCallback<?> callback) {
        callbacks.put(requestCode, callback);
    }

    public void unregisterCallback(int requestCode) {
        callbacks.remove(requestCode);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<?> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onError(new FacebookException("No Facebook result for request code " + requestCode));
        } else {
            try {
                ((FacebookCallback<Object>) callback).onSuccess(result(requestCode, data));
            } catch (JSONException e) {
                callback.onError(new FacebookException(e.getMessage()));
            }
        }
        return true;
    }

    private static Object result(int requestCode, Intent data) throws JSONException {
        if (requestCode == RequestCodeOffset.Login.toRequestCode()) {
            return LoginManager.getInstance().signIn(new JSONObject(data.getStringExtra(EXTRA_USER)));
        } else if (requestCode == RequestCodeOffset.GameRequest.toRequestCode()) {
            return new GameRequestDialog.Result(UUID.randomUUID().toString(), data.getStringArrayListExtra("to"));
        }
        return new Sharer.Result();
    }

    public static void openScreen(final Activity activity, final int requestCode) {
        activity.startActivityForResult(new Intent("com.facebook.FacebookActivity"), requestCode);
    }

    public enum RequestCodeOffset {
        Login, Share, AppInvite, GameRequest;

        public int toRequestCode() {
            return 0x7a00 + ordinal();
        }
    }
}
