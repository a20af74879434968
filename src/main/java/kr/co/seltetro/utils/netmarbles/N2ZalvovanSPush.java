package kr.co.seltetro.utils.netmarbles;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvovan.Push;
import com.zalvovan.Result;

import java.util.List;
import java.util.Map;

/**
 * Bridges the native layer to the Push API: Java entry points hop to the UI thread to call Push,
 * and each result is serialized with Gson and handed back to native code on the rendering thread.
 */
public class N2ZalvovanSPush
{
    /**
     * Native callbacks receive the success flag, the Gson JSON of the result and that JSON's
     * length in UTF-16 chars (String.length), not bytes, so non-ASCII text makes the two differ.
     */
    public static native void nativeSendPushNotification(boolean result, String json, int jsonLength);    //푸쉬메시지 보내기

    public static native void nativeGetUsePushNotificationList(boolean result, String json, int jsonLength);    //푸쉬 메시지 수신 여부 리스트 가져오기

    public static native void nativeSetUsePushNotification(boolean result, String json, int jsonLength);    //푸쉬 메시지 수신 여부 설정
    public static native void nativeSetAllowPushNotification(boolean result, String json, int jsonLength);    //푸쉬 메시지 수신 허용 여부 설정

    /**
     * The three trailing flags are true only when the matching setting equals
     * AllowPushNotification.ON; any other value, including null, arrives as false.
     */
    public static native void nativeGetAllowPushNotification(boolean result, String json, int jsonLength, boolean isNotice, boolean isGame, boolean isNightNotice);    //푸쉬 메시지 수신 허용 여부 가져오기

    /**
     * Not referenced in this file; its fields would serialize as "isUse" and "result".
     */
    public static class N2GetUsePushNotification
    {
        public boolean isUse;
        public Result result;
    }

    /**
     * Gson payload for the use-list callback, so native code sees the keys "result" and
     * "usePushList"; renaming a field changes the JSON contract.
     */
    public static class N2GetUsePushNotificationList
    {
        public Result result;
        public List<Push.UsePush> usePushList;
    }

