/* Stand-in for the Facebook SDK's LoginManager (sign-in service, outside code, not served by any registry):
   the login screen is absent, so each login returns to the activity as cancelled and the callback
   registered for the login request code gets onCancel. Nobody is signed in, so logging out has nothing to clear. */
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, callback);
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        ((CallbackManagerImpl) callbackManager).unregisterCallback(REQUEST_CODE);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        CallbackManagerImpl.openScreen(activity, REQUEST_CODE);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        CallbackManagerImpl.openScreen(activity, REQUEST_CODE);
    }

    public void reauthorizeDataAccess(Activity activity) {
        CallbackManagerImpl.openScreen(activity, REQUEST_CODE);
    }

    public void logOut() {
    }
}
