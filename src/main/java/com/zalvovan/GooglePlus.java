/*
 * Static entry point that forwards Google sign-in, profile and friend-list requests to the
 * GooglePlusImpl singleton, logging every call and its callback under the same method name. The
 * request methods first fetch the current Activity from ActivityManager. With no Activity they
 * build a Result with code 196610 plus empty data and call the caller's listener at once on the
 * calling thread. Otherwise they hand the impl a wrapper listener that logs the answer and then
 * runs the caller's listener through the Activity's runOnUiThread. GooglePlusProfile is the value
 * type passed to those listeners, while getConnectionHint and getGoogleAPIClient read the impl's
 * state synchronously.
 */
package com.zalvovan;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Player;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.googleplus.GooglePlusImpl;

import java.util.ArrayList;
import java.util.List;

public class GooglePlus {
    public static final String CHANNEL_NAME = "GooglePlus";
    private static final String TAG = GooglePlus.class.getName();

    /**
     * Public, static and non-final, so one value is shared process-wide and can also be written
     * directly, which skips the logging in setAddPlusScope.
     */
    public static boolean ADD_PLUS_SCOPE = false;

    /**
     * Logs the value before and after the assignment, so each change shows up in logcat as an
     * old/new pair.
     */
    public static void setAddPlusScope(boolean addPlusScope) {
        android.util.Log.i(TAG, "GooglePlus.addPlusScope(" + addPlusScope + ")");

        android.util.Log.i(TAG, "addPlusScope(before) " + ADD_PLUS_SCOPE);
        ADD_PLUS_SCOPE = addPlusScope;
        android.util.Log.i(TAG, "addPlusScope(after) " + ADD_PLUS_SCOPE);
    }

    public static boolean getAddPlusScope() {
        return ADD_PLUS_SCOPE;
    }


    /**
     * Listener for authenticate from Google server.
     */
    public interface AuthenticateListener {
        /**
         * Callback for authenticate from Google server
         * @param result refer to {@link com.zalvovan.Result}
         */
        void onAuthenticated(Result result);
    }

