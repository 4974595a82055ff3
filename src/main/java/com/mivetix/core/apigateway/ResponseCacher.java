package com.mivetix.core.apigateway;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Keeps gateway responses for a time to live and counts cache hits and misses. */
public class ResponseCacher {
    private final Map<String, Entry> cache = new ConcurrentHashMap<>();
    private final AtomicLong hits = new AtomicLong();
    private final AtomicLong misses = new AtomicLong();

    private record Entry(GatewayResponse response, long expiresAt) {}

    /** The cached response for key, or null on a miss or when it has expired. */
    public GatewayResponse getCachedResponse(String key) {
        Entry entry = key == null ? null : cache.get(key);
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

    /** Caches response under key for ttlMs milliseconds. */
    public void cacheResponse(String key, GatewayResponse response, long ttlMs) {
        if (key == null || response == null) return;
        cache.put(key, new Entry(response, System.currentTimeMillis() + ttlMs));
    }

    /** Share of lookups that hit, 0 to 1; 0 before any lookup. */
    public double hitRate() {
        long total = hits.get() + misses.get();
        return total == 0 ? 0.0 : (double) hits.get() / total;
    }
}
