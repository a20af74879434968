package com.zalvovan;

import com.zalvovan.core.ActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point for the EveryZalvovan channel (code 0). No channel implementation serves it, so
 * every request answers at once: 196610 without an Activity, else 196611 "Not supported API".
 */
public class EveryZalvovan {
    public static final String CHANNEL_NAME = "EveryZalvovan";
    private static final String TAG = EveryZalvovan.class.getName();

    public interface RequestMyProfileListener {
        void onReceived(Result result, EveryZalvovanProfile profile);
    }

    public interface RequestFriendsListener {
        void onReceived(Result result, List<EveryZalvovanProfile> appBuddyList, List<EveryZalvovanProfile> buddyList);
    }

    public static class EveryZalvovanProfile {
    }

    private static Result getResult(String apiID, Object listener) {
        Log.APICalled(apiID, "Parameters\nlistener : " + listener);
        Result result;
        if (ActivityManager.getInstance().getActivity() == null) {
            Log.e(TAG, "Session.createSession(Activity activity) not called");
            result = new Result(196610, "Activity is null");
        } else {
            result = new Result(196611, "Not supported API");
        }
        Log.APICallback(apiID, result.toString());
        return result;
    }

    public static void requestMyProfile(RequestMyProfileListener listener) {
        Result result = getResult("void EveryZalvovan.requestMyProfile()", listener);
        if (listener != null) {
            listener.onReceived(result, new EveryZalvovanProfile());
        }
    }

    public static void requestFriends(RequestFriendsListener listener) {
        Result result = getResult("void EveryZalvovan.requestFriends()", listener);
        if (listener != null) {
            listener.onReceived(result, new ArrayList<EveryZalvovanProfile>(), new ArrayList<EveryZalvovanProfile>());
        }
    }
}