    /**
     * Initiate Google+ authentication.
     * @param listener receives the authentication result on the UI thread
     */
    public static void authenticate(final AuthenticateListener listener) {
        // Final because the anonymous wrapper captures it, so the callback log carries the same
        // API name as the call log.
        final String method = "void GooglePlus.authenticate()";
        String parameter = "Parameters\nlistener : " + listener;
        Log.APICalled(method, parameter);

        Log.d(TAG, parameter);

        // The Activity is the host passed to the impl and also the route back to the UI thread.
        // The log text names Session.createSession as the call that should have set it.
        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            // No Activity is available to post through, so this error reaches the listener
            // synchronously on the caller's thread, not on the UI thread.
            Result result = new Result(196610, "Activity is null");
            Log.d(TAG, "authenticate_callback " + result);
            Log.APICallback(method, result.toString());

            if (listener != null) {
                listener.onAuthenticated(result);
            }
        } else {
            // The wrapper always logs the result, even for a null listener, and only then hops to
            // the UI thread. Logging therefore happens on whatever thread the impl answers on.
            AuthenticateListener authenticateListener = new AuthenticateListener() {
                @Override
                public void onAuthenticated(final Result result) {
                    Log.d(TAG, "authenticate_callback " + result);
                    Log.APICallback(method, result.toString());

                    if (listener != null) {
                        // runOnUiThread runs the Runnable at once when already on the UI thread;
                        // from any other thread it posts it to the UI queue.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                listener.onAuthenticated(result);
                            }
                        });
                    }
                }
            };

            final GooglePlusImpl googlePlusImpl = GooglePlusImpl.getInstance();
            // Authentication gets the Activity itself, while the profile and friend requests below
            // pass only its application context.
            googlePlusImpl.authenticate(activity, authenticateListener);
        }
    }





    /**
     * Holds one player's public data. The no-argument constructor leaves every field null and
     * backs the empty results in the error paths.
     */
    public static class GooglePlusProfile {
        private String playerID;
        private String googlePlusID;
        private String nickname;
        private String profileImageURL;

        public GooglePlusProfile() {
        }

        /**
         * player must be non-null. The Games player id goes into googlePlusID, not playerID, which
         * stays null until setPlayerID is called.
         */
        public GooglePlusProfile(Player player) {
            googlePlusID = player.getPlayerId();
            nickname = player.getDisplayName();
            profileImageURL = player.getIconImageUrl();
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        public String getPlayerID() {
            return playerID;
        }

        public void setGooglePlusID(String googlePlusID) {
            this.googlePlusID = googlePlusID;
        }

        public String getGooglePlusID() {
            return googlePlusID;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getNickname() {
            return nickname;
        }

        public void setProfileImageURL(String profileImageURL) {
            this.profileImageURL = profileImageURL;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        @Override
        public String toString() {
            // StringBuffer.append writes null fields as the text "null", so an empty profile
            // prints as
            // GooglePlusProfile{playerID=null,googlePlusID=null,nickname=null,profileImageURL=null}.
            StringBuffer buffer = new StringBuffer();
            buffer.append("GooglePlusProfile{");
            buffer.append("playerID=");
            buffer.append(playerID);
            buffer.append(",googlePlusID=");
            buffer.append(googlePlusID);
            buffer.append(",nickname=");
            buffer.append(nickname);
            buffer.append(",profileImageURL=");
            buffer.append(profileImageURL);
            buffer.append("}");
            return buffer.toString();
        }
    }

    /**
     * Listener to request Google+ profile.
     */
    public interface RequestMyProfileListener {
        /**
         * Callback to send response result when request Google+ profile.
         *
         * @param result refer to {@link com.zalvovan.Result}
         * @param googlePlusProfile refer to {@link GooglePlusProfile}
         */
        void onReceived(Result result, GooglePlusProfile googlePlusProfile);
    }


    /**
     * Request Google+ profile
     * @param listener receives the profile on the UI thread
     */
    public static void requestMyProfile(final RequestMyProfileListener listener) {
        final String method = "void GooglePlus.requestMyProfile()";
        String parameter = "Parameters\nlistener : " + listener;
        Log.APICalled(method, parameter);

        Log.d(TAG, parameter);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result result = new Result(196610, "Activity is null");
            // This empty profile only feeds the log line. The listener receives a separate,
            // equally empty instance built in the call below.
            GooglePlusProfile profile = new GooglePlusProfile();
            String resultValue = result + "\nprofile : " + profile;
            Log.d(TAG, "requestMyProfile_callback " + resultValue);
            Log.APICallback(method, resultValue);

            if (listener != null) {
                listener.onReceived(result, new GooglePlusProfile());
            }
        } else {
            // Same wrapper pattern as authenticate: log first, then deliver the result and profile
            // on the UI thread through the captured Activity.
            RequestMyProfileListener requestMyProfileListener = new RequestMyProfileListener() {
                @Override
                public void onReceived(final Result result, final GooglePlusProfile profile) {
                    String resultValue = result + "\nprofile : " + profile;
                    Log.d(TAG, "requestMyProfile_callback " + resultValue);
                    Log.APICallback(method, resultValue);

                    if (listener != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                listener.onReceived(result, profile);
                            }
                        });
                    }
                }
            };

            final GooglePlusImpl googlePlusImpl = GooglePlusImpl.getInstance();
            // Only the application context is passed, so the impl's request does not keep a
            // reference to the Activity.
            googlePlusImpl.requestMyProfile(activity.getApplicationContext(), requestMyProfileListener);
        }
    }

    /**
     * Listener to request all Google+ friends.
     */
    public interface RequestFriendsListener {
        /**
         * Callback to send response result and then receive Google+ friend list.
         *
         * @param result refer to {@link com.zalvovan.Result}
         * @param appBuddyList Google+ friend(s) who have played your game refer to {@link GooglePlusProfile}
         * @param buddyList Google+ friend(s) who have not played your game refer to {@link GooglePlusProfile}
         */
        void onReceived(Result result, List<GooglePlusProfile> appBuddyList,
                        List<GooglePlusProfile> buddyList);
    }
    /**
     * Request all Google+ friend list of current user.
     *
     * Deprecated.
     *
     * @param listener to request Google+ friend list. {@link RequestFriendsListener}
     */
    @Deprecated
    public static void requestFriends(final RequestFriendsListener listener) {
        final String method = "void GooglePlus.requestFriends()";
        String parameter = "Parameters\nlistener : " + listener;
        Log.APICalled(method, parameter);

        Log.d(TAG, parameter);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            Result result = new Result(196610, "Activity is null");
            // Empty lists rather than null, so a listener can iterate both lists without a null
            // check even on this error path.
            List<GooglePlusProfile> appBuddyList = new ArrayList<>();
            List<GooglePlusProfile> buddyList = new ArrayList<>();

            String resultValue = result
                    + "\nappBuddyList : " + appBuddyList + "\nbuddyList : " + buddyList;
            Log.d(TAG, "requestFriends_callback " + resultValue);
            Log.APICallback(method, resultValue);

            if (listener != null) {
                listener.onReceived(result, appBuddyList, buddyList);
            }
        } else {
            // Both lists are captured as final and handed to the listener unchanged on the UI
            // thread after logging.
            RequestFriendsListener requestFriendsListener = new RequestFriendsListener() {
                @Override
                public void onReceived(final Result result, final List<GooglePlusProfile> appBuddyList,
                                       final List<GooglePlusProfile> buddyList) {
                    String resultValue = result
                            + "\nappBuddyList : " + appBuddyList + "\nbuddyList : " + buddyList;
                    Log.d(TAG, "requestFriends_callback " + resultValue);
                    Log.APICallback(method, resultValue);

                    if (listener != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                listener.onReceived(result, appBuddyList, buddyList);
                            }
                        });
                    }
                }
            };

            final GooglePlusImpl impl = GooglePlusImpl.getInstance();
            impl.requestFriends(activity.getApplicationContext(), requestFriendsListener);
        }
    }

    /**
     * Synchronous, with no Activity check: it returns whatever Bundle the impl currently holds,
     * after logging it.
     */
    public static Bundle getConnectionHint() {
        final String method = "Bundle GooglePlus.getConnectionHint()";
        Log.APICalled(method, null);

        final GooglePlusImpl googlePlusImpl = GooglePlusImpl.getInstance();
        Bundle connectionHint = googlePlusImpl.getConnectionHint();
        String returnValue = "connectionHint : " + connectionHint;
        Log.d(TAG, returnValue);
        Log.APIReturn(method, returnValue);

        return connectionHint;
    }

    /**
     * Can return null. isConnected is logged only for a non-null client, so the null case never
     * dereferences it.
     */
    @Nullable
    public static GoogleApiClient getGoogleAPIClient() {
        final String method = "GoogleApiClient GooglePlus.getGoogleAPIClient()";
        Log.APICalled(method, null);

        final GooglePlusImpl googlePlusImpl = GooglePlusImpl.getInstance();
        GoogleApiClient googleApiClient = googlePlusImpl.getGooglePlusClient();
        if (googleApiClient != null) {
            Log.v(TAG, "googleApiClient.isConnected() : " + googleApiClient.isConnected());
        }
        String returnValue = "googleApiClient : " + googleApiClient;
        Log.d(TAG, returnValue);
        Log.APIReturn(method, returnValue);

        return googleApiClient;
    }
}
