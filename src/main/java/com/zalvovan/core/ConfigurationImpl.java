/*
 * Holds the SDK configuration as one lazily created shared instance with two layers: plain fields
 * filled from res/xml/nmconfiguration.xml by initWithXml, and a nullable override layer filled by
 * the public setters and by the stored "key=value&..." string read in checkDynamicConfiguration.
 * Each getter returns the override when it is non-null, and otherwise the xml value or built-in
 * default. Since loading xml writes only the lower layer, an override wins whether it was set
 * before or after initWithXml. checkConfiguration validates the merged game code and zone, the
 * market and the manifest permissions. The language methods persist a language through
 * ConfigurationDataManager and push it into the default Locale and the resource Configuration.
 */
package com.zalvovan.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.storage.ConfigurationDataManager;
import com.zalvovan.util.Utils;

import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

public class ConfigurationImpl {

    public static final String TAG = ConfigurationImpl.class.getCanonicalName();

    // values set at runtime; they take precedence over the xml values
    private class TopPriorityConfiguration {
        private String gameCode;
        private String zone;
        private String gmc2Url;
        /**
         * Boxed types let null mean "not set"; with a primitive boolean the override would always
         * shadow the xml value.
         */
        private Boolean useLog;
        private String market;
        private Integer httpTimeOutSec;
        private Boolean usePush;
        private Boolean useFixedPlayerID;
        private String localizedLevel;
    }

    /**
     * gameCode and zone have no defaults and stay null until the xml or an override provides them,
     * which checkConfiguration reports as an error.
     */
    private String gameCode;
    private String zone;
    private boolean useLog = false;
    private boolean usePush = true;
    private boolean useFixedPlayerID = false;
    private String gmc2Url;

    /**
     * Default kept when the xml has no market tag; checkConfiguration also restores it when the
     * field is empty.
     */
    private String market = "googleplay";
    /**
     * Default kept unless the xml supplies a positive digit-only value.
     */
    private int httpTimeOutSec = 15;
    private String localizedLevel = "1";

    /**
     * Created once and never replaced, so clearing an override means setting that field back to
     * null.
     */
    private TopPriorityConfiguration topPriorityConfiguration = new TopPriorityConfiguration();

    public String getGameCode() {
        // Example: xml gives zone "dev" and setZone("real") was called, so getZone returns "real";
        // after setZone(null) it returns "dev" again.
        return null != topPriorityConfiguration.gameCode ? topPriorityConfiguration.gameCode : gameCode;
    }

    public String getZone() {
        return null != topPriorityConfiguration.zone ? topPriorityConfiguration.zone : zone;
    }

    public String getGmc2Url() {
        return null != topPriorityConfiguration.gmc2Url ? topPriorityConfiguration.gmc2Url : gmc2Url;
    }

    public boolean getUseLog() {
        return null != topPriorityConfiguration.useLog ? topPriorityConfiguration.useLog : useLog;
    }

    public boolean getUsePush() {
        return null != topPriorityConfiguration.usePush ? topPriorityConfiguration.usePush : usePush;
    }

    public boolean getUseFixedPlayerID() {
        return null != topPriorityConfiguration.useFixedPlayerID ? topPriorityConfiguration.useFixedPlayerID : useFixedPlayerID;
    }

    public String getMarket() {
        return null != topPriorityConfiguration.market ? topPriorityConfiguration.market : market;
    }

    public int getHttpTimeOutSec() {
        // Unboxing is reached only after the null check, so it cannot throw.
        return null != topPriorityConfiguration.httpTimeOutSec ? topPriorityConfiguration.httpTimeOutSec : httpTimeOutSec;
    }

    public String getLocalizedLevel() {
        return null != topPriorityConfiguration.localizedLevel ? topPriorityConfiguration.localizedLevel : localizedLevel;
    }

    // top priority setter
    public void setGameCode(String gameCode) {
        topPriorityConfiguration.gameCode = gameCode;
    }

    // top priority setter
    public void setZone(String zone) {
        topPriorityConfiguration.zone = zone;
    }

    /**
     * Writes only the override layer; passing null restores the xml value.
     */
    public void setGmc2Url(String gmc2Url) {
        topPriorityConfiguration.gmc2Url = gmc2Url;
    }

    /**
     * The primitive argument boxes to a non-null value, so once set, this override cannot be
     * cleared back to the xml value.
     */
    public void setUseLog(boolean useLog) {
        topPriorityConfiguration.useLog = useLog;
    }

