/* Stand-in for the Facebook SDK's AccessToken (sign-in service, outside code, not served by any registry):
   the token of the local account signed in through the login screen (none at first), with the permissions asked
   for; it keeps the account's Graph JSON, which the stand-in Graph answers from. Refreshing gives the current
   token, or fails without one. */
package com.facebook;

import java.util.Set;

import org.json.JSONObject;

public final class AccessToken {
    public static final String APPLICATION_ID = "richwars-facebook-app";
    private static AccessToken current;
    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;
    final JSONObject user;

    public AccessToken(String token, String applicationId, JSONObject user, Set<String> permissions) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = user.optString("id");
        this.permissions = permissions;
        this.user = user;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public static boolean isDataAccessActive() {
        return getCurrentAccessToken() != null;
    }

    public static void refreshCurrentAccessTokenAsync(AccessTokenRefreshCallback callback) {
        if (current != null) {
            callback.OnTokenRefreshed(current);
        } else {
            callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
        }
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }
}
