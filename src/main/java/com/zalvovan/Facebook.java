/*
 * Exposes static Facebook calls for a game: fetching the user's own profile, friends and inviters,
 * sending invites, deleting inviters, posting photos and status updates, and looking up profiles.
 * Each call logs its parameters, reads the current Activity from ActivityManager, and hands the
 * work to the FacebookImpl singleton. The game's listener is wrapped in an anonymous listener of
 * the same interface. That wrapper logs the answer and re-posts the game's callback onto the UI
 * thread of the Activity captured at call time. When ActivityManager holds no Activity,
 * FacebookImpl is never contacted, and the listener is answered at once on the caller's thread
 * with Result code 196610 and an empty payload. FacebookProfile carries one user's IDs and name
 * and builds picture URLs from the Facebook ID.
 */
package com.zalvovan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.facebook.FacebookImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members. The nested interfaces define the callback shapes, and each public
 * method except addPermissions pairs one of them with one FacebookImpl call that takes the same
 * arguments.
 */
public class Facebook {
    public static final String CHANNEL_NAME = "Facebook";
    /**
     * The tag is the fully qualified class name, com.zalvovan.Facebook.
     */
    private static final String TAG = Facebook.class.getName();
    /**
     * Null until addPermissions is called. After that it holds the very list the caller passed, so
     * later changes the caller makes to that list show through here. Because it is public and
     * static, any code can read or replace it.
     */
    public static List<String> facebookPermissions = null;

    /**
     * Interface definition for a callback to be invoked when my facebook user profile is received.
     */
    public interface RequestMyProfileListener {
        /**
         * <p></p>Called by the entry point when the facebook user profile is received.</p>
         * <p>Caution: MUST be implemented by the game.</p>
         * @param  result        {@link com.zalvovan.Result}
         * @param  profile       {@link}
         */
        void onReceived(Result result, FacebookProfile profile);
    }

    /**
     * Interface definition for a callback to be invoked when invitable facebook friends is received.
     */
    public interface RequestFriendsListener {
        /**
         * <p></p>Called by the entry point when the invitable facebook friends is received.</p>
         * <p>Caution: MUST be implemented by the game.</p>
         * @param  result                {@link com.zalvovan.Result}
         * @param  facebookProfileList   {@link}
         */
        void onReceived(Result result, List<FacebookProfile> facebookProfileList);
    }

    /**
     * Interface definition for a callback to be invoked when invitation is sent.
     */
    public interface InviteFriendsListener {
        /**
         * <p>Called by the entry point when invitation is sent.</p>
         * <p>Caution: MUST be implemented by the game.</p>
         * @param  result         {@link com.zalvovan.Result}
         * @param  facebookIDList Facebook IDs to send invitations({@link java.util.List} of {@link java.lang.String})
         */
        void onInvite(Result result, List<String> facebookIDList);
    }

    /**
     * Interface definition for a callback to be invoked when Inviter profiles is received.
     */
    public interface RequestInvitersListener {
        /**
         * <p></p>Called by the entry point when Inviter profiles is received.</p>
         * <p>Caution: MUST be implemented by the game.</p>
         * @param  result                      {@link com.zalvovan.Result}
         * @param  inviterFacebookProfileList  {@link}
         */
        void onReceived(Result result, List<FacebookProfile> inviterFacebookProfileList);
    }

    /**
     * Interface definition for a callback to be invoked when Inviters are deleted.
     */
    public interface DeleteInvitersListener {
        /**
         * <p>Called by the entry point when Inviters are deleted.</p>
         * <p>Caution: MUST be implemented by the game.</p>
         * @param  result  {@link com.zalvovan.Result}
         */
        void onDelete(Result result);
    }

    /**
     * Interface definition for a callback to be invoked when a photo is posted.
     */
    public interface PostPhotoListener {
        /**
         * <p>Called by the entry point when a photo is posted.</p>
         * <p>Caution: MUST be implemented by the game.</p>
         * @param  result  {@link com.zalvovan.Result}
         */
        void onPost(Result result);
    }

