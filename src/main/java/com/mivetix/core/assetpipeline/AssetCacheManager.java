/*
 * Keeps asset bytes in memory with a per-entry time-to-live and counts hits and misses. Expiry is
 * checked lazily on each getCached and in bulk by clearExpired. Expired entries stay in the map
 * until clearExpired runs or cacheAsset replaces them.
 */
package com.mivetix.core.assetpipeline;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages asset caching with TTL support
 */
public class AssetCacheManager {

    private static final Logger log = LoggerFactory.getLogger(AssetCacheManager.class);
    private final Map<String, CacheEntry> cache = new ConcurrentHashMap<>();
    private volatile long totalHits = 0;
    private volatile long totalMisses = 0;

    public byte[] getCached(String assetId) {
        CacheEntry entry = cache.get(assetId);
        if (entry != null && !isExpired(entry)) {
            // Only reads of present, unexpired entries count as hits; absent and expired entries
            // both count as misses.
            totalHits++;
            return entry.data();
        }
        totalMisses++;
        // Null signals a miss, so callers must check for it.
        return null;
    }

    public void cacheAsset(String assetId, byte[] data, long ttlMs) {
        cache.put(assetId, new CacheEntry(data, Instant.now().toEpochMilli(), ttlMs));
        log.info("Asset cached: {} (TTL: {}ms)", assetId, ttlMs);
    }

    public boolean invalidate(String assetId) {
        Object removed = cache.remove(assetId);
        if (removed != null) {
            log.info("Cache invalidated for: {}", assetId);
            return true;
        }
        return false;
    }

    public void invalidateAll() {
        cache.clear();
        log.info("All cache invalidated");
    }

    public Map<String, Long> getCacheStats() {
        // hitRate is a whole-number percentage, e.g. 3 hits and 1 miss give 300 / 4 = 75; with no
        // lookups it is 0 rather than a division by zero.
        return Map.of(
            "size", (long) cache.size(),
            "hits", totalHits,
            "misses", totalMisses,
            "hitRate", totalHits + totalMisses == 0 ? 0L : totalHits * 100 / (totalHits + totalMisses)
        );
    }

    public int getCacheSize() { return cache.size(); }

    public void clearExpired() {
        long now = Instant.now().toEpochMilli();
        cache.entrySet().removeIf(e -> isExpired(e.getValue()));
        log.info("Expired cache entries cleared");
    }

    private boolean isExpired(CacheEntry entry) {
        // The comparison is strictly greater, so an entry is still valid at exactly ttlMs elapsed;
        // a negative ttl makes it expired at once.
        return Instant.now().toEpochMilli() - entry.cachedAt() > entry.ttlMs();
    }

    private record CacheEntry(byte[] data, long cachedAt, long ttlMs) {}
}
