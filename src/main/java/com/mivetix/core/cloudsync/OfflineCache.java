/*
 * Keeps per-user, per-data-type string maps in memory, each stored under a combined
 * "userId:dataType" key. Writes merge into the existing map for that key. size counts keys, not
 * entries: it rises when a key is first created and falls when one is cleared.
 */
package com.mivetix.core.cloudsync;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

public class OfflineCache {
    private final ConcurrentMap<String, ConcurrentMap<String, String>> cache = new ConcurrentHashMap<>();
    private final AtomicInteger size = new AtomicInteger();

    public void cache(String userId, String dataType, Map<String, String> data) {
        if (userId == null || dataType == null || data == null) return;
        String key = key(userId, dataType);
        ConcurrentMap<String, String> existing = cache.get(key);
        if (existing == null) {
            existing = new ConcurrentHashMap<>();
            cache.put(key, existing);
            size.incrementAndGet();
        }
        // Merges rather than replaces: entries with new keys are added, existing keys take the new
        // value and the rest stay; a null key or value inside data throws, because
        // ConcurrentHashMap rejects nulls.
        existing.putAll(data);
    }

    public Map<String, String> getCached(String userId, String dataType) {
        if (userId == null || dataType == null) return Collections.emptyMap();
        ConcurrentMap<String, String> data = cache.get(key(userId, dataType));
        // Returns a read-only view, so later cache calls for the same key show through it.
        return data == null ? Collections.emptyMap() : Collections.unmodifiableMap(data);
    }

    public boolean hasCached(String userId, String dataType) {
        if (userId == null || dataType == null) return false;
        return cache.containsKey(key(userId, dataType));
    }

    public void clearCache(String userId, String dataType) {
        if (userId == null || dataType == null) return;
        String key = key(userId, dataType);
        ConcurrentMap<String, String> removed = cache.remove(key);
        if (removed != null) size.decrementAndGet();
    }

    public void clearAll() {
        cache.clear();
        size.set(0);
    }

    public int cacheSize() {
        return size.get();
    }

    private String key(String userId, String dataType) {
        return userId + ":" + dataType;
    }
}
