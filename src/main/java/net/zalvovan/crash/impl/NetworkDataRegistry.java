package net.zalvovan.crash.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide map from thread id to that thread's in-flight request record.
 */
class NetworkDataRegistry {
    private static class SingletonHolder {
        private static NetworkDataRegistry instance = null;
    }

    /**
     * Lazy creation here is unsynchronized, so two threads calling first at the same time can each
     * build an instance, and entries in the one that loses are dropped.
     */
    static NetworkDataRegistry getInstance() {
        if (null == SingletonHolder.instance) {
            SingletonHolder.instance = new NetworkDataRegistry();
        }

        return SingletonHolder.instance;
    }

    /**
     * Concurrent map so threads can register and unregister their own entries in parallel.
     */
    private Map<Long, NetworkRequestData> dataMap = new ConcurrentHashMap<>();

    private NetworkDataRegistry() {
    }

    /**
     * One record per thread; registering again replaces the earlier record.
     */
    void register(long threadID, NetworkRequestData networkData) {
        dataMap.put(threadID, networkData);
    }

    void unregister(long threadID) {
        dataMap.remove(threadID);
    }

    NetworkRequestData get(long threadID) {
        return dataMap.get(threadID);
    }

}
