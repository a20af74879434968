/* Stand-in for the Facebook SDK's GraphRequest (sign-in service, outside code, not served by any registry):
   the Graph API of the signed-in local account, answered on the main thread from the account's JSON (id, name,
   friends, apprequests): me, me/friends, me/ids_for_business, me/apprequests, posts to me/photos and me/feed, and
   deleting a request by id. Without a signed-in user, or for another path, it answers with an error response. */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, response -> callback.onCompleted(
                response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data"), response));
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public static GraphRequest newDeleteObjectRequest(AccessToken accessToken, String id, Callback callback) {
        return new GraphRequest(accessToken, id, null, HttpMethod.DELETE, callback);
    }

    public static GraphRequest newUploadPhotoRequest(AccessToken accessToken, String graphPath, Bitmap image, String caption, Bundle params, Callback callback) {
        Bundle parameters = params == null ? new Bundle() : new Bundle(params);
        parameters.putParcelable("picture", image);
        parameters.putString("caption", caption);
        return new GraphRequest(accessToken, graphPath, parameters, HttpMethod.POST, callback);
    }

    public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.POST, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        JSONObject answer = null;
        try {
            answer = token == null ? null : answer(token);
        } catch (JSONException e) {
            answer = null;
        }
        final GraphResponse response = new GraphResponse(answer, answer != null ? null
                : new FacebookException(httpMethod + " " + graphPath + (token == null ? ": no Facebook user is signed in" : ": not found")));
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
    }

    private static JSONObject profile(JSONObject user) throws JSONException {
        String id = user.getString("id");
        return new JSONObject().put("id", id).put("name", user.optString("name"))
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", "https://graph.facebook.com/" + id + "/picture")));
    }

    private JSONObject answer(AccessToken token) throws JSONException {
        JSONObject user = token.user;
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        JSONArray data = new JSONArray();
        if (path.equals("me")) {
            return profile(user);
        } else if (path.equals("me/friends")) {
            JSONArray friends = user.optJSONArray("friends");
            for (int i = 0; friends != null && i < friends.length(); i++) {
                data.put(profile(friends.getJSONObject(i)));
            }
        } else if (path.equals("me/ids_for_business")) {
            data.put(new JSONObject().put("id", token.getUserId()).put("app", new JSONObject().put("id", token.getApplicationId())));
        } else if (path.equals("me/apprequests")) {
            data = user.optJSONArray("apprequests") == null ? data : user.getJSONArray("apprequests");
        } else if (httpMethod == HttpMethod.POST && (path.equals("me/photos") || path.equals("me/feed"))) {
            return new JSONObject().put("id", token.getUserId() + "_" + System.nanoTime());
        } else if (httpMethod == HttpMethod.DELETE && user.optJSONArray("apprequests") != null) {
            JSONArray requests = user.getJSONArray("apprequests");
            for (int i = 0; i < requests.length(); i++) {
                if (requests.getJSONObject(i).getString("id").equals(path)) {
                    requests.remove(i);
                    return new JSONObject().put("success", true);
                }
            }
            return null;
        } else {
            return null;
        }
        return new JSONObject().put("data", data);
    }

    public static void executeBatchAsync(Collection<GraphRequest> requests) {
        for (GraphRequest request : requests) {
            request.executeAsync();
        }
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }
}
