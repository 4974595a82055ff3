/*
 * Keeps a per-user list of feature strings in a concurrent map, copying lists both when storing
 * and when reading, so callers never share the stored list. A null user id counts as absent: reads
 * return an empty list, and writes and removals do nothing.
 */
package com.mivetix.core.billing;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache entitlement theo user.
 */
public class BillingCache {

    private static final Logger log = LoggerFactory.getLogger(BillingCache.class);

    private final ConcurrentHashMap<String, List<String>> cache = new ConcurrentHashMap<>();

    public void cacheEntitlements(String userId, List<String> features) {
        if (userId == null || features == null) {
            log.warn("Cannot cache null userId or features");
            return;
        }
        // Copying means later edits to the caller's list leave the cached entry unchanged, and a
        // second call for the same user replaces the earlier list.
        cache.put(userId, new ArrayList<>(features));
        log.debug("Cached {} entitlements for user {}", features.size(), userId);
    }

    public List<String> getCachedEntitlements(String userId) {
        if (userId == null) {
            return List.of();
        }
        List<String> features = cache.get(userId);
        // An uncached user and a user cached with an empty list both give an empty result here;
        // isCached tells them apart.
        return features != null ? new ArrayList<>(features) : List.of();
    }

    public void invalidateCache(String userId) {
        if (userId == null) {
            return;
        }
        cache.remove(userId);
        log.debug("Cache invalidated for user: {}", userId);
    }

    public boolean isCached(String userId) {
        if (userId == null) {
            return false;
        }
        return cache.containsKey(userId);
    }

    public void clearAll() {
        cache.clear();
        log.debug("All billing cache cleared");
    }

    public int cacheSize() {
        return cache.size();
    }
}