    /**
     * Shared by both JsendPushNotification overloads, so native code cannot tell which overload
     * produced a given callback.
     */
    public static Push.SendPushNotificationListener mSendPushNotificationListener = new Push.SendPushNotificationListener()
    {
        /**
         * Implements the callback of sending push
         * @param result Push notification send result
         */
        @Override
        public void onSend(final Result result)
        {
            // The JNI callback is posted to the rendering thread so native code receives it on
            // that thread rather than on the thread Push calls back on.
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Gson gson = new Gson();
                    String json = gson.toJson(result);
                    // result.isSuccess() runs before the call, so a null result throws here on the
                    // rendering thread instead of reaching native code.
                    nativeSendPushNotification(result.isSuccess(), json.toString(), json.toString().length());
                }
            });
        }
    };

    /**
     * Callback for get-using push notification list
     */
    public static Push.GetUsePushNotificationListListener mGetUsePushNotificationListListener = new Push.GetUsePushNotificationListListener()
    {
        /**
         * Implements callback for get-using push notification list
         * @param result Get-using push notification list result
         * @param usePushList List of push configurations
         */
        @Override
        public void onGet(final Result result, final List<Push.UsePush> usePushList)
        {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Result and list are wrapped in one object so native code gets a single JSON
                    // document; a null list is omitted from the JSON by Gson's default settings.
                    N2GetUsePushNotificationList info = new N2GetUsePushNotificationList();
                    info.result = result;
                    info.usePushList =usePushList;
                    Gson gson = new Gson();
                    String json = gson.toJson(info);
                    nativeGetUsePushNotificationList(result.isSuccess(), json.toString(), json.toString().length());
                }
            });
        }
    };

    /**
     * Implements the callback for setting push notification receipt
     */
    public static Push.SetUsePushNotificationListener mSetUsePushNotificationListener = new Push.SetUsePushNotificationListener()
    {
        /**
         * Implements callback for setting push notification receipt
         * @param result Set push notification receipt result
         */
        @Override
        public void onSet(final Result result)
        {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Gson gson = new Gson();
                    String json = gson.toJson(result);
                    nativeSetUsePushNotification(result.isSuccess(), json.toString(), json.toString().length());
                }
            });
        }
    };

    /**
     * Implements callback for setting allow push notification receipt.
     */
    public static Push.SetAllowPushNotificationListener mSetAllowPushNotificationListener = new Push.SetAllowPushNotificationListener() {
        @Override
        public void onSet(final Result result)
        {
            N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Gson gson = new Gson();
                    String json = gson.toJson(result);
                    nativeSetAllowPushNotification(result.isSuccess(), json.toString(), json.toString().length());
                }
            });
        }
    };

    /**
     * Send a push using a list of pcId
     * @param message message to be send
     * @param list your membership number list as a json string format
     */
    public static void JsendPushNotification(final String message, final String list)
    {
        // Push is always called from the UI thread; callers may invoke this from any thread and
        // return before the request is issued.
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Gson gson = new Gson();
                // The list argument must be a JSON array of strings, e.g. ["a","b"]; malformed
                // JSON throws JsonSyntaxException inside the UI runnable, and no callback reaches
                // native code.
                List<String> userIDList = gson.fromJson(list, new TypeToken<List<String>>()
                {
                }.getType());
                Push.sendPushNotification(message, userIDList, mSendPushNotificationListener);
            }
        });
    }

    /**
     * Send a push using the push notification receiving number list to the user
     * @param message message to be send
     * @param list receiving number list to the user
     */
    public static void JsendPushNotification(final String message, final List<String> list)
    {
        // Same as the JSON overload but takes the list directly; the list is read later on the UI
        // thread, so the caller should not change it after this call.
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Push.sendPushNotification(message, list, mSendPushNotificationListener);
            }
        });
    }

    /**
     * Request a list of push notification using for application
     */
    public static void JgetUseLocalPushNotificationList()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Results arrive through mGetUsePushNotificationListListener and then
                // nativeGetUsePushNotificationList.
                Push.getUseLocalPushNotificationList(mGetUsePushNotificationListListener);
            }
        });
    }

    /**
     * Request to set if push notification should be received
     * @param isUse whether or not to receive a push notification
     * @param localPushID local push id
     */
    public static void JsetUseLocalNotification(final boolean isUse, final int localPushID)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Reported through mSetUsePushNotificationListener and
                // nativeSetUsePushNotification.
                Push.setUseLocalPushNotification(isUse, localPushID, mSetUsePushNotificationListener);
            }
        });
    }

    /**
     * Schedule a local push notification
     * @param sec seconds until the notification is shown
     * @param message message to send with
     * @param notificationID push identifier to send with
     * @param soundFileName sound file name
     * @param param extra values as a json string
     */
    public static void JsetLocalNotification(final int sec, final String message, final int notificationID, final String soundFileName, final String param)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Gson gson = new Gson();
                // param must be a JSON object; Gson reads every JSON number into the Object map as
                // a Double, so {"n":1} yields 1.0 in the map.
                Map<String, Object> info = gson.fromJson(param, new TypeToken<Map<String, Object>>(){}.getType());
                Push.setLocalNotification(sec, message, notificationID, soundFileName, info);
            }
        });
    }

    /**
     * Cancel the pending local push and avoid displaying the local push in the status bar
     * @param localPushID push identifier
     */
    public static void JcancelPushNotification(final int localPushID)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Push.cancelLocalNotification(localPushID);
            }
        });
    }

    /**
     * Request whether push notifications are allowed
     */
    public static void JgetAllowPushNotification()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // An inline listener is used here, so each request gets its own callback object,
                // unlike the shared static listeners above.
                Push.getAllowPushNotification(new Push.GetAllowPushNotificationListener() {
                    @Override
                    public void onGet(final Result result, final Push.AllowPushNotification notice, final Push.AllowPushNotification game, final Push.AllowPushNotification nightNotice)
                    {
                        N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Gson gson = new Gson();
                                String json = gson.toJson(result);
                                nativeGetAllowPushNotification(result.isSuccess(), json.toString(), json.toString().length(), (notice == Push.AllowPushNotification.ON), (game == Push.AllowPushNotification.ON), (nightNotice == Push.AllowPushNotification.ON));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Request to set if push notification should be received
     * @param isAdNotice whether or not to receive a notification
     * @param isAdGame whether or not to receive a game push notification
     * @param isNightAdNotice whether or not to receive a notification in night time.
     */
    public static void JsetAllowPushNotification(final boolean isAdNotice, final boolean isAdGame, final boolean isNightAdNotice)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Each boolean maps to ON for true and OFF for false, in the order notice, game,
                // night notice.
                Push.setAllowPushNotification((isAdNotice)? Push.AllowPushNotification.ON : Push.AllowPushNotification.OFF,
                        (isAdGame)? Push.AllowPushNotification.ON : Push.AllowPushNotification.OFF,
                        (isNightAdNotice)? Push.AllowPushNotification.ON : Push.AllowPushNotification.OFF,
                        mSetAllowPushNotificationListener);
            }
        });
    }
}
