/* Stand-in for the Facebook SDK's LoginManager (sign-in service, outside code, not served by any registry):
   a login opens the login screen for the login request code (see CallbackManagerImpl); a login the user completes
   signs the local account in with every permission asked for since the last logout. Logging out clears the token. */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
    private final Set<String> permissions = new HashSet<>();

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
        this.permissions.addAll(permissions);
        CallbackManagerImpl.openScreen(activity, REQUEST_CODE);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logInWithReadPermissions(activity, permissions);
    }

    public LoginResult signIn(JSONObject user) {
        AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString(), AccessToken.APPLICATION_ID, user, new HashSet<>(permissions)));
        return new LoginResult(AccessToken.getCurrentAccessToken());
    }

    public void reauthorizeDataAccess(Activity activity) {
        CallbackManagerImpl.openScreen(activity, REQUEST_CODE);
    }

    public void logOut() {
        permissions.clear();
        AccessToken.setCurrentAccessToken(null);
    }
}
