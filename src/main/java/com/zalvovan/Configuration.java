/*
 * Static entry point for SDK settings. Each getter and setter fetches the ConfigurationImpl
 * singleton and delegates to it, so those values live in one shared object rather than in this
 * class. The class also builds the SDK version text from three private constants and defines the
 * Language enum, which maps codes such as ko-kr to a Locale. It further exposes public static UI
 * and integration flags that other code reads and writes directly. Language can be set either as
 * an enum, stored as its code text, or as raw text through setCustomLanguage.
 */
package com.zalvovan;

import com.zalvovan.core.ConfigurationImpl;

import java.util.Locale;

/**
 * 네마블 환경설정 클래스
 */
public class Configuration {
	static final String TAG = "Configuration";

	public static String getSDKVersion() {
		//   major버전(4.3).minor버전(2).패치버전(1)
		return NETMARBLES_ANDROID_SDK_VERSION + "." + PATCH_VERSION + "." + QA_VERSION;
	}

	/**
	 * Returns only the first constant, "4.3", which is also the prefix of getSDKVersion.
	 */
	public static String getMajorVersion() {
		// major버전(4.3)
		return NETMARBLES_ANDROID_SDK_VERSION;
	}
	
	/**
	 * 게임코드를 얻는다.
	 * 
	 * @return 게임코드
	 */
	public static String getGameCode() {
		
		// Every accessor fetches the singleton anew instead of caching it, so each call sees
		// whatever ConfigurationImpl holds at that moment.
		ConfigurationImpl configurationBuilder = ConfigurationImpl.getInstance();
		return configurationBuilder.getGameCode();
	}

	/**
	 * 게임코드를 설정한다.
	 *
	 * @param gameCode 게임코드
	 */
	public static void setGameCode(String gameCode) {
		// The code is passed through unchanged; this class checks neither null nor format.
		ConfigurationImpl configurationBuilder = ConfigurationImpl.getInstance();
		configurationBuilder.setGameCode(gameCode);
	}
	
	/**
	 * 게임의 서비스 지역을 얻는다.
	 * 
	 * @return 서비스 지역
	 */
	public static String getZone() {
		ConfigurationImpl configurationBuilder = ConfigurationImpl.getInstance();
		return configurationBuilder.getZone();
	}

	/**
	 * 게임의 서비스 지역을 설정한다.
	 * 
	 * @param zone 서비스 지역
	 */
	public static void setZone(String zone) {
		ConfigurationImpl configurationBuilder = ConfigurationImpl.getInstance();
		configurationBuilder.setZone(zone);
	}


	/**
	 * 게임의 마켓정보를 얻는다.
	 * 
	 * @return 마켓정보
	 */
	public static String getMarket() {
		
		ConfigurationImpl configurationBuilder = ConfigurationImpl.getInstance();
		return configurationBuilder.getMarket();
	}

	/**
	 * 게임이 다운로드 되는 마켓정보를 등록한다.
	 * 
	 * @param market 마켓정보
	 */
	public static void setMarket(String market) {
		
		ConfigurationImpl configurationBuilder = ConfigurationImpl.getInstance();
		configurationBuilder.setMarket(market);
	}
	
	/**
	 * 로그진행 여부를 반환한다.
	 * 
	 * @return true: 로그 사용, false:로그 사용하지 않음
	 */
	public static boolean getUseLog(){
		
		ConfigurationImpl configurationBuilder = ConfigurationImpl.getInstance();
		return configurationBuilder.getUseLog();
	}
	
	/**
	 * 로그진행 여부를 설정한다.
	 * 
	 * 설정할 수 있는 값은 ‘true’, ‘false’ 중 하나이다.
	 * 
	 * @param useLog true: 로그 사용, false:로그 사용안함
	 */
	public static void setUseLog(boolean useLog){
		
		ConfigurationImpl configurationBuilder = ConfigurationImpl.getInstance();
		configurationBuilder.setUseLog(useLog);
	}
	
