/*
 * Writes and clears WebView cookies for the app's web pages through CookieManager, and
 * CookieSyncManager flushes each change. A static isStart flag records whether syncing was
 * started. Each setter and clearer starts it on demand, so start need not be called first, and
 * stop resets the flag so a later call starts it again. The zalvovan helpers repeat one operation
 * over a fixed list of six domains, each with and without a leading dot, so cookies reach the bare
 * host and its subdomains.
 */
package com.zalvovan.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 쿠키 핼퍼 클래스
 * 웹에 필요한 쿠키의 값을 셋팅한다.
 */
public class CookieHelper
{
    private static final String TAG = "CookieHelper";
    
    /**
     * Set by start and cleared by stop; the other methods read it to start syncing lazily.
     */
    private static boolean isStart = false;
    
    /**
     * 쿠키를 사용할 수 있도록 Start한다
     * @param context
     */
    public static void start(Context context)
    {
        if (true == isStart) return;
        
        CookieSyncManager.createInstance(context);
        CookieSyncManager manager = CookieSyncManager.getInstance();
        manager.startSync();
        isStart = true;
    }
    
    /**
     * 쿠키 Sync를 중지한다.
     */
    public static void stop()
    {
        if (false == isStart) return;
        
        CookieSyncManager manager = CookieSyncManager.getInstance();
        manager.stopSync();
        isStart = false;
    }

