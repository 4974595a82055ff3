/*
 * Holds resource bytes with their checksum in a concurrent map keyed by path, counting reads per
 * entry. When put finds the map at its entry limit, it first removes the least-read entries down
 * to half the limit. There are no expiry times or pinning, and disabling only hides the entries
 * from put, get and has without clearing them.
 */
package com.mivetix.core.resource;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * 资源缓存系统 —— 内存缓存，条目附带校验和。
 * 条目数超限时淘汰访问次数最少的缓存项。
 */
public class ResourceCache {

    private static final Logger log =
            LoggerFactory.getLogger(ResourceCache.class);

    public record CacheEntry(
            byte[] data,
            String checksum,
            Instant cachedAt,
            int accessCount
    ) {
        public CacheEntry withAccess() {
            return new CacheEntry(data, checksum, cachedAt, accessCount + 1);
        }
    }

    private final Map<String, CacheEntry> memoryCache = new ConcurrentHashMap<>();
    /**
     * Entry limit; eviction trims to half of it.
     */
    private volatile int maxMemoryEntries = 500;
    private volatile boolean enabled = true;

    /**
     * 将资源放入缓存
     */
    public void put(String path, byte[] data, String checksum) {
        if (!enabled) return;
        // Example: limit 500 with 500 entries trims to 250, and the insert then makes 251.
        if (memoryCache.size() >= maxMemoryEntries) {
            evictStale();
        }
        // Overwriting a path resets its access count to 0.
        memoryCache.put(path, new CacheEntry(data, checksum, Instant.now(), 0));
    }

    /**
     * 从缓存获取资源
     */
    public CacheEntry get(String path) {
        if (!enabled) return null;
        CacheEntry entry = memoryCache.get(path);
        if (entry != null) {
            // Stores the incremented copy; the returned entry still has the count from before this
            // read.
            memoryCache.put(path, entry.withAccess());
        }
        return entry;
    }

    /**
     * 判断资源是否在缓存中
     */
    public boolean has(String path) {
        // Unlike get, this does not count as an access.
        return enabled && memoryCache.containsKey(path);
    }

    /**
     * 从缓存中删除资源
     */
    public void remove(String path) {
        memoryCache.remove(path);
    }

    /**
     * 清空内存缓存
     */
    public void clear() {
        memoryCache.clear();
        log.info("Resource cache cleared");
    }

    /**
     * 获取内存缓存项数
     */
    public int size() {
        return memoryCache.size();
    }

    /**
     * 获取所有缓存的路径
     */
    public Set<String> getCachedPaths() {
        return Set.copyOf(memoryCache.keySet());
    }

    /**
     * 设置最大内存条目数
     */
    public void setMaxMemoryEntries(int max) {
        this.maxMemoryEntries = max;
        if (memoryCache.size() > max) {
            // evictStale trims to half of the new limit.
            evictStale();
        }
    }

    /**
     * 获取内存限制
     */
    public int getMaxMemoryEntries() {
        return maxMemoryEntries;
    }

    /**
     * 启用/禁用缓存
     */
    public void setEnabled(boolean enabled) {
        // Disabling keeps the entries, so re-enabling makes them visible again.
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 获取缓存快照
     */
    public Map<String, CacheEntry> getSnapshot() {
        // Immutable map copy taken at this moment; the entries still share their byte arrays with
        // the cache.
        return Map.copyOf(memoryCache);
    }

    // ============ 内部方法 ============

    /**
     * 清理访问次数最少的缓存条目，保留限额的一半
     */
    private void evictStale() {
        // Integer division, e.g. limit 500 gives 250, and limit 1 gives 0 so all entries may go.
        int target = maxMemoryEntries / 2;
        if (memoryCache.size() <= target) return;

        // Every entry is eligible, in ascending access count; the order among equal counts follows
        // map iteration.
        var sorted = memoryCache.entrySet().stream()
                .sorted((a, b) -> Integer.compare(a.getValue().accessCount, b.getValue().accessCount))
                .limit(memoryCache.size() - target)
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());

        sorted.forEach(memoryCache::remove);
        log.info("Evicted {} stale cache entries", sorted.size());
    }
}