	/**
	 * 푸시 사용 여부를 반환한다.
	 * 
	 * @return 푸시 사용 여부
	 */
	public static boolean getUsePush(){
		
		ConfigurationImpl configurationBuilder = ConfigurationImpl.getInstance();
		return configurationBuilder.getUsePush();
	}
	
	/**
	 * 푸시 사용여부를 설정한다.
	 * 
	 * 설정할 수 있는 값은 ‘true’, ‘false’ 중 하나이다.
	 * 
	 * @param usePush 사용 여부
	 */
	public static void setUsePush(boolean usePush){
		
		ConfigurationImpl configurationBuilder = ConfigurationImpl.getInstance();
		configurationBuilder.setUsePush(usePush);
	}

	/**
	 * GMC2 URL을 설정한다.
	 */
	public static void setGMC2Url(final String url) {
		ConfigurationImpl configurationBuilder = ConfigurationImpl.getInstance();
		configurationBuilder.setGmc2Url(url);
	}

	/**
	 * GMC2 URL을 반환한다.
	 */
	public static String getGMC2Url() {
		ConfigurationImpl configurationBuilder = ConfigurationImpl.getInstance();
		return configurationBuilder.getGmc2Url();
	}

	/**
	 * HTTP통신을 위한 Time Out을 얻는다.<p>
	 * 
	 * HTTP 통신 제한시간을 반환한다.
	 * 
	 */
	public static int getHttpTimeOutSec(){

		ConfigurationImpl configurationBuilder = ConfigurationImpl.getInstance();
		return configurationBuilder.getHttpTimeOutSec();
	}
	
	/**
	 * HTTP통신을 위한 Time Out을 등록한다.
	 * 
	 * @param httpTimeOutSec HTTP 통신 제한시간(초)
	 */
	public static void setHttpTimeOutSec(int httpTimeOutSec){

		ConfigurationImpl configurationBuilder = ConfigurationImpl.getInstance();
		// There is no range check here, so zero or a negative number reaches ConfigurationImpl
		// unchanged.
		configurationBuilder.setHttpTimeOutSec(httpTimeOutSec);
	}

	/**
	 * 언어정보를 열거한 클래스
	 * 
	 */
	public enum Language {
		/**
		 * 지원하지 않는 언어
		 */
		NONE("", null), 
		/**
		 * 한국어
		 */
		KOREAN("ko-kr", new Locale("ko", "KR")), 
		/**
		 * 일본어
		 */
		JAPANESE("ja-jp", new Locale("ja", "JP")), 
		/**
		 * 영어
		 */
		ENGLISH("en-us", new Locale("en", "US")),
		/**
		 * 태국어
		 */
		THAI("th-th", new Locale("th", "TH")), 
		/**
		 * 간체중국어
		 */
		SIMPLIFIED_CHINESE("zh-cn", new Locale("zh", "CN")),
		/**
		 * 번체중국어
		 */
		TRADITIONAL_CHINESE("zh-tw", new Locale("zh", "TW")),
		/**
		 * 터키어
		 */
		TURKISH("tr-tr", new Locale("tr", "TR")), 
		/**
		 * 아랍어
		 */
		ARABIC("ar-eg", new Locale("ar", "EG")), 
		/**
		 * 프랑스어
		 */
		FRENCH("fr-fr", new Locale("fr", "FR")), 
		/**
		 * 이탈리아어
		 */
		ITALIAN("it-it", new Locale("it", "IT")), 
		/**
		 * 독일어
		 */
		GERMAN("de-de", new Locale("de", "DE")), 
		/**
		 * 스페인어
		 */
		SPANISH("es-es", new Locale("es", "ES")), 
		/**
		 * 포루투갈어
		 */
		PORTUGUESE("pt-pt", new Locale("pt", "PT")),
		/**
		 * 인도네시아어
		 */
		INDONESIAN("id-id", new Locale("id", "ID")),
 		/**
 		 * 러시아어
 		 */
 		RUSSIAN("ru-ru", new Locale("ru", "RU")),
 		/**
 		 * 네델란드어
 		 */
 		DUTCH("nl-nl", new Locale("nl", "NL")),
  		/**
  		 * 베트남어
  		 */
  		VIETNAMESE("vi-vn", new Locale("vi", "VN")),
		/**
		 * This semicolon ends the constant list after the trailing comma. A new language goes
		 * above it and must also be added to the chain in getLanguage(String), which tests each
		 * constant by name instead of scanning values().
		 */
		;