    /**
     * 쿠키를 설정한다.
     * @param context
     * @param url 쿠키를 설정할 도메인
     * @param name 쿠키 키
     * @param value 쿠키 값
     */
    public static void setCookie(Context context, String url, String name, String value)
    {
        if (null == context) {
            Log.e(TAG, "context is null");
            return;
        }

        if (false == isStart) {
            start(context);
        }

        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // For name id, value a b and url gamesite.example this builds id=a+b; path=/;
            // domain=gamesite.example; sessionOnly=TRUE; because URLEncoder turns the space into a
            // plus sign.
            String cookieString = String.format("%s=%s; path=/; domain=%s; sessionOnly=TRUE;", name, URLEncoder.encode(value, "UTF-8"), url);
            cookieManager.setCookie(url, cookieString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The sync runs even when setting the cookie threw.
        CookieSyncManager manager = CookieSyncManager.getInstance();
        manager.sync();
    }
    
    /**
     * gamesite.example, .gamesite.example, gameportal.example, .gameportal.example, gameportal-cn.example, .gameportal-cn.example의 url에 쿠키 값을 셋팅한다.
     * @param context
     * @param subCookie 쿠키 키 및 값 데이터
     */
    public static void setZalvovanCookies(Context context, Map<String, String> subCookie)
    {
        setCookies(context, "gamesite.example", subCookie);
        setCookies(context, ".gamesite.example", subCookie);
        setCookies(context, "gameportal.example", subCookie);
        setCookies(context, ".gameportal.example", subCookie);
        setCookies(context, "gameportal-cn.example", subCookie);
        setCookies(context, ".gameportal-cn.example", subCookie);
    }
    
    /**
     * gamesite.example, .gamesite.example, gameportal.example, .gameportal.example, gameportal-cn.example, .gameportal-cn.example의 url에서 쿠키를 삭제한다.
     * @param context
     */
    public static void clearZalvovanCookies(Context context)
    {
        clearCookiesForDomain(context, "gamesite.example");
        clearCookiesForDomain(context, ".gamesite.example");
        clearCookiesForDomain(context, "gameportal.example");
        clearCookiesForDomain(context, ".gameportal.example");
        clearCookiesForDomain(context, "gameportal-cn.example");
        clearCookiesForDomain(context, ".gameportal-cn.example");
    }

    /**
     * Clears only the cookie named key on each of the six domains.
     */
    public static void clearZalvovanCookie(Context context, String key)
    {
        clearCookieForDomain(context, "gamesite.example", key);
        clearCookieForDomain(context, ".gamesite.example", key);
        clearCookieForDomain(context, "gameportal.example", key);
        clearCookieForDomain(context, ".gameportal.example", key);
        clearCookieForDomain(context, "gameportal-cn.example", key);
        clearCookieForDomain(context, ".gameportal-cn.example", key);
    }
    
    /**
     * 지정된 url에 쿠키값을 셋팅한다.
     * 기본적으로 NS_Lang은 넣는다..
     * @param context
     * @param url 쿠키값을 셋팅할 url
     * @param subCookie 값을 넣을 쿠기키 및 값 데이터
     */
    public static void setCookies(Context context, String url, Map<String, String> subCookie)
    {
        if (null == context) {
            Log.e(TAG, "context is null");
            return;
        }
        
        if (false == isStart) {
            start(context);
        }

        if (null == subCookie) {
            // A null map becomes a new empty one, so NS_Lang is still set.
            subCookie = new HashMap<String, String>();
        }
        
        // 기본적으로 언어는 넣지만.. 혹시 설정하고 보내면 해당 사항은 무시한다.
        subCookie.put("NS_Lang", Locale.getDefault().toString());
        
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        
        // The map now always includes NS_Lang from the default locale (e.g. en_US), overwriting
        // any value the caller gave, and the caller's own map is modified in place.
        Set<String> keySet = subCookie.keySet();
        for (String key : keySet) {
            String value = subCookie.get(key);
            // Null or empty values become an empty cookie value rather than being skipped.
            if (TextUtils.isEmpty(value)) {
                value = new String();
            }
            
            // A failure on one key is printed and the loop moves on to the next key.
            try {
                value = URLEncoder.encode(value, "UTF-8");
                String cookieString = String.format("%s=%s; path=/; domain=%s; sessionOnly=TRUE;", key, value, url);
                cookieManager.setCookie(url, cookieString);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
           
        }

        CookieSyncManager manager = CookieSyncManager.getInstance();
        manager.sync();
    }
    
    public static void clearCookiesForDomain(Context context, String domain)
    {
        if (null == context) {
            Log.e(TAG, "context is null");
            return;
        }

        if (false == isStart) {
            start(context);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        // getCookie returns name=value pairs joined by semicolons, e.g. a=1; b=2, or null when the
        // domain has none. In that case nothing is cleared and no sync happens.
        String cookieString = cookieManager.getCookie(domain);
        if (cookieString != null) {
            String[] cookies = cookieString.split(";");
            
            for (String cookie : cookies) {
                // Only the text before the first equals sign is used as the name; for a=1 that is
                // a.
                String[] cookieValues = cookie.split("=");
                if(cookieValues.length > 0){
                    // Each name is overwritten with an empty value and a past expiry: once without
                    // path and domain, and once with path=/ and the domain, so both forms of the
                    // cookie expire.
                    String newCookie = cookieValues[0].trim() + "=;expires=Sat, 1 Jan 2000 00:00:01 UTC;";
                    cookieManager.setCookie(domain, newCookie);
                    cookieManager.setCookie(domain, newCookie + " path=/; domain=" + domain + ";");
                }
            }
            
            // Purges the just-expired entries before syncing.
            cookieManager.removeExpiredCookie();
            
            CookieSyncManager manager = CookieSyncManager.getInstance();
            manager.sync();
        }
    }


    public static void clearCookieForDomain(Context context, String domain, String key)
    {
        if (null == context) {
            Log.e(TAG, "context is null");
            return;
        }

        if (false == isStart) {
            start(context);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        String cookieString = cookieManager.getCookie(domain);
        if (cookieString != null) {
            String[] cookies = cookieString.split(";");

            for (String cookie : cookies) {
                String[] cookieValues = cookie.split("=");
                if(cookieValues.length > 0) {
                    // Names are trimmed because splitting on semicolons leaves a leading space
                    // before each later pair.
                    if (cookieValues[0].trim().equals(key)) {
                        String newCookie = cookieValues[0].trim() + "=;expires=Sat, 1 Jan 2000 00:00:01 UTC;";
                        cookieManager.setCookie(domain, newCookie);
                        cookieManager.setCookie(domain, newCookie + " path=/; domain=" + domain + ";");
                        // Stops at the first match, so only one cookie of that name is expired per
                        // domain.
                        break;
                    }
                }
            }

            cookieManager.removeExpiredCookie();

            CookieSyncManager manager = CookieSyncManager.getInstance();
            manager.sync();
        }
    }
}
