/*
 * Keeps three app-wide settings (custom configuration, language and default language) under fixed
 * keys in the "ZalvovanS.Configuration" preferences file. Each setting has a setter, a getter and
 * a v3 getter: the getter reads the new file and, on a miss, takes the value out of
 * "ZalvovanS.Auth" through the v3 getter and writes it back through the setter. Handles are cached
 * in static fields on first use, and a null context turns every method into a no-op returning
 * null. The v3 file has the same name as the one ChannelDataManager reads, but this class keeps
 * its own handle to it.
 */
package com.zalvovan.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Holds the custom configuration and language settings in "ZalvovanS.Configuration", pulling each
 * value from the older "ZalvovanS.Auth" file the first time it is missing.
 */
public class ConfigurationDataManager {
   public static final String KEY_CUSTOM_CONFIGURATION = "ZalvovanS.Custom.Configuration";
   public static final String KEY_DEFAULT_LANGUAGE = "ZalvovanS.DefaultLanguage";
   public static final String KEY_LANGUAGE = "ZalvovanS.Language";
   public static final String SETTING_FILENAME = "ZalvovanS.Configuration";
   public static final String V3_SETTING_FILENAME = "ZalvovanS.Auth";
   /**
    * Bound to whichever context first reaches createPreference; never reset afterwards.
    */
   private static SharedPreferences preferences;
   private static SharedPreferences v3Preferences;

   static void createPreference(Context context) {
      if (preferences == null) {
         preferences = context.getSharedPreferences("ZalvovanS.Configuration", Context.MODE_PRIVATE);
      }

   }

   static void createV3Preference(Context context) {
      if (v3Preferences == null) {
         v3Preferences = context.getSharedPreferences("ZalvovanS.Auth", Context.MODE_PRIVATE);
      }

   }

   /**
    * A null or empty value removes the key, so a later read misses and looks in the v3 file again.
    */
   public static void setCustomConfiguration(Context context, String configurationInfo) {
      if (context != null) {
         createPreference(context);
         SharedPreferences.Editor editor = preferences.edit();
         if (TextUtils.isEmpty(configurationInfo)) {
            editor.remove("ZalvovanS.Custom.Configuration");
         } else {
            editor.putString("ZalvovanS.Custom.Configuration", configurationInfo);
         }

         editor.commit();
      }

   }

   /**
    * Example: with nothing in the new file and "cfg" in v3, this returns "cfg", deletes it from v3
    * and stores it here. With neither present it returns null and repeats the v3 lookup on each
    * call.
    */
   public static String getCustomConfiguration(Context context) {
      if (context != null) {
         createPreference(context);
         String customConfiguration = preferences.getString("ZalvovanS.Custom.Configuration", null);
         if (customConfiguration == null) {
            customConfiguration = getV3CustomConfiguration(context);
            setCustomConfiguration(context, customConfiguration);
         }

         return customConfiguration;
      } else {
         return null;
      }
   }

   public static void setLanguage(Context context, String language) {
      if (context != null) {
         createPreference(context);
         SharedPreferences.Editor editor = preferences.edit();
         if (TextUtils.isEmpty(language)) {
            editor.remove("ZalvovanS.Language");
         } else {
            editor.putString("ZalvovanS.Language", language);
         }

         editor.commit();
      }

   }

   /**
    * Same read-then-move sequence as getCustomConfiguration, using the "ZalvovanS.Language" key.
    */
   public static String getLanguage(Context context) {
      if (context != null) {
         createPreference(context);
         String language = preferences.getString("ZalvovanS.Language", null);
         if (language == null) {
            language = getV3Language(context);
            setLanguage(context, language);
         }

         return language;
      } else {
         return null;
      }
   }

   public static void setDefaultLanguage(Context context, String language) {
      if (context != null) {
         createPreference(context);
         SharedPreferences.Editor editor = preferences.edit();
         if (TextUtils.isEmpty(language)) {
            editor.remove("ZalvovanS.DefaultLanguage");
         } else {
            editor.putString("ZalvovanS.DefaultLanguage", language);
         }

         editor.commit();
      }

   }

   /**
    * The default language is stored and moved under its own key, separate from the language set by
    * setLanguage.
    */
   public static String getDefaultLanguage(Context context) {
      if (context != null) {
         createPreference(context);
         String defaultLangeauge = preferences.getString("ZalvovanS.DefaultLanguage", null);
         if (defaultLangeauge == null) {
            defaultLangeauge = getV3DefaultLanguage(context);
            setDefaultLanguage(context, defaultLangeauge);
         }

         return defaultLangeauge;
      } else {
         return null;
      }
   }

   /**
    * Reading is destructive: a found value is deleted from the v3 file at once, so a second call
    * returns null.
    */
   public static String getV3CustomConfiguration(Context context) {
      if (context != null) {
         createV3Preference(context);
         String customConfiguration = v3Preferences.getString("ZalvovanS.Custom.Configuration", null);
         if (customConfiguration != null) {
            v3Preferences.edit().remove("ZalvovanS.Custom.Configuration").commit();
         }

         return customConfiguration;
      } else {
         return null;
      }
   }

   /**
    * Deletes the found language from the v3 file, so only the first caller receives it.
    */
   public static String getV3Language(Context context) {
      if (context != null) {
         createV3Preference(context);
         String language = v3Preferences.getString("ZalvovanS.Language", null);
         if (language != null) {
            v3Preferences.edit().remove("ZalvovanS.Language").commit();
         }

         return language;
      } else {
         return null;
      }
   }

   /**
    * Deletes the found value from the v3 file before returning it, so it can be moved only once.
    */
   public static String getV3DefaultLanguage(Context context) {
      if (context != null) {
         createV3Preference(context);
         String defaultLanguage = v3Preferences.getString("ZalvovanS.DefaultLanguage", null);
         if (defaultLanguage != null) {
            v3Preferences.edit().remove("ZalvovanS.DefaultLanguage").commit();
         }

         return defaultLanguage;
      } else {
         return null;
      }
   }
}
