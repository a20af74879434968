/*
 * Reads and sets library configuration for native callers. Each setter wraps its change in a
 * Runnable handed to UiThread, while getGameCode and getLanguage read Configuration directly.
 * setUrlLanguageCookie writes a session cookie for a domain, carrying the language that
 * getLanguage returns.
 */
package com.zalvovan.N2.ZalvovanS;

import android.webkit.CookieManager;

import com.zalvovan.Configuration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class NMConfig extends ZalvovanSBase
{
    /** cookie key for NS language */
    private static final String		NS_LANGUAGE_COOKIE_KEY	= "NS_lang";
    /**
     * Returns the configured language, mapping tr-tr to tr and ar-eg to ar; every other value,
     * including en, passes through unchanged.
     */
    public static String getLanguage()
    {
    	String rt = Configuration.getLanguage().getValue();
		
		// NS에서 정식으로 지원하는 언어로 변경한다.
		if (false == rt.equals("en"))
		{
			if (rt.equals("tr-tr")) rt = "tr";
			else if (rt.equals("ar-eg")) rt = "ar";
		}
    	return rt;
    }
    
    public static void setGameCode(final String gameCode)
    {
        // getGameCode reads Configuration directly, so it reflects a new game code only once this
        // queued Runnable has run.
        UiThread(new Runnable() { @Override public void run() { Configuration.setGameCode(gameCode); } });
    }

    public static void setZone(final boolean bReal)
    {
        // true selects the zone "real" and false selects "dev".
        UiThread(new Runnable() { @Override public void run() { Configuration.setZone(bReal ? "real" : "dev"); } });
    }

    public static void setUrlLanguageCookie(final String domain)
	{
		CookieManager cookieManager = CookieManager.getInstance();
		String encodeDomain = "";		
		try {
			// If encoding throws, encodeDomain stays empty and the cookie is still set with an
			// empty domain.
			encodeDomain = URLEncoder.encode(domain, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Example: language tr-tr and domain example.com give "NS_lang=tr; path=/;
		// domain=example.com; sessionOnly=TRUE;".
		String cookie = String.format("%s=%s; path=/; domain=%s; sessionOnly=TRUE;", NS_LANGUAGE_COOKIE_KEY, getLanguage(), encodeDomain);

		// The encoded domain serves both as the URL argument and as the cookie's domain attribute.
		cookieManager.setCookie(encodeDomain, cookie);
	}
	
    public static String getGameCode()
    {
        return Configuration.getGameCode();
    }

    public static void setUseLog(final boolean use)
    {
        UiThread(new Runnable() { @Override public void run() { Configuration.setUseLog(use); } });
    }

    public static void setHttpTimeOutSec(final int httpTimeOutSec)
    {
        UiThread(new Runnable() { @Override public void run() { Configuration.setHttpTimeOutSec(httpTimeOutSec); } });
    }
}