		/**
		 * Holds the code text, such as "en-us", that is stored in ConfigurationImpl and compared
		 * in getLanguage(String).
		 */
		private String value;
		/**
		 * This is null for NONE, so callers of getLocale must handle a null Locale when no
		 * language matched.
		 */
		private Locale locale;

		/**
		 * Calls equals on this constant's value, so a null argument returns false. The comparison
		 * is case-sensitive, so "KO-KR" does not match KOREAN.
		 */
		private boolean isSameValue(String language) {
			return value.equals(language);
		}

		/**
		 * 언어정보 객체를 획득한다.
		 * @param language 언어정보 값(예: ko-kr, en-us)
		 * @return 언어정보 객체, 일치하는 값이 없으면 NONE
		 */
		public static Language getLanguage(String language){
			
			// Tests each code in declaration order and returns the first match; every value is
			// distinct, so the order does not change the result. For example, "zh-tw" fails the
			// first five tests and returns TRADITIONAL_CHINESE, while null or an unlisted code
			// such as "en-gb" falls through to NONE.
			return KOREAN.isSameValue(language) ? KOREAN 
					: JAPANESE.isSameValue(language) ? JAPANESE 
					: ENGLISH.isSameValue(language) ? ENGLISH 
					: THAI.isSameValue(language) ? THAI 
					: SIMPLIFIED_CHINESE.isSameValue(language) ? SIMPLIFIED_CHINESE
					: TRADITIONAL_CHINESE.isSameValue(language) ? TRADITIONAL_CHINESE
					: TURKISH.isSameValue(language) ? TURKISH 
					: ARABIC.isSameValue(language) ? ARABIC
					: FRENCH.isSameValue(language) ? FRENCH 
					: ITALIAN.isSameValue(language) ? ITALIAN
					: GERMAN.isSameValue(language) ? GERMAN 
					: SPANISH.isSameValue(language) ? SPANISH
					: PORTUGUESE.isSameValue(language) ? PORTUGUESE
					: INDONESIAN.isSameValue(language) ? INDONESIAN
					: RUSSIAN.isSameValue(language) ? RUSSIAN
					: DUTCH.isSameValue(language) ? DUTCH
					: VIETNAMESE.isSameValue(language) ? VIETNAMESE
					: NONE;
		}

		/**
		 * Each Locale is built once, when the enum class initializes, and shared by every caller.
		 */
		Language(String value, Locale locale) {
			this.value = value;
			this.locale = locale;
		}
		/**
		 * 언어정보값을 리턴한다.
		 * @return 언어정보값
		 */
		public String getValue() {
			return value;
		}
		/**
		 * 언어정보 Locale을 리턴한다.
		 * @return Locale
		 */
		public Locale getLocale(){
			return this.locale;
		}
	}

	/**
	 * 설정된 언어를 반환한다.<p>
	 * 
	 * @return 설정되어 있는 언어코드
	 */
	public static Language getLanguage() {
		
		ConfigurationImpl configurationBuilder = ConfigurationImpl.getInstance();
		// The stored text may have come from setCustomLanguage. Any code outside the enum, or a
		// case variant, therefore comes back as NONE here, even though getCustomLanguage still
		// returns the raw text.
		String language = configurationBuilder.getLanguage();
		return Language.getLanguage(language);
	}

