/*
 * Caches gateway responses by key, each with its own expiry time, and counts hits and misses to
 * give a hit rate. Expired entries are removed only when a read finds them.
 */
package com.mivetix.core.apigateway;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ResponseCacher {
    private final Map<String, Entry> cache = new ConcurrentHashMap<>();
    private final AtomicLong hits = new AtomicLong();
    private final AtomicLong misses = new AtomicLong();

    private record Entry(GatewayResponse response, long expiresAt) {}

    public GatewayResponse getCachedResponse(String key) {
        Entry entry = key == null ? null : cache.get(key);
        // An entry whose expiry equals the current time counts as expired. remove(key, entry)
        // deletes only this entry, not one a concurrent put just stored.
        if (entry != null && entry.expiresAt() <= System.currentTimeMillis()) {
            cache.remove(key, entry);
            entry = null;
        }
        if (entry == null) {
            misses.incrementAndGet();
            return null;
        }
        hits.incrementAndGet();
        return entry.response();
    }

    public void cacheResponse(String key, GatewayResponse response, long ttlMs) {
        // Null keys or responses are not cached, since ConcurrentHashMap rejects nulls.
        if (key == null || response == null) return;
        cache.put(key, new Entry(response, System.currentTimeMillis() + ttlMs));
    }

    public double hitRate() {
        long total = hits.get() + misses.get();
        // With no lookups the rate is 0.0. For example, 3 hits and 1 miss give 0.75.
        return total == 0 ? 0.0 : (double) hits.get() / total;
    }
}
