/*
 * Tracks a TTL and an absolute expiry time for each cached asset in two maps that must hold the
 * same keys, plus separate hit and miss counters. setCacheHeader writes both maps. getCacheHeader
 * drops an entry lazily once it has expired, and purgeExpired sweeps every expired entry.
 * Invalidating by id or by prefix deletes the key from both maps. The hit and miss counters are
 * independent of the entries and of CDNDiagnostics.
 */
package com.mivetix.core.cdn;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class CacheManager {

    private static final Logger log = LoggerFactory.getLogger(CacheManager.class);

    private final ConcurrentHashMap<String, Long> cacheHeaders = new ConcurrentHashMap<>();
    /**
     * Holds expiry times in epoch milliseconds under the same keys as cacheHeaders.
     */
    private final ConcurrentHashMap<String, Long> cacheExpiry = new ConcurrentHashMap<>();
    private final AtomicLong hits = new AtomicLong();
    private final AtomicLong misses = new AtomicLong();

    public void setCacheHeader(String assetId, long ttlSeconds) {
        if (assetId == null) return;
        cacheHeaders.put(assetId, ttlSeconds);
        // Expiry is now plus the TTL in milliseconds; for example, a TTL of 60 set at 1,000,000 ms
        // expires at 1,060,000.
        cacheExpiry.put(assetId, Instant.now().toEpochMilli() + ttlSeconds * 1000);
        log.info("Set cache header for {} with TTL {}s", assetId, ttlSeconds);
    }

    /**
     * Returns -1 for a null, unknown or expired id, and the stored TTL otherwise.
     */
    public long getCacheHeader(String assetId) {
        if (assetId == null) return -1;
        Long ttl = cacheHeaders.get(assetId);
        if (ttl == null) return -1;
        Long expiry = cacheExpiry.get(assetId);
        // The comparison is strict, so an entry is still returned during the millisecond its
        // expiry equals now.
        if (expiry != null && expiry < Instant.now().toEpochMilli()) {
            cacheHeaders.remove(assetId);
            cacheExpiry.remove(assetId);
            return -1;
        }
        return ttl;
    }

    public boolean invalidateAsset(String assetId) {
        if (assetId == null) return false;
        Long removed = cacheHeaders.remove(assetId);
        cacheExpiry.remove(assetId);
        boolean result = removed != null;
        if (result) {
            log.info("Invalidated cache for {}", assetId);
        }
        return result;
    }

    public int invalidateByPrefix(String prefix) {
        if (prefix == null) return 0;
        int count = 0;
        // The entry set is a live view, so iterator removal deletes from cacheHeaders itself; the
        // matching expiry is removed by key.
        Iterator<Map.Entry<String, Long>> it = cacheHeaders.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Long> entry = it.next();
            if (entry.getKey().startsWith(prefix)) {
                it.remove();
                cacheExpiry.remove(entry.getKey());
                count++;
            }
        }
        if (count > 0) {
            log.info("Invalidated {} assets with prefix {}", count, prefix);
        }
        return count;
    }

    public int purgeExpired() {
        long now = Instant.now().toEpochMilli();
        AtomicInteger count = new AtomicInteger();
        // ConcurrentHashMap allows removal during forEach, and the counter is an AtomicInteger
        // because a lambda can only capture effectively final locals.
        cacheExpiry.forEach((key, expiry) -> {
            if (expiry < now) {
                cacheHeaders.remove(key);
                cacheExpiry.remove(key);
                count.incrementAndGet();
            }
        });
        if (count.get() > 0) {
            log.info("Purged {} expired cache entries", count.get());
        }
        return count.get();
    }

    public int getCacheSize() {
        return cacheHeaders.size();
    }

    /**
     * Counts only the recordHit and recordMiss calls; for example, 3 hits and 1 miss give 0.75,
     * and no calls give 0.0.
     */
    public double getHitRate() {
        long total = hits.get() + misses.get();
        if (total == 0) return 0.0;
        return (double) hits.get() / total;
    }

    public void recordHit(String assetId) {
        hits.incrementAndGet();
    }

    public void recordMiss(String assetId) {
        misses.incrementAndGet();
    }
}
