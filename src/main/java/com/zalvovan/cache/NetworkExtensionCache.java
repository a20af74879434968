/*
 * Keeps a process-wide map of string keys to string values and reports each change to registered
 * listeners. It uses its own single instance and its own listener list. put signals a new key as a
 * put and a replaced value as an update, and get reads a value. remove also calls CookieHelper
 * with the application context and the removed key before notifying listeners.
 */
package com.zalvovan.cache;

import android.content.Context;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.util.CookieHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetworkExtensionCache {

    /**
     * The holder class is loaded on the first getInstance call, so the instance is created lazily
     * and exactly once.
     */
    private static class NetworkExtensionCacheHolder {
        static final NetworkExtensionCache instance = new NetworkExtensionCache();
    }

    private Map<String, Object> cache = new HashMap<String, Object>();
    /**
     * Listeners run in registration order, and duplicates are kept, so a listener added twice is
     * notified twice.
     */
    private List<CacheEventListener> cacheEventListenerList = new ArrayList<CacheEventListener>();
    private NetworkExtensionCache() {

    }

    public static NetworkExtensionCache getInstance() {
        return NetworkExtensionCacheHolder.instance;
    }
    public void registerListener(CacheEventListener cacheEventListener){
        if(cacheEventListenerList != null) {
            cacheEventListenerList.add(cacheEventListener);
        }
    }

    private void notifyElementPut(String key){

        if(cacheEventListenerList != null) {
            for (CacheEventListener cacheEventListener : cacheEventListenerList) {
                cacheEventListener.notifyElementPut(cache, key);
            }
        }
    }

    private void notifyElementRemoved(String key){

        if(cacheEventListenerList != null) {
            for (CacheEventListener cacheEventListener : cacheEventListenerList) {
                cacheEventListener.notifyElementRemoved(cache, key);
            }
        }
    }

    private void notifyElementUpdated(String key){

        if(cacheEventListenerList != null) {
            for (CacheEventListener cacheEventListener : cacheEventListenerList) {
                cacheEventListener.notifyElementUpdated(cache, key);
            }
        }
    }

    public Set<String> keySet() {
        // Returns the map's live key view, which reflects later changes; keys removed through it
        // skip both the cookie call and the listeners.
        return this.cache == null ? null : this.cache.keySet();
    }

    public String put(String key, String value) {
        String oldValue = null;
        if (this.cache == null) {
            return oldValue;
        }

        // The prior value decides the event. If there was none, or it was null, the listener gets
        // a put; otherwise it gets an update. For example, put("s","x") then put("s","y") returns
        // null, then "x".
        Object obj = this.cache.put(key, value);
        if (obj == null) {
            notifyElementPut(key);
        } else if (obj instanceof String) {
            oldValue = (String) obj;
            notifyElementUpdated(key);
        }

        return oldValue;
    }

    public String get(String key) {
        String value = null;
        Object obj = null;

        if (this.cache == null) {
            return value;
        }

        obj = this.cache.get(key);
        // An absent key and a key stored with a null value look the same to the caller.
        if (obj == null) {
            return value;
        }

        if (obj instanceof String) {
            value = (String) obj;
        }

        return value;
    }

    /**
     * 캐시에서 key에 대응하는 값 삭제
     */
    public String remove(String key) {
        String oldValue = null;
        Object obj = null;

        if (this.cache == null) {
            return oldValue;
        }

        obj = this.cache.remove(key);
        // Nothing was removed, so neither the cookie call nor the listeners run.
        if (obj == null) {
            return oldValue;
        }

        if (obj instanceof String) {
            oldValue = (String) obj;
            // The context is fetched from the ActivityManager singleton on each removal. The
            // cookie call runs after the entry has left the map and before any listener is told.
            Context context = ActivityManager.getInstance().getApplicationContext();
            CookieHelper.clearZalvovanCookie(context, key);
            notifyElementRemoved(key);
        }

        return oldValue;
    }
    /**
     * Callbacks run on the thread that changed the cache, after the change, and are handed the
     * cache map itself along with the key.
     */
    public interface CacheEventListener{
        public void notifyElementPut(Map<String, Object> cache, String key);
        public void notifyElementRemoved(Map<String, Object> cache, String key);
        public void notifyElementUpdated(Map<String, Object> cache, String key);
    }


}
