/*
 * Keeps asset bytes in memory keyed by asset id, with a running byte total that cacheAsset and
 * clearCache keep in step with the map. Stored arrays are copied on the way in and on the way out,
 * so callers never share the cached array.
 */
package com.mivetix.core.launcher;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

public class CacheManager {

    private final ConcurrentMap<String, byte[]> cache = new ConcurrentHashMap<>();
    private final AtomicLong totalSizeBytes = new AtomicLong();

    public void cacheAsset(String assetId, byte[] data) {
        if (assetId == null || data == null) return;
        // The copy detaches the entry from the caller's array, and the returned previous entry
        // lets the total drop by its length: replacing 100 bytes with 40 bytes changes the total
        // by -100 then +40, a net -60.
        var existing = cache.put(assetId, Arrays.copyOf(data, data.length));
        if (existing != null) {
            totalSizeBytes.addAndGet(-existing.length);
        }
        totalSizeBytes.addAndGet(data.length);
    }

    public byte[] getCachedAsset(String assetId) {
        if (assetId == null) return null;
        byte[] data = cache.get(assetId);
        return data == null ? null : Arrays.copyOf(data, data.length);
    }

    public boolean isCached(String assetId) {
        if (assetId == null) return false;
        return cache.containsKey(assetId);
    }

    public void clearCache() {
        cache.clear();
        totalSizeBytes.set(0);
    }

    public long getCacheSizeBytes() {
        return totalSizeBytes.get();
    }

    public Set<String> getCachedAssetIds() {
        return Set.copyOf(cache.keySet());
    }
}