    /**
     * Interface definition for a callback to be invoked when status update is posted.
     */
    public interface PostStatusUpdateListener {
        /**
         * <p>Called by the entry point when status update is posted.</p>
         * <p>Caution: MUST be implemented by the game.</p>
         * @param  result  {@link com.zalvovan.Result}
         */
        void onPost(Result result);
    }

    /**
     * Interface definition for a callback to be invoked when profiles are received.
     */
    public interface RequestProfilesListener {
        /**
         * <p>Called by the entry point when profiles are received.</p>
         * <p>Caution: MUST be implemented by the game.</p>
         * @param  result       {@link com.zalvovan.Result}
         * @param  profilesMap  {@link java.util.Map}
         */
        void onReceived(Result result, Map<String, String> profilesMap);
    }

    /**
     * Class that represents the user profile in Facebook.
     */
    public static class FacebookProfile {
        /**
         * Format template whose first %s receives the Facebook ID and whose second %s receives
         * LARGE or SMALL. Every picture URL built below comes from this template via
         * String.format.
         */
        private final String facebookPictureUrl = "https://graph.facebook.com/%s/picture?type=%s";
        private final String LARGE = "large";
        private final String SMALL = "small";

        /**
         * playerID, facebookID and name start as empty strings, so the no-argument constructor
         * yields non-null fields. The three-argument constructor and the setters can still store
         * null.
         */
        private String playerID = new String();
        private String facebookID = new String();
        private String name = new String();
        /**
         * Lazily filled caches for the two no-argument URL getters. Null means not yet built.
         */
        private String profileImageURL;
        private String profileThumbnailImageURL;

        public FacebookProfile() { }

        public FacebookProfile(String playerID, String facebookID, String name) {
            this.playerID = playerID;
            this.facebookID = facebookID;
            this.name = name;
        }

        public void setPlayerID(String playerID) {
            this.playerID = playerID;
        }

        public String getPlayerID() {
            return this.playerID;
        }

        public void setFacebookID(String facebookID) {
            this.facebookID = facebookID;
        }

        public String getFacebookID() {
            return this.facebookID;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        /**
         * Builds the large picture URL on the first call and returns the cached string after that.
         * The cache is never cleared, so calling setFacebookID afterwards keeps returning the URL
         * for the old ID. An empty ID still produces a URL with nothing where the ID goes, and a
         * null ID is formatted as the text null.
         */
        public String getProfileImageURL() {
            if(profileImageURL == null) {
                profileImageURL = String.format(facebookPictureUrl, this.facebookID, LARGE);
            }
            return profileImageURL;
        }

        /**
         * Uses the same lazy caching as getProfileImageURL, but with SMALL. The two caches fill
         * independently, so one can reflect an older facebookID than the other if the ID changed
         * between their first calls.
         */
        public String getProfileThumbnailImageURL() {
            if(profileThumbnailImageURL == null) {
                profileThumbnailImageURL = String.format(facebookPictureUrl, this.facebookID, SMALL);
            }
            return profileThumbnailImageURL;
        }

        /**
         * Unlike the no-argument getters, this rebuilds the URL on every call, so it always
         * reflects the current facebookID. It returns null when that ID is null or empty, as
         * TextUtils.isEmpty checks. For example, ID "42" with isThumbnail true fills the template
         * with 42 and small, while ID "" returns null.
         */
        public String getProfileImageURL(boolean isThumbnail) {
            return TextUtils.isEmpty(facebookID)? null : (isThumbnail ? String.format(facebookPictureUrl, this.facebookID, SMALL) : String.format(facebookPictureUrl, this.facebookID, LARGE));
        }

        @Override
        public String toString() {
            // Calls both cached getters, so printing a profile fills the URL caches as a side
            // effect and fixes them to the facebookID held at that moment. The logging in
            // requestMyProfile's wrapper concatenates the profile, so that log step alone freezes
            // the URLs before the game receives the profile.
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append("FacebookProfile{");
            stringBuffer.append("playerID=");
            stringBuffer.append(this.playerID);
            stringBuffer.append(",");
            stringBuffer.append("facebookID=");
            stringBuffer.append(this.facebookID);
            stringBuffer.append(",");
            stringBuffer.append("name=");
            stringBuffer.append(this.name);
            stringBuffer.append(",");
            stringBuffer.append("profileImageURL=");
            stringBuffer.append(getProfileImageURL());
            stringBuffer.append(",");
            stringBuffer.append("profileThumbnailImageURL=");
            stringBuffer.append(getProfileThumbnailImageURL());
            stringBuffer.append("}");

            return stringBuffer.toString();
        }
    }

