/*
 * Keeps byte arrays in a concurrent map keyed by string, each wrapped in an immutable entry that
 * holds an expiry time, a pinned flag and an access count. put evicts unpinned entries with the
 * lowest counts once the entry limit is reached, and get removes an expired unpinned entry on read
 * or else stores a copy with a higher count. A daemon thread started by the constructor runs
 * cleanup every minute, first removing expired entries and then trimming by total data size, until
 * shutdown stops it. Limits and the enabled flag are volatile fields, and the limit setters apply
 * the new limit at once.
 */
package com.mivetix.core.resource;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 智能缓存系统 —— 内存缓存，自动淘汰访问次数最少的条目。
 * 可配置内存上限、条目上限、过期时间。
 */
public class CacheManager {

    private static final Logger log =
            LoggerFactory.getLogger(CacheManager.class);

    /**
     * 缓存条目
     */
    public record CacheEntry(
            byte[] data,
            Instant cachedAt,
            Instant expiresAt,
            boolean pinned,
            int accessCount
    ) {
        /**
         * Records are immutable, so counting an access means building a new entry with accessCount
         * + 1, and the caller must store that copy back in the map.
         */
        public CacheEntry withAccess() {
            return new CacheEntry(data, cachedAt, expiresAt, pinned, accessCount + 1);
        }
    }

