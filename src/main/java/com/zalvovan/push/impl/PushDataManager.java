/*
 * Persists push-notification state in one private SharedPreferences file whose name the
 * constructor builds from fixed segments plus the configured zone, so each zone keeps its own
 * values. Plain load/save pairs cover a migration flag, push info, the registration id, a
 * first-registration flag and a local notification counter. Allow flags are keyed per player or
 * per player and world. Every save opens an editor and commits synchronously. The local
 * notification list is kept as one JSON array string, which saveUseLocalNotifications reads,
 * parses, merges one entry into and writes back.
 */
package com.zalvovan.push.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvovan.Configuration;
import com.zalvovan.Log;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushDataManager {
    private final String TAG = "PushDataManager";

    private SharedPreferences preference;

    /**
     * The name ends with Configuration.getZone(), so a different zone reads and writes a different
     * store; zone "x" gives "marblePush.ko_Kr.x".
     */
    public PushDataManager(Context context) {
        String fileName = "marblePush.";
        fileName += "ko_Kr";
        fileName += ".";
        fileName += Configuration.getZone();

        preference = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public boolean loadMigrate() {
        Boolean migrate = false;
        if (null != preference) {
            migrate = preference.getBoolean("gcmMigration", false);
        }
        return migrate;
    }

    public void saveMigrate(boolean migrate) {
        if (null != preference) {
            SharedPreferences.Editor editor = preference.edit();
            editor.putBoolean("gcmMigration", migrate);
            editor.commit();
        }
    }

    public String loadPushInfo() {
        String pushInfo = null;
        if (null != preference)
            pushInfo = preference.getString("pushInfo", null);
        return pushInfo;
    }

    public void savePushInfo(String pushInfo) {
        if (null != preference) {
            SharedPreferences.Editor editor = preference.edit();
            editor.putString("pushInfo", pushInfo);
            editor.commit();
        }
    }

    public String loadRegistrationId() {
        String regId = null;
        if (null != preference)
            regId = preference.getString("gcmRegistrationId", null);
        return regId;
    }

    public void saveRegistrationId(String registrationId) {
        if (null != preference) {
            SharedPreferences.Editor editor = preference.edit();
            // Passing null deletes the key, so a later loadRegistrationId returns null again
            // instead of an old value.
            if (null == registrationId)
                editor.remove("gcmRegistrationId");
            else
                editor.putString("gcmRegistrationId", registrationId);
            editor.commit();
        }
    }

    /**
     * The result is true both when the key was never written and when preference is null, so a
     * fresh install counts as a first registration until saveIsFirstPushRegistration(false) is
     * stored.
     */
    public boolean isFirstPushRegistration() {
        boolean isFirstPushRegistration = true;
        if (null != preference)
            isFirstPushRegistration = preference.getBoolean("isFirstPushRegistration", true);

        return isFirstPushRegistration;
    }

    public void saveIsFirstPushRegistration(boolean isFirstPushRegistration) {
        if (null != preference) {
            SharedPreferences.Editor editor = preference.edit();
            editor.putBoolean("isFirstPushRegistration", isFirstPushRegistration);
            editor.commit();
        }
    }

    /**
     * The key is "pushAllowFlag_" plus playerId, and the world variant appends "_" plus worldId:
     * player "p1" and world "w2" give "pushAllowFlag_p1_w2", which is distinct from the
     * player-only "pushAllowFlag_p1".
     */
    public boolean isContainPushAllowFlag(String playerId) {
        return preference.contains("pushAllowFlag_"+playerId);
    }

    public boolean isContainPushAllowFlag(String playerId, String worldId) {
        return preference.contains("pushAllowFlag_"+playerId+"_"+worldId);
    }

    public int loadPushAllowFlag(String playerId) {
        // This value is returned when no flag is stored for the player or preference is null; the
        // world variant below uses the same default.
        int flags = 1000110;
        if (null != preference)
            flags = preference.getInt("pushAllowFlag_"+playerId, flags);
        return flags;
    }

    public int loadPushAllowFlag(String playerId, String worldId) {
        int flags = 1000110;
        if (null != preference)
            flags = preference.getInt("pushAllowFlag_"+playerId+"_"+worldId, flags);
        return flags;
    }

    public void savePushAllowFlag(String playerId, int flags) {
        if (null != preference) {
            SharedPreferences.Editor editor = preference.edit();
            editor.putInt("pushAllowFlag_"+playerId, flags);
            editor.commit();
        }
    }

    public void savePushAllowFlag(String playerId, String worldId, int flags) {
        if (null != preference) {
            SharedPreferences.Editor editor = preference.edit();
              // A negative flag removes the per-world key. After that,
              // isContainPushAllowFlag(playerId, worldId) turns false and loadPushAllowFlag falls
              // back to its default.
              if (flags < 0)
                  editor.remove("pushAllowFlag_"+playerId+"_"+worldId);
              else
                  editor.putInt("pushAllowFlag_"+playerId+"_"+worldId, flags);
            editor.commit();
        }
    }

    /**
     * Writes one key per map entry and commits them together. Each value must be an Integer, or
     * the cast throws ClassCastException before anything is committed. Unlike the single-world
     * save, this method stores negative values instead of removing the key.
     */
    public void savePushAllowFlag(String playerId, Map<String, Object> allowMap) {
        if (null != preference) {
            SharedPreferences.Editor editor = preference.edit();
            for (String worldId : allowMap.keySet())
                editor.putInt("pushAllowFlag_"+playerId+"_"+worldId, (Integer)allowMap.get(worldId));
            editor.commit();
        }
    }

    /**
     * Returns 0 when no id has been saved or preference is null.
     */
    public int loadCurrentLocalNotificationID() {
        int localNotificationID = 0;
        if (null != preference)
            localNotificationID = preference.getInt("localNotificationID", localNotificationID);
        return localNotificationID;
    }

    public void saveCurrentLocalNotificationID(int localNotificationID) {
        if (null != preference) {
            SharedPreferences.Editor editor = preference.edit();
            editor.putInt("localNotificationID", localNotificationID);
            editor.commit();
        }
    }

    public String loadUseLocalNotifications() {
        String localNotificaitons = null;
        if (null != preference) {
            localNotificaitons = preference.getString("useNotificationIDs", localNotificaitons);
        }
        return localNotificaitons;
    }

    /**
     * Changes the array in place and returns it. If an entry with the same notificationID exists,
     * its isUse is overwritten only when it differs, and the loop stops at the first match;
     * otherwise a new object is appended. For example, [{3,true}] with (false,3) becomes
     * [{3,false}], and with (true,4) it gains a second entry. A JSONException midway is printed,
     * and the array is returned as changed so far.
     */
    private JSONArray checkExistNotificationID(JSONArray jsonArray, boolean isUse, int notificationID){
        try {
            boolean isAlreadySaved = false;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                int id = obj.getInt("notificationID");
                if (id == notificationID) {
                    Log.v(TAG, "Already saved notifitionID : " + notificationID);
                    boolean isAlreadySavedIsUse = obj.getBoolean("isUse");
                    if (isAlreadySavedIsUse == isUse) {
                        Log.v(TAG, "Same value : " + isUse);
                    } else {
                        jsonArray.getJSONObject(i).put("isUse", isUse);
                    }
                    isAlreadySaved = true;
                    break;
                }
            }
            if (!isAlreadySaved) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("isUse", isUse);
                jsonObject.put("notificationID", notificationID);
                jsonArray.put(jsonObject);
                Log.v(TAG, "New notificationID saved. notificationID : " + notificationID);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Empty or null input yields an empty array. Text that fails to parse also becomes an empty
     * array, so the caller's next commit replaces the stored list with just the new entry.
     */
    private JSONArray makeJSonArray(String savedDatas){
        JSONArray jsonArray;
        if(TextUtils.isEmpty(savedDatas)){
            jsonArray = new JSONArray();
        }else {
            try {
                jsonArray = new JSONArray(savedDatas);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "wrong data format delete data");
                jsonArray = new JSONArray();
            }
        }
        return jsonArray;
    }

    /**
     * Loads the stored string, parses it, merges the single id, and writes the whole array back
     * under useNotificationIDs, the same key loadUseLocalNotifications reads.
     */
    public void saveUseLocalNotifications(boolean isUse, int notificationID) {
        if (null != preference) {
            String savedDatas = loadUseLocalNotifications();
            JSONArray jsonArray = makeJSonArray(savedDatas);
            jsonArray = checkExistNotificationID(jsonArray, isUse, notificationID);
            SharedPreferences.Editor editor = preference.edit();
            editor.putString("useNotificationIDs", jsonArray.toString());
            editor.commit();
        }
    }
}
