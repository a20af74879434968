/*
 * Keeps per-provider channel IDs and tokens in the "ZalvovanS.Channel" preferences file. Each
 * getter reads that file first; on a miss it calls the matching v3 getter, which takes the value
 * out of "ZalvovanS.Auth", then passes it to the setter so later reads find it in the new file.
 * The two SharedPreferences handles are cached in static fields on first use, so each method that
 * touches a handle calls the matching create method first. A null context, or a null provider for
 * the non-v3 methods, makes getters return null and setters do nothing.
 */
package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalvovan.Log;

/**
 * Stores per-provider channel IDs and tokens in the "ZalvovanS.Channel" preferences file, moving
 * values over on first read from the older "ZalvovanS.Auth" file.
 */
public class ChannelDataManager {
   public static final String KEY_CHANNEL_ID = "ZalvovanS.ChannelID";
   public static final String KEY_CHANNEL_TOKEN = "ZalvovanS.ChannelToken";
   public static final String SETTING_FILENAME = "ZalvovanS.Channel";
   public static final String V3_SETTING_FILENAME = "ZalvovanS.Auth";
   private static final String TAG = ChannelDataManager.class.getCanonicalName();
   /**
    * Set once from the first context passed in; later contexts are ignored because of the null
    * check in createPreference.
    */
   private static SharedPreferences preferences;
   private static SharedPreferences v3Preferences;

   /**
    * Must run before preferences is read, since the field stays null until some method passes a
    * non-null context.
    */
   static void createPreference(Context context) {
      if (preferences == null) {
         preferences = context.getSharedPreferences("ZalvovanS.Channel", Context.MODE_PRIVATE);
      }

   }

   static void createV3Preference(Context context) {
      if (v3Preferences == null) {
         v3Preferences = context.getSharedPreferences("ZalvovanS.Auth", Context.MODE_PRIVATE);
      }

   }

   /**
    * A null or empty channelID removes the key instead of storing an empty string, so a later read
    * misses and tries the v3 file again.
    */
   public static void setConnectedChannelID(Context context, String provider, String channelID) {
      if (context != null && provider != null) {
         createPreference(context);
         SharedPreferences.Editor editor = preferences.edit();
         // The key is the prefix with the provider appended directly, e.g. provider "google" gives
         // "ZalvovanS.ChannelIDgoogle".
         String key = "ZalvovanS.ChannelID" + provider;
         if (TextUtils.isEmpty(channelID)) {
            editor.remove(key);
         } else {
            editor.putString(key, channelID);
         }

         // commit writes synchronously, so the value is on disk before this method returns.
         editor.commit();
      }

   }

   public static String getConnectedChannelID(Context context, String provider) {
      if (context != null && provider != null) {
         createPreference(context);
         String key = "ZalvovanS.ChannelID" + provider;
         String channelID = preferences.getString(key, null);
         Log.d(TAG, "v4 " + provider + ", channelID : " + channelID);
         // Example: the new file lacks the key and v3 holds "abc". getV3ChannelID returns "abc"
         // and deletes it from v3, and setConnectedChannelID stores it here, so the next call
         // reads it directly. If v3 also lacks it, null reaches the setter, which only removes an
         // absent key, and every later call repeats the v3 lookup.
         if (channelID == null) {
            channelID = getV3ChannelID(context, provider);
            setConnectedChannelID(context, provider, channelID);
         }

         return channelID;
      } else {
         return null;
      }
   }

   public static void setChannelToken(Context context, String provider, String channelToken) {
      if (context != null && provider != null) {
         createPreference(context);
         SharedPreferences.Editor editor = preferences.edit();
         String key = "ZalvovanS.ChannelToken" + provider;
         if (TextUtils.isEmpty(channelToken)) {
            editor.remove(key);
         } else {
            editor.putString(key, channelToken);
         }

         editor.commit();
      }

   }

   public static String getChannelToken(Context context, String provider) {
      if (context != null && provider != null) {
         createPreference(context);
         String key = "ZalvovanS.ChannelToken" + provider;
         String channelToken = preferences.getString(key, null);
         // Same one-way move as for channel IDs, but nothing is logged.
         if (channelToken == null) {
            channelToken = getV3ChannelToken(context, provider);
            setChannelToken(context, provider, channelToken);
         }

         return channelToken;
      } else {
         return null;
      }
   }

   /**
    * Reading is destructive: a found value is deleted from the v3 file, so a second call returns
    * null. Unlike the v4 methods, provider is not null-checked and a null provider forms the key
    * "ZalvovanS.ChannelIDnull".
    */
   public static String getV3ChannelID(Context context, String provider) {
      if (context != null) {
         createV3Preference(context);
         String key = "ZalvovanS.ChannelID" + provider;
         String channelID = v3Preferences.getString(key, null);
         if (channelID != null) {
            Log.d(TAG, "v3 " + provider + ", channelID : " + channelID);
            v3Preferences.edit().remove(key).commit();
         }

         return channelID;
      } else {
         return null;
      }
   }

   /**
    * Like getV3ChannelID, a found token is deleted from the v3 file, and a null provider forms the
    * key "ZalvovanS.ChannelTokennull".
    */
   public static String getV3ChannelToken(Context context, String provider) {
      if (context != null) {
         createV3Preference(context);
         String key = "ZalvovanS.ChannelToken" + provider;
         String channelToken = v3Preferences.getString(key, null);
         if (channelToken != null) {
            v3Preferences.edit().remove(key).commit();
         }

         return channelToken;
      } else {
         return null;
      }
   }
}