    public void setUsePush(boolean usePush) {
        topPriorityConfiguration.usePush = usePush;
    }

    public void setUseFixedPlayerID(boolean useFixedPlayerID) {
        topPriorityConfiguration.useFixedPlayerID = useFixedPlayerID;
    }

    public void setMarket(String market) {
        topPriorityConfiguration.market = market;
    }

    /**
     * Values are not range-checked here, unlike the xml path, which rejects zero and negative
     * timeouts.
     */
    public void setHttpTimeOutSec(int httpTimeOutSec) {
        topPriorityConfiguration.httpTimeOutSec = httpTimeOutSec;
    }

    public void setLocalizedLevel(String localizedLevel) {
        topPriorityConfiguration.localizedLevel = localizedLevel;
    }

    /**
     * Read from storage on each call; nothing is cached in this object.
     */
    public String getLanguage() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        return ConfigurationDataManager.getLanguage(context);
    }

    public void setLanguage(final String language) {
        Context context = ActivityManager.getInstance().getApplicationContext();
        // Persisted before the locale change, so the stored value is kept even when the change is
        // skipped or the string cannot be parsed.
        ConfigurationDataManager.setLanguage(context, language);

        Log.d(TAG, "Save language : " + language);
        // Listeners are notified only when the default Locale was actually changed.
        if (changeApplicationLocale(language)) {
            ActivityManager.getInstance().onConfigurationChanged();
        }
    }

    /**
     * Stores the current default, e.g. "en_US", which changeApplicationLocale falls back to when
     * given no language.
     */
    public void setDefaultLanguage() {
        Context context = ActivityManager.getInstance().getApplicationContext();

        Locale defaultLocale = Locale.getDefault();
        ConfigurationDataManager.setDefaultLanguage(context, defaultLocale.toString());
    }

    public String getDefaultLanguage() {
        Context context = ActivityManager.getInstance().getApplicationContext();

        return ConfigurationDataManager.getDefaultLanguage(context);
    }

    /**
     * Re-applies the stored language, for example after the process default locale was reset.
     */
    public boolean changeApplicationLocale() {
        String language = getLanguage();
        return changeApplicationLocale(language);
    }

    /**
     * Returns true only when the default Locale was replaced and the resources were updated; empty
     * input with no stored default, or a string equal to the current default, returns false.
     */
    public boolean changeApplicationLocale(final String language) {
        boolean result = false;
        Context context = ActivityManager.getInstance().getApplicationContext();

        String effectLanguage = language;
        // Fallback to the stored default language when none is given.
        if (TextUtils.isEmpty(effectLanguage)) {
            effectLanguage = ConfigurationDataManager.getDefaultLanguage(context);
        }

        if (TextUtils.isEmpty(effectLanguage)) {
            Log.e(TAG, "language is null or empty");
        } else {
            // ko-KR, en-US ...
            effectLanguage = effectLanguage.replace("-", "_");

            Log.v(TAG, "language  : " + effectLanguage);
            // Example: "ko-KR" becomes "ko_KR" and splits to ["ko", "KR"], giving Locale("ko",
            // "KR"); "en" gives Locale("en"); a three-part value such as "a_b_c" matches neither
            // branch.
            String[] split = effectLanguage.split("_");
            Locale set_locale = null;
            if (1 == split.length) {
                set_locale = new Locale(split[0]);
            } else if (2 == split.length) {
                // The country part is upper-cased, so "en_us" yields country "US".
                set_locale = new Locale(split[0], split[1].toUpperCase(Locale.getDefault()));
            } else {
                Log.v(TAG, "split.length : " + split.length);
                Log.e(TAG, "error occured");
            }

            // An unparseable string leaves set_locale null, so the current default locale is used
            // instead.
            if (null == set_locale) {
                Log.d(TAG, "locale is null. set default.");
                set_locale = Locale.getDefault();
            }

            Log.v(TAG, "get Language : " + set_locale.getLanguage());
            Log.v(TAG, "get Country : " + set_locale.getCountry());

            // Compares against the normalized string, ignoring case; if the default is ko_KR and
            // the input is "ko-kr", nothing changes and the result stays false.
            if (Locale.getDefault().toString().equalsIgnoreCase(effectLanguage)) {
                Log.v(TAG, "Equal locale return.");
            } else {
                // Locale.setDefault changes the default for the whole process, not just this
                // application's resources.
                Locale.setDefault(set_locale);

                ActivityManager amInstnace = ActivityManager.getInstance();
                Activity activity = amInstnace.getActivity();
                Context app_context = amInstnace.getApplicationContext();
                // The application's Configuration object is changed in place and then applied to
                // one set of resources chosen below.
                Configuration config = app_context.getResources().getConfiguration();
                config.locale = set_locale;
                // Without a current activity, the application resources are updated instead.
                if (null != activity) {
                    activity.getBaseContext().getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
                } else {
                    app_context.getResources().updateConfiguration(config, app_context.getResources().getDisplayMetrics());
                }
                // Marks that resources were updated, which lets setLanguage notify
                // ActivityManager.
                result = true;

                Log.v(TAG, "Locale.getDefault().toString() : " + Locale.getDefault());
            }
        }

        return result;
    }

    /**
     * Only logs its findings. For apps targeting API 21 or higher it looks up a drawable named
     * push_icon; a resource id of 0 means it is absent, and a lookup failure for the app's own
     * package is only printed.
     */
    private void checkPushIcon() {
        Context context = ActivityManager.getInstance().getApplicationContext();

        if (null == context) {
            Log.e(TAG, "context is null");
            return;
        }

        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (applicationInfo.targetSdkVersion >= 21) {
                // check push_icon
                int resId = Utils.getDrawableId(context, "push_icon");
                if (0 == resId) {
                    Log.w(TAG, "\"push_icon\" is not contations at res. please check your resources");
                } else {
                    Log.v(TAG, "\"push_icon\" founded");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    // true is success
    private boolean checkPermission() {
        // Starts as success; each of the four required permissions that is missing turns it false,
        // while the missing C2DM receive permission only logs a warning and does not affect the
        // result.
        boolean result = true;

        Context context = ActivityManager.getInstance().getApplicationContext();

        if (null == context) {
            Log.e(TAG, "context is null");
            return false;
        }

        boolean status = Utils.checkPermission(context, "com.google.android.c2dm.permission.RECEIVE");
        if (!status) {
            Log.w(TAG, "com.google.android.c2dm.permission.RECEIVE\" permission denied");
        }

        // Runs before the permission checks below and does not influence the result.
        checkPushIcon();

        // Builds a manifest snippet listing every missing permission; it is logged only when at
        // least one is missing. Missing INTERNET and VIBRATE, for example, give two
        // uses-permission lines.
        StringBuffer errorSB = new StringBuffer();

        errorSB.append("Check AndroidManifest.xml\n");
        errorSB.append("<manifest>\n");
        errorSB.append("   <application>\n");

        status = Utils.checkPermission(context, "android.permission.ACCESS_NETWORK_STATE");
        if (!status) {
            errorSB.append("       <uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\" />\n");
            result = false;
        }

        status = Utils.checkPermission(context, "android.permission.INTERNET");
        if (!status) {
            errorSB.append("       <uses-permission android:name=\"android.permission.INTERNET\" />\n");
            result = false;
        }

        status = Utils.checkPermission(context, "android.permission.VIBRATE");
        if (!status) {
            errorSB.append("       <uses-permission android:name=\"android.permission.VIBRATE\" />\n");
            result = false;
        }

        // check WAKE_LOCK permission
        status = Utils.checkPermission(context, "android.permission.WAKE_LOCK");
        if (!status) {
            errorSB.append("       <uses-permission android:name=\"android.permission.WAKE_LOCK\" />\n");
            result = false;
        }

        if (!result) {
            errorSB.append("   </application>\n</manifest>");
            Log.e(TAG, errorSB.toString());
        }

        return result;
    }

    // true is success
    public boolean checkConfiguration() {
        // Stays false unless gameCode and zone are non-empty, zone is dev, beta, alpha or real in
        // any case, and checkPermission succeeds.
        boolean result = false;
        // Merged values, so overrides from setters or stored configuration count here.
        String gameCode = getGameCode(), zone = getZone();

        if (TextUtils.isEmpty(gameCode)) {
            StringBuffer sb = new StringBuffer();
            sb.append("gameCode is not setting.\n");
            sb.append("<!-- set your issued gameCode -->\n");
            sb.append("<gameCode>banana</gameCode>");
            Log.e(TAG, sb.toString());
        } else if (TextUtils.isEmpty(zone)) {
            StringBuffer sb = new StringBuffer();
            sb.append("zone is not setting.\n");
            sb.append("<!-- dev, real -->\n");
            sb.append("<zone>real</zone>");
            Log.e(TAG, sb.toString());
        } else {
            Log.v(TAG, "check zone");
            if (zone.equalsIgnoreCase("dev") || zone.equalsIgnoreCase("beta")
                    || zone.equalsIgnoreCase("alpha") || zone.equalsIgnoreCase("real")) {
                // Reads the xml-layer field directly, so a setMarket override neither triggers nor
                // prevents this; an empty value is reset to "googleplay" with a warning, and the
                // check does not fail.
                if (TextUtils.isEmpty(market)) {
                    {
                        StringBuffer sb = new StringBuffer();
                        sb.append("nmconfiguration.xml is wrong.\n");
                        sb.append("market is not setting.\n");
                        sb.append("<!-- googleplay, onestore, facebook, kakaomarket, marblestore, ljsdk -->\n");
                        sb.append("<market>googleplay</market>");
                        Log.w(TAG, sb.toString());
                        market = "googleplay";
                    }
                }

                // permission check
                result = checkPermission();
            } else {
                Log.e(TAG, ("zone is wrong : " + zone));
            }
        }

        return result;
    }

    /**
     * Three keys are accepted, ignoring case. zone and useLog go to the override layer, and
     * useTraceLog sets the static Log.useTraceLog flag. Boolean.parseBoolean maps anything other
     * than "true" in any case to false.
     */
    private void setDynamicConfiguration(final String key, final String value) {
        if (TextUtils.isEmpty(key)) {
            android.util.Log.w(TAG, "key is null or empty");
            return;
        }

        // An item such as "zone=" arrives with a null value and leaves the current setting
        // untouched.
        if (TextUtils.isEmpty(value)) {
            android.util.Log.w(TAG, "value is null or empty");
            return;
        }

        if (key.equalsIgnoreCase("zone")) {
            setZone(value);
            android.util.Log.d(TAG, "Set custom configuration. " + key + " : " + value);
        } else if (key.equalsIgnoreCase("useLog")) {
            boolean boolValue = Boolean.parseBoolean(value);
            setUseLog(boolValue);
            android.util.Log.d(TAG, "Set custom configuration. " + key + " : " + value);
        } else if (key.equalsIgnoreCase("useTraceLog")) {
            boolean boolValue = Boolean.parseBoolean(value);
            android.util.Log.d(TAG, "set " + key + " : " + value);
            Log.useTraceLog = boolValue;
        } else {
            android.util.Log.w(TAG, "Wrong key name key : " + key + ", value : " + value);
        }
    }

    private void initDynamicConfigurationValue(final String dynamicConfigurationValue) {
        android.util.Log.v(TAG, "initDynamicConfigurationValue : " + dynamicConfigurationValue);
        if (TextUtils.isEmpty(dynamicConfigurationValue)) {
            return;
        }

        // Example: "zone=dev&useLog=true" calls setZone("dev") and then setUseLog(true); an empty
        // item from "&&" yields key "" and is skipped with a warning.
        String[] split = dynamicConfigurationValue.split("&");
        for (String configItem : split) {
            // Only the text between the first and second "=" is used, so "zone=a=b" sets zone to
            // "a".
            String[] splitConfig = configItem.split("=");
            String splitKey = splitConfig[0];
            // an item without a value ("key" or "key=") is passed on as null
            String splitValue = splitConfig.length > 1 ? splitConfig[1] : null;
            setDynamicConfiguration(splitKey, splitValue);
        }
    }

    public void checkDynamicConfiguration() {
        Context context = ActivityManager.getInstance().getApplicationContext();
        if (null == context) {
            Log.w(TAG, "context is null");
            return;
        }

        // The stored string is applied on every call; keys it lacks leave existing overrides as
        // they are.
        String customConfigurationValue = ConfigurationDataManager.getCustomConfiguration(context);
        initDynamicConfigurationValue(customConfigurationValue);
    }

    public void initWithXml() {
        Context context = ActivityManager.getInstance().getApplicationContext();

        if (null == context) {
            android.util.Log.e(TAG, "context is null");
            return;
        }

        final String file = "nmconfiguration";
        // The resource id is looked up by name at run time; 0 means the file is not packaged, and
        // the defaults stay in place.
        int fileId = context.getResources().getIdentifier(file, "xml", context.getPackageName());
        if (0 == fileId) {
            Log.e(TAG, "res/xml/nmconfiguration.xml file is not found.");
            return;
        }

        XmlResourceParser parser = context.getResources().getXml(fileId);

        loadXml(parser);
    }

    /**
     * Remembers the name of the latest start tag and assigns the next TEXT event to the field it
     * matches, ignoring case; unknown tags are skipped. The tag is not cleared at end tags, so
     * text read later still applies to the last opened tag.
     */
    private void loadXml(final XmlPullParser parser) {
        String tag = null;
        final String GAME_CODE_TAG = "gameCode";
        final String ZONE_TAG = "zone";
        final String MARKET_TAG = "market";
        final String USE_LOG_TAG = "useLog";
        final String HTTP_TIME_OUT_SEC_TAG = "httpTimeOutSec";
        final String USE_PUSH_TAG = "usePush";
        final String USE_FIXED_PLAYER_ID_TAG = "useFixedPlayerID";
        final String GMC2_URL_TAG = "gmc2Url";

        try {
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (eventType == XmlPullParser.TEXT) {
                    // A TEXT event before any start tag would find tag null; the resulting
                    // exception ends parsing through the catch below.
                    if (true == tag.equalsIgnoreCase(GAME_CODE_TAG)) {
                        gameCode = parser.getText();
                    } else if (true == tag.equalsIgnoreCase(ZONE_TAG)) {
                        zone = parser.getText();
                    } else if (true == tag.equalsIgnoreCase(MARKET_TAG)) {
                        market = parser.getText();
                    } else if (true == tag.equalsIgnoreCase(USE_LOG_TAG)) {
                        useLog = Boolean.parseBoolean(parser.getText());
                    } else if (true == tag.equalsIgnoreCase(HTTP_TIME_OUT_SEC_TAG)) {
                        String timeout = parser.getText();
                        // isDigitsOnly rejects "-5" and "1.5". "0" passes it but fails the
                        // positivity check, and a digit string beyond int range makes parseInt
                        // throw, which ends parsing through the catch below. Example: "30" sets
                        // the timeout to 30.
                        if (!TextUtils.isEmpty(timeout) && TextUtils.isDigitsOnly(timeout)) {
                            int httpTimeOutSecInt = Integer.parseInt(timeout);
                            if(0 < httpTimeOutSecInt) {
                                httpTimeOutSec = httpTimeOutSecInt;
                            } else {
                                Log.e(TAG, "httpTimeOutSec <= 0");
                            }
                        } else {
                            Log.e(TAG, "httpTimeOutSec is null or empty or not digits");
                        }
                    } else if (true == tag.equalsIgnoreCase(USE_PUSH_TAG)) {
                        usePush = Boolean.parseBoolean(parser.getText());
                    } else if (true == tag.equalsIgnoreCase(USE_FIXED_PLAYER_ID_TAG)) {
                        useFixedPlayerID = Boolean.parseBoolean(parser.getText());
                    } else if (true == tag.equalsIgnoreCase(GMC2_URL_TAG)) {
                        gmc2Url = parser.getText();
                    }
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            Log.w(TAG, "nmconfiguration.xml file parsing fail.");
            e.printStackTrace();
        }
    }

    private ConfigurationImpl() { }

    /**
     * The holder class is initialized on the first call, and JVM class initialization makes that
     * creation happen once even across threads.
     */
    public static ConfigurationImpl getInstance() {
        return ConfigurationImplHolder.instance;
    }

    private static class ConfigurationImplHolder {
        static final ConfigurationImpl instance = new ConfigurationImpl();
    }

    public void print() {
        // Logs the xml-layer fields directly, so overrides from setters or stored configuration do
        // not appear.
        android.util.Log.i("ZalvovanS", "ZalvovanS SDK version " + com.zalvovan.Configuration.getSDKVersion());

        StringBuffer sb = new StringBuffer();
        sb.append("<<< Configuration Start >>>\n");
        sb.append("    GameCode : ").append(gameCode).append("\n");
        sb.append("    Zone : ").append(zone).append("\n");
        sb.append("    Market : ").append(market).append("\n");
        sb.append("    UseLog : ").append(useLog).append("\n");
        sb.append("    UseFixedPlayerID : ").append(useFixedPlayerID).append("\n");
        sb.append("<<< Configuration End >>>\n");

        android.util.Log.i("ZalvovanS", sb.toString());
    }

    @Override
    public String toString() {
        // Like print, shows only the xml-layer fields and defaults, not the effective values the
        // getters return.
        return "ConfigurationImpl{" +
                "GameCode=" + gameCode +
                ", Zone=" + zone +
                ", Market=" + market +
                ", UseLog=" + useLog +
                ", HttpTimeOutSec=" + httpTimeOutSec +
                ", UsePush=" + usePush +
                ", UseFixedPlayerID=" + useFixedPlayerID +
                ", GMC2Url=" + gmc2Url +
                '}';
    }
}
