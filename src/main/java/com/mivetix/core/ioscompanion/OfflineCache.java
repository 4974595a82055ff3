package com.mivetix.core.ioscompanion;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches data for offline use.
 */
public class OfflineCache {

    private static final Logger log = LoggerFactory.getLogger(OfflineCache.class);

    private final ConcurrentHashMap<String, String> cache = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Long> timestamps = new ConcurrentHashMap<>();

    /**
     * Caches data by key.
     * @param key Cache key
     * @param data Data to cache
     */
    public void cacheData(String key, String data) {
        if (key == null || data == null) return;

        cache.put(key, data);
        timestamps.put(key, System.currentTimeMillis());
        log.info("Data cached: {}", key);
    }

    /**
     * Gets cached data by key.
     * @param key Cache key
     * @return Cached data or null
     */
    public String getCachedData(String key) {
        return cache.get(key);
    }

    /**
     * Checks if data is cached.
     * @param key Cache key
     * @return true if cached
     */
    public boolean hasCached(String key) {
        return key != null && cache.containsKey(key);
    }

    /**
     * Clears all cached data.
     */
    public void clearCache() {
        cache.clear();
        timestamps.clear();
        log.info("Cache cleared", new Object[0]);
    }

    /**
     * Gets the cache size.
     * @return Number of cached items
     */
    public int getCacheSize() {
        return cache.size();
    }

    /**
     * Gets all cached keys.
     * @return Set of keys
     */
    public Set<String> getAllKeys() {
        return Collections.unmodifiableSet(cache.keySet());
    }

    /**
     * Checks if cached data is stale.
     * @param key Cache key
     * @param maxAgeMs Maximum age in milliseconds
     * @return true if stale
     */
    public boolean isStale(String key, long maxAgeMs) {
        Long ts = timestamps.get(key);
        if (ts == null) return true;
        return (System.currentTimeMillis() - ts) > maxAgeMs;
    }
}
