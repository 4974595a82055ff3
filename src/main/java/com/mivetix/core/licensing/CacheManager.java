/*
 * Caches boolean validation outcomes per user and feature under the key "userId:feature", with an
 * optional expiry time per key kept in a second map. Expired entries are dropped lazily when
 * getCached reads them, and getCached is the only method that counts the hits and misses behind
 * hitRate.
 */
package com.mivetix.core.licensing;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

public class CacheManager {

    private final ConcurrentMap<String, Boolean> cache = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, Long> expiries = new ConcurrentHashMap<>();
    private final AtomicLong hits = new AtomicLong();
    private final AtomicLong misses = new AtomicLong();

    /**
     * Stores the value without an expiry of its own, and an expiry already recorded for the same
     * key stays in place and still applies on read.
     */
    public void cache(String userId, String feature, boolean valid) {
        if (userId == null || feature == null) return;
        cache.put(userId + ":" + feature, valid);
    }

    public void cache(String userId, String feature, boolean valid, long expiresAt) {
        if (userId == null || feature == null) return;
        cache(userId, feature, valid);
        expiries.put(userId + ":" + feature, expiresAt);
    }

    public Boolean getCached(String userId, String feature) {
        if (userId == null || feature == null) return null;
        String key = userId + ":" + feature;
        // A key with no expiry defaults to Long.MAX_VALUE and so never expires; with expiresAt
        // 5000 and the clock at 5001 the entry is removed and the read counts as a miss.
        if (System.currentTimeMillis() > expiries.getOrDefault(key, Long.MAX_VALUE)) {
            cache.remove(key);
            expiries.remove(key);
        }
        Boolean value = cache.get(key);
        if (value != null) hits.incrementAndGet(); else misses.incrementAndGet();
        return value;
    }

    public boolean isCached(String userId, String feature) {
        if (userId == null || feature == null) return false;
        return cache.containsKey(userId + ":" + feature);
    }

    public void invalidate(String userId) {
        if (userId == null) return;
        // The prefix match on "userId:" drops every feature cached for that user from both maps.
        cache.keySet().removeIf(k -> k.startsWith(userId + ":"));
        expiries.keySet().removeIf(k -> k.startsWith(userId + ":"));
    }

    public void invalidateAll() {
        cache.clear();
        expiries.clear();
        hits.set(0);
        misses.set(0);
    }

    public int size() { return cache.size(); }

    /**
     * Example: 3 hits and 1 miss give 0.75, and with no reads yet it returns 0.0 rather than
     * dividing by zero.
     */
    public double hitRate() {
        long total = hits.get() + misses.get();
        return total == 0 ? 0.0 : (double) hits.get() / total;
    }
}