    private final Map<String, CacheEntry> memoryCache = new ConcurrentHashMap<>();
    /**
     * One daemon thread, so a running cleanup schedule does not by itself keep the JVM alive.
     */
    private final ScheduledExecutorService cleanupScheduler =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "cache-cleanup");
                t.setDaemon(true);
                return t;
            });

    /**
     * Compared against estimatedMemoryBytes, which counts only the lengths of the data arrays and
     * not any object overhead.
     */
    private volatile long maxMemoryBytes = 100L * 1024 * 1024; // 100MB
    private volatile long maxEntries = 1000;
    private volatile long defaultTtlMs = TimeUnit.MINUTES.toMillis(30);
    private volatile boolean enabled = true;

    public CacheManager() {
        // First run comes one minute after construction and then every minute, so each instance
        // has a live scheduled task until shutdown is called.
        cleanupScheduler.scheduleAtFixedRate(this::cleanup, 1, 1, TimeUnit.MINUTES);
    }

    /**
     * 将数据缓存到内存
     */
    public void put(String key, byte[] data) {
        put(key, data, defaultTtlMs, false);
    }

    public void put(String key, byte[] data, long ttlMs, boolean pinned) {
        // While disabled, writes are dropped without any error.
        if (!enabled) return;

        // 检查条目数限制
        if (memoryCache.size() >= maxEntries) {
            // Trimming happens before the insert: with maxEntries 1000 and 1000 unpinned entries,
            // evictLru cuts to 500 and the new entry makes 501.
            evictLru();
        }

        Instant now = Instant.now();
        // Replaces any existing entry under the key, so its pin flag and count become the values
        // given here; the count starts at 0.
        memoryCache.put(key, new CacheEntry(data, now, now.plusMillis(ttlMs), pinned, 0));
    }

    /**
     * 从缓存获取数据
     */
    public CacheEntry get(String key) {
        // A disabled cache reports every key as absent.
        if (!enabled) return null;
        CacheEntry entry = memoryCache.get(key);
        if (entry == null) return null;

        // 检查过期
        if (!entry.pinned && entry.expiresAt != null && Instant.now().isAfter(entry.expiresAt)) {
            // Expiry is checked lazily here as well as by the cleanup thread, so a stale entry is
            // never returned even between cleanup runs.
            memoryCache.remove(key);
            log.debug("Cache entry expired: {}", key);
            return null;
        }

        // 统计访问
        memoryCache.put(key, entry.withAccess());
        // Returns the entry as it was read, so its accessCount does not include this access; only
        // the stored copy does.
        return entry;
    }

    /**
     * 判断是否存在且未过期
     */
    public boolean has(String key) {
        // Goes through get, so checking a key counts as an access and can remove an expired entry.
        return get(key) != null;
    }

    /**
     * 从缓存中删除
     */
    public void remove(String key) {
        memoryCache.remove(key);
    }

    /**
     * 将条目牢牢锁定在内存中（永不过期、永不淘汰）
     */
    public void pin(String key) {
        // Absent keys are ignored; expiresAt is kept, so after unpin the original deadline applies
        // again and may already be past.
        memoryCache.computeIfPresent(key,
                (k, entry) -> new CacheEntry(entry.data, entry.cachedAt,
                        entry.expiresAt, true, entry.accessCount));
    }

    /**
     * 取消锁定条目
     */
    public void unpin(String key) {
        // Clears only the flag; data, times and count are carried over unchanged.
        memoryCache.computeIfPresent(key,
                (k, entry) -> new CacheEntry(entry.data, entry.cachedAt,
                        entry.expiresAt, false, entry.accessCount));
    }

    /**
     * 清除所有缓存
     */
    public void clear() {
        memoryCache.clear();
        log.info("Cache cleared");
    }

    /**
     * 获取内存缓存的大小（条目数）
     */
    public int size() {
        return memoryCache.size();
    }

    /**
     * 获取估计的内存占用（字节）
     */
    public long estimatedMemoryBytes() {
        // Scans every entry on each call; entries with null data count as zero bytes.
        return memoryCache.values().stream()
                .mapToLong(e -> e.data != null ? e.data.length : 0)
                .sum();
    }

    /**
     * 配置最大内存限制（字节）
     */
    public void setMaxMemoryBytes(long bytes) {
        this.maxMemoryBytes = bytes;
        // Lowering the limit evicts right away instead of waiting for the next cleanup.
        enforceMemoryLimit();
    }

    /**
     * 配置最大条目数
     */
    public void setMaxEntries(long max) {
        this.maxEntries = max;
        // Only a count strictly above the new max triggers trimming, and evictLru then trims to
        // half of it.
        if (memoryCache.size() > max) {
            evictLru();
        }
    }

    /**
     * 设置默认 TTL（毫秒）
     */
    public void setDefaultTtlMs(long ttlMs) {
        this.defaultTtlMs = ttlMs;
    }

    /**
     * 启用/禁用缓存系统
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            // Disabling also empties the cache, so re-enabling starts with no entries.
            clear();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 获取所有已缓存的条目 key
     */
    public Set<String> getCachedKeys() {
        // Immutable copy of the keys at this moment.
        return Set.copyOf(memoryCache.keySet());
    }

    /**
     * 停止缓存管理器，关闭清理调度器
     */
    public void shutdown() {
        cleanupScheduler.shutdown();
        try {
            // Gives a cleanup already in progress up to 5 seconds to finish before interrupting
            // it.
            if (!cleanupScheduler.awaitTermination(5, TimeUnit.SECONDS)) {
                cleanupScheduler.shutdownNow();
            }
        } catch (InterruptedException e) {
            cleanupScheduler.shutdownNow();
            // Restores the interrupt flag so callers can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    // ============ 内部方法 ============

    private void cleanup() {
        if (!enabled) return;

        Instant now = Instant.now();
        // Expired keys are gathered into a list first and removed afterwards; pinned entries and
        // entries with no expiry are never chosen.
        List<String> expired = memoryCache.entrySet().stream()
                .filter(e -> !e.getValue().pinned)
                .filter(e -> e.getValue().expiresAt != null && now.isAfter(e.getValue().expiresAt))
                .map(Map.Entry::getKey)
                .toList();

        expired.forEach(memoryCache::remove);
        if (!expired.isEmpty()) {
            log.debug("Cleaned up {} expired cache entries", expired.size());
        }

        // Size trimming runs after expiry removal, so expired entries go before live ones are
        // evicted.
        enforceMemoryLimit();
    }

    private void evictLru() {
        // 驱逐访问次数最少的未锁定条目，使条目数降到上限的一半
        int target = (int) (maxEntries / 2);
        if (memoryCache.size() <= target) return;

        // Pinned entries are skipped, so when many are pinned fewer than size − target entries can
        // be removed and the count stays above target; entries with equal counts are taken in map
        // order.
        List<String> evictable = memoryCache.entrySet().stream()
                .filter(e -> !e.getValue().pinned)
                .sorted(Comparator.comparingInt(e -> e.getValue().accessCount))
                .limit(memoryCache.size() - target)
                .map(Map.Entry::getKey)
                .toList();

        evictable.forEach(memoryCache::remove);
    }

    private void enforceMemoryLimit() {
        long current = estimatedMemoryBytes();
        // Nothing happens while the total data length is at or below the limit.
        if (current <= maxMemoryBytes) return;

        // Unpinned entries in ascending access count, least used first.
        List<Map.Entry<String, CacheEntry>> evictable = memoryCache.entrySet().stream()
                .filter(e -> !e.getValue().pinned)
                .sorted(Comparator.comparingInt(e -> e.getValue().accessCount))
                .toList();

        for (var entry : evictable) {
            // Total is recomputed before each removal, so it stops once it fits: limit 100,
            // entries of 60 bytes (count 0) and 50 bytes (count 3) give 110, removing the 60-byte
            // one leaves 50 and the loop ends.
            if (estimatedMemoryBytes() <= maxMemoryBytes) break;
            memoryCache.remove(entry.getKey());
        }
    }
}
