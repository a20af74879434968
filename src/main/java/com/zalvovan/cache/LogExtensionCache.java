/*
 * Keeps one process-wide map of string keys to string values and tells registered listeners about
 * each change. Callers get the single instance from getInstance, register listeners, then call
 * put, get and remove. A new key is reported as a put and a replaced value as an update. A removal
 * is reported only when a non-null value was taken out.
 */
package com.zalvovan.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LogExtensionCache {

    /**
     * The holder class is loaded on the first getInstance call, so the instance is built lazily
     * and once, with the JVM's class initialization doing the guarding.
     */
    private static class LogExtensionCacheHolder {
        static final LogExtensionCache instance = new LogExtensionCache();
    }

    private Map<String, Object> cache = new HashMap<String, Object>();
    /**
     * Listeners are called in registration order, and one registered twice is called twice.
     */
    private List<CacheEventListener> cacheEventListenerList = new ArrayList<>();

    public static LogExtensionCache getInstance() {
        return LogExtensionCacheHolder.instance;
    }

    private LogExtensionCache() {

    }

    public void registerListener(CacheEventListener cacheEventListener) {
        if (cacheEventListenerList != null) {
            cacheEventListenerList.add(cacheEventListener);
        }
    }

    private void notifyElementPut(String key) {

        if (cacheEventListenerList != null) {
            for (CacheEventListener cacheEventListener : cacheEventListenerList) {
                cacheEventListener.notifyElementPut(cache, key);
            }
        }
    }

    private void notifyElementRemoved(String key) {

        if (cacheEventListenerList != null) {
            for (CacheEventListener cacheEventListener : cacheEventListenerList) {
                cacheEventListener.notifyElementRemoved(cache, key);
            }
        }
    }

    private void notifyElementUpdated(String key) {

        if (cacheEventListenerList != null) {
            for (CacheEventListener cacheEventListener : cacheEventListenerList) {
                cacheEventListener.notifyElementUpdated(cache, key);
            }
        }
    }

    public Set<String> keySet() {
        // This is the map's live key view, so removing a key through it changes the cache without
        // any listener event.
        return this.cache == null ? null : this.cache.keySet();
    }

    public String put(String key, String value) {
        String oldValue = null;
        if (this.cache == null) {
            return oldValue;
        }

        // HashMap.put returns the prior value, or null if the key was absent or held null. For
        // example, put("a","1") fires a put event, then put("a","2") fires an update and returns
        // "1".
        Object obj = cache.put(key, value);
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
        // A missing key and a key stored with a null value both yield null.
        if (obj == null) {
            return value;
        }

        if (obj instanceof String) {
            value = (String) obj;
        }

        return value;
    }

    public String remove(String key) {
        String oldValue = null;
        Object obj = null;

        if (this.cache == null) {
            return oldValue;
        }

        obj = this.cache.remove(key);
        // No value came out, so listeners are not told.
        if (obj == null) {
            return oldValue;
        }

        if (obj instanceof String) {
            oldValue = (String) obj;
            notifyElementRemoved(key);
        }

        return oldValue;
    }

    /**
     * Callbacks run on the caller's thread after the map has changed, and receive the cache map
     * itself together with the key.
     */
    public interface CacheEventListener {
        void notifyElementPut(Map<String, Object> cache, String key);

        void notifyElementRemoved(Map<String, Object> cache, String key);

        void notifyElementUpdated(Map<String, Object> cache, String key);
    }
}
