/*
 * Builds and sends push-service HTTP requests and fetches images through a file cache. Each public
 * request method assembles a parameter map or a JSON body, adds headers, and passes them to
 * HttpAsyncTask.execute with the caller's listener, so results arrive through that listener
 * instead of as return values. When building a body throws JSONException, the listener is called
 * at once with an error Result and null data, and no request is sent. getBitmap first checks the
 * app files directory for the URL's last path segment. On a miss, requestBitmap downloads the
 * image, saves it as PNG under that name and reports through GetBitmapListener.
 */
package com.zalvovan.push.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvovan.Configuration;
import com.zalvovan.Log;
import com.zalvovan.Push;
import com.zalvovan.Result;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNetwork {

    /**
     * Sends a GET to url plus "/v1/push/allow" with serviceCode, registrationId and userKey in a
     * parameter map; HttpAsyncTask decides how the map is encoded.
     */
    public static void getAllowPush(String url, String registrationId, String userKey,
                                    HttpAsyncTask.HttpAsyncTaskListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("serviceCode", Configuration.getGameCode());
        params.put("registrationId", registrationId);
        params.put("userKey", userKey);

        String requestURL = String.format("%s/v1/push/allow", url);
        HttpAsyncTask task = new HttpAsyncTask(requestURL, "GET");
        task.addHeader("Accept", "application/json");

        Log.d("ZalvovanS.Push", "getAllowPush");
        task.execute(params, listener);
    }

    /**
     * channelCode is sent as the string "100" here, while the JSON bodies below send it as the
     * number 100.
     */
    public static void getDevicesV3(String url, String deviceKey,
                                    HttpAsyncTask.HttpAsyncTaskListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("deviceKey", deviceKey);
        params.put("serviceCode", Configuration.getGameCode());
        params.put("channelCode", "100");

        String requestURL = String.format("%s/v3/devices", url);
        HttpAsyncTask task = new HttpAsyncTask(requestURL, "GET");
        task.addHeader("Accept", "application/json");

        Log.d("ZalvovanS.Push", "getDevicesV3");
        task.execute(params, listener);
    }

    public static void deleteDevicesV3(String url, String deviceKey,
                                       HttpAsyncTask.HttpAsyncTaskListener listener) {

        // The body nests the device fields under "pushInformation":
        // {"pushInformation":{"serviceCode":…,"channelCode":100,"deviceKey":…}}. It is sent with
        // DELETE.
        JSONObject requestObj = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("serviceCode", Configuration.getGameCode());
            obj.put("channelCode", 100);
            obj.put("deviceKey", deviceKey);

            requestObj.put("pushInformation", obj);
        } catch (JSONException e) {
            e.printStackTrace();
            // This error Result takes only a code and a message; postAllowPush and
            // postMessagesInGame pass an extra numeric code.
            Result result = new Result(196613, e.getMessage());
            listener.onReceive(result, null);
            return;
        }

        String requestURL = String.format("%s/v3/devices", url);
        HttpAsyncTask task = new HttpAsyncTask(requestURL, "DELETE");
        task.addHeader("Content-Type", "application/json");

        Log.d("ZalvovanS.Push", "deleteDevicesV3");
        task.execute(requestObj, listener);
    }

    /**
     * Each tri-state setting is written only when it is not NONE, as true for ON and false
     * otherwise. For example, notice ON, game OFF and night NONE give allowNoticePush true,
     * allowGamePush false and no allowNightNoticePush key, so that setting is left out of the
     * request.
     */
    public static void postAllowPush(String pushURL, String registrationId, Push.AllowPushNotification isAllowNoticePush, Push.AllowPushNotification isAllowGamePush, Push.AllowPushNotification isAllowNightPush, String userKey, String gameToken, String gameVersion, HttpAsyncTask.HttpAsyncTaskListener listener) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("serviceCode", Configuration.getGameCode());
            obj.put("registrationId", registrationId);
            obj.put("userKey", userKey);
            if (Push.AllowPushNotification.NONE != isAllowNoticePush)
            obj.put("allowNoticePush", Push.AllowPushNotification.ON == isAllowNoticePush);
            if (Push.AllowPushNotification.NONE != isAllowGamePush)
            obj.put("allowGamePush", Push.AllowPushNotification.ON == isAllowGamePush);
            if (Push.AllowPushNotification.NONE != isAllowNightPush)
                obj.put("allowNightNoticePush", Push.AllowPushNotification.ON == isAllowNightPush);
        } catch (JSONException e) {
            e.printStackTrace();
            Result result = new Result(196613, -110004
                    , e.getMessage());
            listener.onReceive(result, null);
            return;
        }

        String requestURL = String.format("%s/v1/push/allow", pushURL);
        HttpAsyncTask task = new HttpAsyncTask(requestURL,
                "POST");
        task.addHeader("Content-Type", "application/json");
        // gameToken and gameVersion travel as headers, not in the JSON body.
        task.addHeader("gameToken", gameToken);
        task.addHeader("gameVersion", gameVersion);

        Log.d("ZalvovanS.Push", "postAllowPush");
        task.execute(obj, listener);
    }

    public static void getWorldAllowPush(String columbusPushURL, String registrationId, HttpAsyncTask.HttpAsyncTaskListener listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("registrationId", registrationId);
        params.put("deviceOs", "A");

        // The game code goes into the path, and the fixed device OS "A" goes in as a parameter.
        String requestURL = String.format("%s/device/v1/pushAllow/world/%s", columbusPushURL, Configuration.getGameCode());
        HttpAsyncTask task = new HttpAsyncTask(requestURL, "GET");
        task.addHeader("Accept", "application/json");

        Log.d("ZalvovanS.Push", "getWorldAllowPush");
        task.execute(params, listener);
    }

    public static void postWorldsAllowPush(String columbusPushURL, String registrationId, Map<String, Object> allowMap, HttpAsyncTask.HttpAsyncTaskListener listener) {
        // Utils.toJSON's result is cast to JSONObject, so allowMap must convert to an object.
        // registrationId is put into the query string by String.format exactly as given.
        JSONObject obj = (JSONObject) Utils.toJSON(allowMap);

        String requestURL = String.format("%s/device/v1/pushAllow/world/%s?deviceOs=A&registrationId=%s", columbusPushURL,
                Configuration.getGameCode(), registrationId);
        HttpAsyncTask task = new HttpAsyncTask(requestURL, "POST");
        task.addHeader("Accept", "application/json");

        Log.d("ZalvovanS.Push", "postWorldsAllowPush");
        task.execute(obj, listener);
    }

    /**
     * Posts to the v3.1 path, while the get and delete methods use v3. pushServiceType is fixed at
     * 0, and operateType is passed through unchanged.
     */
    public static void postDevicesV3(String url, String registrationId, String deviceKey, int pushAllowFlag, String userKey, String gameToken, String gameVersion, String operateType, String worldID, HttpAsyncTask.HttpAsyncTaskListener listener) {
        JSONObject requestObj = new JSONObject();
        JSONObject obj = new JSONObject();
        try {
            obj.put("serviceCode", Configuration.getGameCode());
            obj.put("channelCode", 100);
            obj.put("deviceKey", deviceKey);
            obj.put("pushServiceType", 0);
            obj.put("pushAllowFlag", pushAllowFlag);
            obj.put("pushRegistrationID", registrationId);
            obj.put("userKey", userKey);
            obj.put("operateType", operateType);

            requestObj.put("pushInformation", obj);
        } catch (JSONException e) {
            e.printStackTrace();
            Result result = new Result(196613, e.getMessage());
            listener.onReceive(result, null);
            return;
        }

        String requestURL = String.format("%s/v3.1/devices", url);
        HttpAsyncTask task = new HttpAsyncTask(requestURL, "POST");
        task.addHeader("Content-Type", "application/json");
        task.addHeader("gameToken", gameToken);
        task.addHeader("gameVersion", gameVersion);
        // The NMWorld header is added only for a non-null worldID.
        if(worldID != null)
            task.addHeader("NMWorld", worldID);

        Log.d("ZalvovanS.Push", "postDevicesV3");
        task.execute(requestObj, listener);
    }

    /**
     * The caller's gameCode is used as serviceCode here instead of Configuration.getGameCode().
     * Every params key is optional, and absent keys are left out of the body. A "message" value
     * must be a JSON object string; if it is malformed, parsing ends in the error callback.
     */
    public static void postMessagesInGame(String url, String gameCode, Map<String, Object> params, String gameToken, HttpAsyncTask.HttpAsyncTaskListener listener) {
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("senderType", 0);
            requestObj.put("channelCode", 100);
            requestObj.put("serviceCode", gameCode);

            if (params.containsKey("userKey")) {
                requestObj.put("userKey", params.get("userKey"));
            }

            if (params.containsKey("message")) {
                JSONObject payload = new JSONObject((String)params.get("message"));
                requestObj.put("payload", payload);
            }

            if (params.containsKey("to")) {
                // Spaces are stripped before splitting on commas, so "a, b,c" becomes
                // targetUserList ["a","b","c"].
                String[] userLst = ((String)params.get("to")).replace(" ", "").split(",");
                JSONArray array = new JSONArray();
                for (String userKey : userLst)
                    array.put(userKey);
                requestObj.put("targetUserList", array);
            }

            if (params.containsKey("reserveDate")) {
                requestObj.put("reserveDate", params.get("reserveDate"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Result result = new Result(196613, -109004
                    , e.getMessage());
            listener.onReceive(result, null);
            return;
        }

        String requestURL = String.format("%s/v2/messages/ingame", url);
        HttpAsyncTask task = new HttpAsyncTask(requestURL, "POST");
        task.addHeader("Content-Type", "application/json");
        task.addHeader("gameToken", gameToken);

        Log.d("ZalvovanS.Push", "postMessagesInGame");
        task.execute(requestObj, listener);
    }

    /**
     * Writes the bitmap as PNG into the app files directory, replacing any file of that name.
     * Exceptions are only printed, so after a failed write the next getBitmap simply downloads the
     * image again.
     */
    private static void saveBitmapToFile(Context context, String fileName, Bitmap bitmap) {
        try
        {
            File file = new File(context.getFilesDir(), fileName);

            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On success the bitmap is cached under the URL's last path segment and passed on with code 0;
     * for example, ".../img/banner.png" is stored as "banner.png". Any failure gives -1 and null.
     */
    private static void requestBitmap(final Context context, final String url, final GetBitmapListener getBitmapListener){
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "GET");
        httpAsyncTask.executeBitmap(new HttpAsyncTask.HttpAsyncTaskBitmapListener() {
            @Override
            public void onReceive(Result result, Bitmap bitmap) {
                if (result.isSuccess()) {
                    int index = url.lastIndexOf('/');
                    String filename = url.substring(index + 1);
                    saveBitmapToFile(context, filename, bitmap);
                    getBitmapListener.onGet(0, bitmap);
                }
                else{
                    getBitmapListener.onGet(-1, null);
                }
            }
        });
    }

    public interface GetBitmapListener {
        void onGet(int resultCode, Bitmap bitmap);
    }

    public static void getBitmap(final Context context, final String url, final GetBitmapListener getBitmapListener){
        // The cache key is only the text after the last '/', so two URLs that share a final
        // segment share one cached file. A URL with no '/' uses the whole string as the file name.
        int index = url.lastIndexOf('/');
        String filename = url.substring(index + 1);
        File file = new File(context.getFilesDir(), filename);
        if(null != file && file.exists()){
            BitmapFactory.Options options=new BitmapFactory.Options();
            options.inPurgeable=true;
            // On a cache hit the file is decoded on the calling thread, and the listener runs
            // before getBitmap returns. If decoding fails, the listener gets code 0 with a null
            // bitmap. A miss reports later, from the download callback.
            Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/" +  filename, options);
            getBitmapListener.onGet(0, bitmap);
        }
        else{
            requestBitmap(context, url, getBitmapListener);
        }
    }

}  // PushNetwork