	/**
	 * 언어정보를 설정한다.<p>
	 * 
	 * null 설정시 언어설정이 적용되지 않는다.
	 * 
	 * @param language 언어정보
	 */
	public static void setLanguage(Language language) {
		
		ConfigurationImpl configurationBuilder = ConfigurationImpl.getInstance();
		// Null is stored as NONE's code, so a later getLanguage() returns NONE rather than null.
		if (language == null) configurationBuilder.setLanguage(Language.NONE.getValue());
		else configurationBuilder.setLanguage(language.getValue());
	}

	/**
	 * 설정된 언어를 반환한다
	 * 
	 * @return 설정되어 있는 언어코드
	 */
	public static String getCustomLanguage() {
		
		ConfigurationImpl configurationBuilder = ConfigurationImpl.getInstance();
		return configurationBuilder.getLanguage();
	}

	/**
	 * 언어정보를 설정한다.
	 * 
	 * @param language 언어정보
	 */
	public static void setCustomLanguage(String language) {
		
		ConfigurationImpl configurationBuilder = ConfigurationImpl.getInstance();
		// The text is stored without checking it against the enum, and it overwrites the same
		// setting that setLanguage writes. This is the only setter that can store a code the enum
		// does not list.
		configurationBuilder.setLanguage(language);
	}

	/**
	 * Fixed PlayerId 사용 여부를 반환한다.
	 * 
	 * @return Fixed PlayerId 사용 하면 true, 사용하지 않으면 false
	 */
	public static boolean getUseFixedPlayerID(){
		
		ConfigurationImpl configurationBuilder = ConfigurationImpl.getInstance();
		return configurationBuilder.getUseFixedPlayerID();
	}
	
	/**
	 * Fixed PlayerID 사용 여부를 설정한다.
	 * 
	 * @param useFixedPlayerID Fixed PlayerID를 사용하면 true, 사용하지 않으면 false
	 */
	public static void setUseFixedPlayerID(boolean useFixedPlayerID){
		
		ConfigurationImpl configurationBuilder = ConfigurationImpl.getInstance();
		configurationBuilder.setUseFixedPlayerID(useFixedPlayerID);
	}
	
	/**
	 * Only getSDKVersion and getMajorVersion read these three constants.
	 */
	private static final String NETMARBLES_ANDROID_SDK_VERSION = "4.3";
	private static final String PATCH_VERSION = "2";
	private static final String QA_VERSION = "1";
	
	// 기본 UI 테마
	static public int UIVIEW_DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar;
	/**
	 * These public mutable flags are not kept in ConfigurationImpl. Any code can change them at
	 * runtime, and they hold these defaults again each time the process starts.
	 */
	static public boolean IS_CLEAR_FULLSCREEN = true;
	// 공지 타이틀바 숨김 여부
	static public boolean IS_HIDDEN_NOTICE_TITLE_BAR = false;

	// 카카오SDK 버전 1과 2를 동시에 포함하는 경우의 예외처리 여부
	static public boolean EXCEPTION_KAKAO_SDK_INCLUDED_BOTH_VER_1_AND_VER_2 = true;
	// 카카오 SDK 버전 2 사용 여부
	static public  boolean USE_KAKAO_SDK_VERSION_2 = false;

	/**
	 * 게임의 지역화레벨 정보를 설정한다
	 * 
	 * @param localizedLevel 지역화레벨정보
	 */
	public static void setLocalizedLevel(String localizedLevel) {
		// The level is stored as free text, which this class neither checks nor interprets.
		ConfigurationImpl configurationBuilder = ConfigurationImpl.getInstance();
		configurationBuilder.setLocalizedLevel(localizedLevel);
	}

	/**
	 * 게임의 지역화레벨 정보를 얻는다.
	 * 
	 * @return 지역화 정보
	 */
	public static String getLocalizedLevel() {
		ConfigurationImpl configurationBuilder = ConfigurationImpl.getInstance();
		return configurationBuilder.getLocalizedLevel();
	}
}
