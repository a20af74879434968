package kr.co.seltetro.utils.netmarbles;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvovan.Log;
import com.zalvovan.Util;

import java.util.Map;

/**
 * Utility bridge: values are read on the UI thread and then passed to native code on the rendering
 * thread.
 */
public class N2ZalvovanSUtil
{
    /**
     * The length argument is String.length(), a count of UTF-16 chars.
     */
    public static native void nativeGetTimeZone(String json, int jsonLength);
    public static native void nativeGetNMDeviceKey(String json, int jsonLength);

    /**
     * Passes the current time zone of the device to native code
     */
    public static void JgetTimeZone()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                final String timeZone = Util.getTimeZone();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A null time zone throws here on the rendering thread, and the native
                        // callback is never called.
                        nativeGetTimeZone(timeZone, timeZone.length());
                    }
                });
            }
        });
    }

    /**
     * Passes the unique ID (key) of the mobile device to native code
     */
    public static void JgetNMDeviceKey()
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                final String NMDeviceKey = Util.getNMDeviceKey();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        nativeGetNMDeviceKey(NMDeviceKey, NMDeviceKey.length());
                    }
                });
            }
        });
    }

    /**
     * Sends a game log.
     * @param category log category id (category, detail reference)
     * @param detail log detail id (category, detail reference)
     * @param userID your membership number from member membership server
     * @param json additional information as a key-value format as a JsonString
     */
    public static void JnetmarbleSLog(final int category, final int detail, final String userID, final String json)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Gson gson = new Gson();
                // json must be a JSON object; numbers in it arrive in the map as Double, and
                // malformed input throws inside the UI runnable, so no log is sent.
                Map<String, Object> info = gson.fromJson(json, new TypeToken<Map<String, Object>>(){}.getType());
                Log.sendGameLog(category, detail, userID, info);
            }
        });
    }

    /**
     * Sends the map directly; it is read later on the UI thread, so the caller should not change
     * it after this call.
     */
    public static void JnetmarbleSLog(final int category, final int detail, final String userID, final Map<String, Object> info)
    {
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.sendGameLog(category, detail, userID, info);
            }
        });
    }
}
