/*
 * Bridges native game code to the Zalvovan SDK's static Configuration settings. Each Jset method
 * hands its argument to N2ZalvovanSCommon.runOnUiThread and applies it inside that task. Each Jget
 * method reads the setting inside a runOnUiThread task, then posts a second task through
 * runOnRenderingThread that passes the value to the matching native callback. No Java state is
 * kept here, so Configuration is the only shared store, and results reach native code later
 * through the native methods rather than as return values. JsetLanguage is the only setter that
 * rewrites its input: it turns underscore locale codes into the lower-case hyphenated form before
 * looking up a Configuration.Language.
 */
package kr.co.seltetro.utils.netmarbles;

import com.zalvovan.Configuration;

/**
 * All members are static, so callers use the class without an instance; each setter returns before
 * its change is applied, because the work is only queued.
 */
public class N2ZalvovanSConfiguration {

    /**
     * The argument is captured as a final local so the queued Runnable can read it later; a Jget
     * call made after this one sees the new code only if runOnUiThread runs tasks in the order
     * they were posted.
     */
    public static void JsetGameCode(final String _gamecode){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Configuration.setGameCode(_gamecode);
            }
        });
    }

    public static void JsetGMC2Url(final String _gmc2url){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Configuration.setGMC2Url(_gmc2url);
            }
        });
    }

    /**
     * The seconds value is forwarded unchanged with no range check, so zero or negative values
     * reach Configuration.setHttpTimeOutSec as given.
     */
    public static void JsetHttpTimeOutSec(final int _secs){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Configuration.setHttpTimeOutSec(_secs);
            }
        });
    }

    public static void JsetMarket(final String _market){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Configuration.setMarket(_market);
            }
        });
    }

    public static void JsetUseFixedPlayerID(final boolean _bFlag){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Configuration.setUseFixedPlayerID(_bFlag);
            }
        });
    }

    public static void JsetUseLog(final boolean _bFlag){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Configuration.setUseLog(_bFlag);
            }
        });
    }

    public static void JsetUsePush(final boolean _bFlag){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Configuration.setUsePush(_bFlag);
            }
        });
    }

    public static void JsetZone(final String _zone){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Configuration.setZone(_zone);
            }
        });
    }

    /**
     * Converts the underscore locale form to the hyphenated lower-case form before the Language
     * lookup; for example "ja_JP" becomes "ja-jp" and "en" becomes "en-us". Codes outside the
     * chain, such as "en_US" or an already converted "ko-kr", are passed on unchanged.
     */
    public static void JsetLanguage(final String _language){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String language = _language;
                // _language must be non-null because equals is called on it, and the comparisons
                // are case-sensitive, so "KO_KR" falls through unchanged.
                if(_language.equals("ko_KR")) {
                    language = "ko-kr";
                }
                else if(_language.equals("ja_JP")) {
                    language = "ja-jp";
                }
                else if(_language.equals("en")) {
                    // Only the bare "en" is matched, and it is the one entry that gains a region,
                    // becoming "en-us".
                    language = "en-us";
                }
                else if(_language.equals("th_TH")) {
                    language = "th-th";
                }
                else if(_language.equals("zh_CN")) {
                    language = "zh-cn";
                }
                else if(_language.equals("zh_TW")) {
                    language = "zh-tw";
                }
                else if(_language.equals("tr_TR")) {
                    language = "tr-tr";
                }
                else if(_language.equals("ar_EG")) {
                    language = "ar-eg";
                }
                else if(_language.equals("fr_FR")) {
                    language = "fr-fr";
                }
                else if(_language.equals("it_IT")) {
                    language = "it-it";
                }
                else if(_language.equals("de_DE")) {
                    language = "de-de";
                }
                else if(_language.equals("es_ES")) {
                    language = "es-es";
                }
                else if(_language.equals("pt_PT")) {
                    language = "pt-pt";
                }
                else if(_language.equals("id_ID")) {
                    language = "id-id";
                }
                else if(_language.equals("ru_RU")) {
                    language = "ru-ru";
                }
                // The lookup gets the rewritten string; what it returns for a code outside the
                // list is decided by Configuration.Language, not here.
                Configuration.setLanguage(Configuration.Language.getLanguage(language));
            }
        });
    }

    /**
     * Unlike JsetLanguage, the custom value is forwarded without any rewriting.
     */
    public static void JsetCustomLanguage(final String _customlanguage){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Configuration.setCustomLanguage(_customlanguage);
            }
        });
    }

    public static void JsetVNGInitValue(final String _jsonstring){
    }

    /**
     * The version is read during the UI-thread task and delivered in a second task on the
     * rendering thread, so native code receives it through nativeGetSDKVersion, never as a return
     * value.
     */
    public static void JgetSDKVersion(){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Captured as a final local so the nested Runnable can use it; the value is fixed
                // at read time, so a setting queued after this read does not change what is
                // delivered.
                final String _version = Configuration.getSDKVersion();

                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        // The length passed is String.length(), a count of UTF-16 code units
                        // rather than bytes, so a character outside the Basic Multilingual Plane
                        // counts as two; a null value would fail at length() before the native
                        // call.
                        nativeGetSDKVersion(_version, _version.length());
                    }
                });
            }
        });
    }

    public static void JgetGameCode(){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String gameCode = Configuration.getGameCode();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeGetGameCode(gameCode, gameCode.length());
                    }
                });
            }
        });
    }

    public static void JgetGMC2Url(){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String gmc2Url = Configuration.getGMC2Url();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeGetGMC2Url(gmc2Url, gmc2Url.length());
                    }
                });
            }
        });
    }

    public static void JgetHttpTimeOutSec(){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final int timeOutSec = Configuration.getHttpTimeOutSec();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        // The timeout crosses as a plain int, so unlike the string getters no
                        // length argument is needed.
                        nativeGetHttpTimeOutSec(timeOutSec);
                    }
                });
            }
        });
    }

    public static void JgetMarket(){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // As with every string getter here, the value must be non-null, because length()
                // is called on it in the rendering-thread task.
                final String market = Configuration.getMarket();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeGetMarket(market, market.length());
                    }
                });
            }
        });
    }

    public static void JgetUseFixedPlayerID(){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final boolean useFixedPlayerID = Configuration.getUseFixedPlayerID();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeGetUseFixedPlayerID(useFixedPlayerID);
                    }
                });
            }
        });
    }

    public static void JgetUseLog(){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final boolean useLog = Configuration.getUseLog();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeGetUseLog(useLog);
                    }
                });
            }
        });
    }

    public static void JgetUsePush(){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final boolean usePush = Configuration.getUsePush();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeGetUsePush(usePush);
                    }
                });
            }
        });
    }

    public static void JgetZone(){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String zone = Configuration.getZone();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        // For example, a zone of "asia" is sent with length 4.
                        nativeGetZone(zone, zone.length());
                    }
                });
            }
        });
    }

    public static void JgetLanguage(){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getLanguage() must be non-null, since getValue() is called on it; the text
                // delivered comes from the stored Language value, not from the string first passed
                // to JsetLanguage.
                final String language = Configuration.getLanguage().getValue();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeGetLanguage(language, language.length());
                    }
                });
            }
        });
    }

    public static void JgetCustomLanguage(){
        N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This is the raw string stored by JsetCustomLanguage, with no conversion on the
                // way back.
                final String customLanguage = Configuration.getCustomLanguage();
                N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeGetCustomLanguage(customLanguage, customLanguage.length());
                    }
                });
            }
        });
    }

    // static JNI Native Methods
    public static native void nativeGetSDKVersion(String _sdkVersion, int _length);
    /**
     * All string callbacks take the string plus its Java length.
     */
    public static native void nativeGetGameCode(String _gameCode, int _length);
    public static native void nativeGetGMC2Url(String _gmc2Url, int _length);
    /**
     * The only numeric callback; it carries the timeout in seconds exactly as read from
     * Configuration.getHttpTimeOutSec.
     */
    public static native void nativeGetHttpTimeOutSec(int _timeout);
    public static native void nativeGetMarket(String _market, int _length);
    /**
     * The three flag callbacks each carry a single boolean and no length.
     */
    public static native void nativeGetUseFixedPlayerID(boolean _flag);
    public static native void nativeGetUseLog(boolean _flag);
    public static native void nativeGetUsePush(boolean _flag);
    public static native void nativeGetZone(String _zone, int _length);
    public static native void nativeGetLanguage(String _language, int _length);
    public static native void nativeGetCustomLanguage(String _customLanguage, int _length);
}