    /**
     * Asks FacebookImpl for the signed-in user's own profile. The game's listener is never given
     * to FacebookImpl directly; the wrapper built below receives the answer, logs it and forwards
     * it. A null listener is allowed: the request still goes out and the answer is only logged.
     */
    public static void requestMyProfile(final RequestMyProfileListener listener) {
        // The parameter text is built once and sent to both Log.APICalled and Log.d, so the API
        // trace and the debug log show the same input.
        String inputValue = "Parameters" +
                "\nlistener : " + listener;
        Log.APICalled("void Facebook.requestMyProfile()", inputValue);
        Log.d(TAG, inputValue);

        // The Activity is read once and captured by the wrapper. The callback is therefore posted
        // to this Activity's UI thread even if ActivityManager later holds a different one.
        final Activity activity = ActivityManager.getInstance().getActivity();
        // Without an Activity there is no UI thread to post to, so the call fails at once instead
        // of contacting FacebookImpl.
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            // 196610 is the code every method in this class reports for a missing Activity, so a
            // game can compare against it to detect that setup had not happened.
            final Result result = new Result(196610, "Activity is null");
            // Only this instance is logged. The listener below gets its own new, empty
            // FacebookProfile, so both carry empty IDs and an empty name.
            final FacebookProfile profile = new FacebookProfile();

            String outputValue = result.toString()  +
                    "\nprofile : " + profile;
            Log.d(TAG, "requestMyProfile_callback " + outputValue);
            Log.APICallback("void Facebook.requestMyProfile()", outputValue);

            // In this branch the listener runs synchronously on the caller's thread before the
            // method returns. In the normal path it runs later on the UI thread, so callers must
            // handle both timings.
            if(listener != null)
                listener.onReceived(result, new FacebookProfile());
        }
        else {
            // Wrapper handed to FacebookImpl. Its onReceived runs on whatever thread FacebookImpl
            // answers on; only the logging happens there, and the game's callback is moved to the
            // UI thread.
            RequestMyProfileListener requestMyProfile = new RequestMyProfileListener() {
                @Override
                public void onReceived(final Result result, final FacebookProfile profile) {
                    String outputValue = result.toString()  +
                            "\nprofile : " + profile;
                    Log.d(TAG, "requestMyProfile_callback " + outputValue);
                    Log.APICallback("void Facebook.requestMyProfile()", outputValue);

                    if (listener != null) {
                        // runOnUiThread runs the Runnable immediately when already on the UI
                        // thread and otherwise queues it. The parameters are final so the Runnable
                        // can capture them.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onReceived(result, profile);
                            }
                        });
                    }
                }
            };

            // The request is issued only after the wrapper exists. The answer arrives
            // asynchronously through that wrapper, never as a return value.
            FacebookImpl facebookImpl = FacebookImpl.getInstance();
            facebookImpl.requestMyProfile(requestMyProfile);
        }
    }

    /**
     * Same flow as requestMyProfile, but the payload is a list of profiles and the FacebookImpl
     * method is requestFBFriends. With a missing Activity the listener gets a fresh empty
     * ArrayList, never null.
     */
    public static void requestFriends(final RequestFriendsListener listener) {
        String inputValue = "Parameters" +
                "\nlistener : " + listener;
        Log.APICalled("void Facebook.requestFriends()", inputValue);
        Log.d(TAG, inputValue);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, "Activity is null");
            final List<FacebookProfile> facebookProfileList = new ArrayList<FacebookProfile>();

            String outputValue = result.toString()  +
                    "\nfacebookProfileList : " + facebookProfileList;
            Log.d(TAG, "requestFriends_callback " + outputValue);
            Log.APICallback("void Facebook.requestFriends()", outputValue);

            if(listener != null)
                listener.onReceived(result, new ArrayList<FacebookProfile>());
        }
        else {
            RequestFriendsListener requestFriendsListener = new RequestFriendsListener() {
                @Override
                public void onReceived(final Result result, final List<FacebookProfile> facebookProfileList) {
                    String outputValue = result.toString()  +
                            "\nfacebookProfileList : " + facebookProfileList;
                    Log.d(TAG, "requestFriends_callback " + outputValue);
                    Log.APICallback("void Facebook.requestFriends()", outputValue);

                    if (listener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The list passed to the game is the same object FacebookImpl
                                // delivered; nothing here copies or filters it.
                                listener.onReceived(result, facebookProfileList);
                            }
                        });
                    }
                }
            };

            // FacebookImpl is fetched through its singleton on each call, so all methods here
            // share one FacebookImpl instance and whatever state it holds.
            FacebookImpl facebookImpl = FacebookImpl.getInstance();
            facebookImpl.requestFBFriends(requestFriendsListener);
        }
    }

    /**
     * message and title are not checked here; they are logged and passed unchanged to
     * FacebookImpl.inviteFriends. The listener reports the Facebook IDs that were invited, and
     * with a missing Activity it gets an empty list along with code 196610.
     */
    public static void inviteFriends(String message, String title, final InviteFriendsListener listener) {
        String inputValue = "Parameters" +
                "\nmessage : " + message +
                "\ntitle : " + title +
                "\nlistener : " + listener;
        Log.APICalled("void Facebook.inviteFriends()", inputValue);
        Log.d(TAG, inputValue);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, "Activity is null");
            final List<String> facebookIDList = new ArrayList<String>();

            String outputValue = result.toString()  +
                    "\nfacebookIDList : " + facebookIDList;
            Log.d(TAG, "inviteFriends_callback " + outputValue);
            Log.APICallback("void Facebook.inviteFriends()", outputValue);

            if(listener != null)
                listener.onInvite(result, new ArrayList<String>());
        }
        else {
            InviteFriendsListener inviteFriends = new InviteFriendsListener() {
                @Override
                public void onInvite(final Result result, final List<String> facebookIDList) {
                    String outputValue = result.toString()  +
                            "\nfacebookIDList : " + facebookIDList;
                    Log.d(TAG, "inviteFriends_callback " + outputValue);
                    Log.APICallback("void Facebook.inviteFriends()", outputValue);

                    if (listener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // facebookIDList reaches the game exactly as FacebookImpl supplied
                                // it, including a null list if FacebookImpl passes one.
                                listener.onInvite(result, facebookIDList);
                            }
                        });
                    }
                }
            };

            FacebookImpl facebookImpl = FacebookImpl.getInstance();
            facebookImpl.inviteFriends(message, title, inviteFriends);
        }
    }

    /**
     * Fetches inviter profiles under the same missing-Activity and UI-thread rules as the other
     * requests. The fallback payload is an empty ArrayList.
     */
    public static void requestInviters(final RequestInvitersListener listener) {
        String inputValue = "Parameters" +
                "\nlistener : " + listener;
        Log.APICalled("void Facebook.requestInviters()", inputValue);
        Log.d(TAG, inputValue);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, "Activity is null");
            final List<FacebookProfile> inviterFacebookProfileList = new ArrayList<FacebookProfile>();

            String outputValue = result.toString()  +
                    "\ninviterFacebookProfileList : " + inviterFacebookProfileList;
            Log.d(TAG, "requestInviters_callback " + outputValue);
            Log.APICallback("void Facebook.requestInviters()", outputValue);

            if(listener != null)
                listener.onReceived(result, new ArrayList<FacebookProfile>());
        }
        else {
            RequestInvitersListener requestInvitersListener = new RequestInvitersListener() {
                @Override
                public void onReceived(final Result result, final List<FacebookProfile> inviterFacebookProfileList) {
                    String outputValue = result.toString()  +
                            "\ninviterFacebookProfileList : " + inviterFacebookProfileList;
                    Log.d(TAG, "requestInviters_callback " + outputValue);
                    Log.APICallback("void Facebook.requestInviters()", outputValue);

                    if (listener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onReceived(result, inviterFacebookProfileList);
                            }
                        });
                    }
                }
            };

            FacebookImpl facebookImpl = FacebookImpl.getInstance();
            facebookImpl.requestInviters(requestInvitersListener);
        }
    }

    /**
     * playerIDList is logged and passed through without any checks. The listener receives only a
     * Result, so success or failure is all the game learns from this call.
     */
    public static void deleteInviters(List<String> playerIDList, final DeleteInvitersListener listener) {
        String inputValue = "Parameters" +
                "\nplayerIDList : " + playerIDList +
                "\nlistener : " + listener;
        Log.APICalled("void Facebook.deleteInviters()", inputValue);
        Log.d(TAG, inputValue);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, "Activity is null");

            // There is no payload, so the logged output is only the Result's text, both here and
            // in the wrapper.
            String outputValue = result.toString();
            Log.d(TAG, "deleteInvitersListener_callback " + outputValue);
            Log.APICallback("void Facebook.deleteInviters()", outputValue);

            if(listener != null)
                listener.onDelete(result);
        }
        else {
            DeleteInvitersListener deleteInvitersListener = new DeleteInvitersListener() {
                @Override
                public void onDelete(final Result result) {
                    String outputValue = result.toString();
                    Log.d(TAG, "deleteInvitersListener_callback " + outputValue);
                    Log.APICallback("void Facebook.deleteInviters()", outputValue);

                    if (listener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDelete(result);
                            }
                        });
                    }
                }
            };

            FacebookImpl facebookImpl = FacebookImpl.getInstance();
            facebookImpl.deleteInviters(playerIDList, deleteInvitersListener);
        }
    }

    /**
     * message and bitmap are handed unchanged to FacebookImpl.postPhoto. As with every call here,
     * a missing Activity answers with code 196610 before FacebookImpl sees the bitmap.
     */
    public static void postPhoto(String message, Bitmap bitmap, final PostPhotoListener listener) {
        String inputValue = "Parameters" +
                "\nmessage : " + message +
                "\nimage : " + bitmap +
                "\nlistener : " + listener;
        Log.APICalled("void Facebook.postPhoto()", inputValue);
        Log.d(TAG, inputValue);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, "Activity is null");

            String outputValue = result.toString();
            Log.d(TAG, "postPhoto_callback " + outputValue);
            Log.APICallback("void Facebook.postPhoto()", outputValue);

            if(listener != null)
                listener.onPost(result);
        }
        else {
            PostPhotoListener postPhotoListener = new PostPhotoListener() {
                @Override
                public void onPost(final Result result) {
                    String outputValue = result.toString();
                    Log.d(TAG, "postPhoto_callback " + outputValue);
                    Log.APICallback("void Facebook.postPhoto()", outputValue);

                    if (listener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPost(result);
                            }
                        });
                    }
                }
            };

            FacebookImpl facebookImpl = FacebookImpl.getInstance();
            facebookImpl.postPhoto(message, bitmap, postPhotoListener);
        }
    }

    /**
     * Overload that takes an extras map and no message. The sixth parameter is a Map here and a
     * String in the other overload, so passing a bare null in that position is ambiguous to the
     * compiler and needs a cast to choose an overload.
     */
    public static void postStatusUpdate(
            String name,
            String picture,
            String link,
            String caption,
            String description,
            Map<String, String> extras,
            final PostStatusUpdateListener listener) {
        String inputValue = "Parameters" +
                "\nname : " + name +
                "\npicture : " + picture +
                "\nlink : " + link +
                "\ncaption : " + caption +
                "\ndescription : " + description +
                "\nextras : " + extras +
                "\nlistener : " + listener;
        Log.APICalled("void Facebook.postStatusUpdate()", inputValue);
        Log.d(TAG, inputValue);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, "Activity is null");

            String outputValue = result.toString();
            Log.d(TAG, "postStatusUpdate_callback " + outputValue);
            Log.APICallback("void Facebook.postStatusUpdate()", outputValue);

            if(listener != null)
                listener.onPost(result);
        }
        else {
            PostStatusUpdateListener postStatusUpdate = new PostStatusUpdateListener() {
                @Override
                public void onPost(final Result result) {
                    String outputValue = result.toString();
                    Log.d(TAG, "postStatusUpdate_callback " + outputValue);
                    Log.APICallback("void Facebook.postStatusUpdate()", outputValue);

                    if (listener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPost(result);
                            }
                        });
                    }
                }
            };

            FacebookImpl facebookImpl = FacebookImpl.getInstance();
            facebookImpl.postStatusUpdate(name, picture, link, caption, description, extras, postStatusUpdate);
        }
    }

    /**
     * The String arguments are shifted by one relative to the other overload: here the first is
     * message and description is sixth. Moving a call between the two overloads therefore changes
     * the meaning of every String position.
     */
    public static void postStatusUpdate(
            String message,
            String name,
            String picture,
            String link,
            String caption,
            String description,
            final PostStatusUpdateListener listener) {
        String inputValue = "Parameters" +
                "\nmessage : " + message +
                "\nname : " + name +
                "\npicture : " + picture +
                "\nlink : " + link +
                "\ncaption : " + caption +
                "\ndescription : " + description +
                "\nlistener : " + listener;
        Log.APICalled("void Facebook.postStatusUpdate()", inputValue);
        Log.d(TAG, inputValue);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, "Activity is null");

            String outputValue = result.toString();
            Log.d(TAG, "postStatusUpdate_callback " + outputValue);
            Log.APICallback("void Facebook.postStatusUpdate()", outputValue);

            if(listener != null)
                listener.onPost(result);
        }
        else {
            PostStatusUpdateListener postStatusUpdate = new PostStatusUpdateListener() {
                @Override
                public void onPost(final Result result) {
                    String outputValue = result.toString();
                    Log.d(TAG, "postStatusUpdate_callback " + outputValue);
                    Log.APICallback("void Facebook.postStatusUpdate()", outputValue);

                    if (listener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPost(result);
                            }
                        });
                    }
                }
            };

            FacebookImpl facebookImpl = FacebookImpl.getInstance();
            // Both overloads call a FacebookImpl.postStatusUpdate with the same argument order
            // they received, so the choice of overload is decided here by the static types of the
            // arguments.
            facebookImpl.postStatusUpdate(message, name, picture, link, caption, description, postStatusUpdate);
        }
    }

    /**
     * Looks up profiles for the given channel IDs. The answer is a String-to-String map whose keys
     * and values are defined by FacebookImpl. With a missing Activity the listener gets an empty
     * HashMap.
     */
    public static void requestProfiles(List<String> channelIDList, final RequestProfilesListener listener) {
        String inputValue = "Parameters" +
                "\nchannelIDList : " + channelIDList +
                "\nlistener : " + listener;
        Log.APICalled("void Facebook.requestProfiles()", inputValue);
        Log.d(TAG, inputValue);

        final Activity activity = ActivityManager.getInstance().getActivity();
        if(activity == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            final Result result = new Result(196610, "Activity is null");

            // Only the Result is logged on this path, whereas the wrapper below also logs
            // profilesMap.
            String outputValue = result.toString();
            Log.d(TAG, "requestProfiles_callback " + outputValue);
            Log.APICallback("void Facebook.requestProfiles()", outputValue);

            if(listener != null)
                listener.onReceived(result, new HashMap<String, String>());
        }
        else {
            RequestProfilesListener requestProfile = new RequestProfilesListener() {
                @Override
                public void onReceived(final Result result, final Map<String, String> profilesMap) {
                    String outputValue = result.toString()  +
                            "\nprofilesMap : " + profilesMap;
                    Log.d(TAG, "requestProfiles_callback " + outputValue);
                    Log.APICallback("void Facebook.requestProfiles()", outputValue);

                    if (listener != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // profilesMap is forwarded as FacebookImpl delivered it. By
                                // contrast, the fallback path above always supplies a new, empty
                                // map.
                                listener.onReceived(result, profilesMap);
                            }
                        });
                    }
                }
            };

            FacebookImpl facebookImpl = FacebookImpl.getInstance();
            facebookImpl.requestProfiles(channelIDList, requestProfile);
        }
    }

    /**
     * add Facebook permissions
     * @param permissions Facebook Permissions
     */
    public static void addPermissions(List<String> permissions) {
        // Replaces any earlier list instead of merging with it. Passing null resets the field to
        // its initial state.
        facebookPermissions = permissions;
    }
}
