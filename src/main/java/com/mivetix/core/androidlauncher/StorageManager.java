/*
 * Simulates storage with counters: a fixed total, a running used total, and per-path allocations.
 * Free space is always total minus used. allocateSpace adds to both the path's entry and the used
 * total, and releaseSpace removes a path and subtracts its bytes. cleanupCache lowers used space
 * by a tenth without touching allocations.
 */
package com.mivetix.core.androidlauncher;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Manages storage allocation, cleanup, and space tracking on Android.
 */
public class StorageManager {

    private static final Logger log = LoggerFactory.getLogger(StorageManager.class);

    private final AtomicLong totalSpace = new AtomicLong(256L * 1024 * 1024 * 1024); // 256GB
    private final AtomicLong usedSpace = new AtomicLong(0);
    private final ConcurrentHashMap<String, Long> allocations = new ConcurrentHashMap<>();

    public long getTotalSpace() {
        return totalSpace.get();
    }

    public long getFreeSpace() {
        return totalSpace.get() - usedSpace.get();
    }

    public long getUsedSpace() {
        return usedSpace.get();
    }

    public boolean allocateSpace(String path, long bytes) {
        if (path == null || bytes <= 0) {
            return false;
        }
        // A request must fit entirely: with 100 bytes free, a 101-byte request fails and nothing
        // changes.
        if (getFreeSpace() < bytes) {
            log.warn("Insufficient space for allocation: {} bytes", bytes);
            return false;
        }
        // Repeated allocations to one path add up, so a later releaseSpace frees their sum.
        allocations.merge(path, bytes, Long::sum);
        usedSpace.addAndGet(bytes);
        log.info("Allocated {} bytes at {}", bytes, path);
        return true;
    }

    public void releaseSpace(String path) {
        if (path == null) {
            return;
        }
        Long freed = allocations.remove(path);
        if (freed != null) {
            // Clamped at zero because cleanupCache can lower used space below what the allocations
            // hold.
            usedSpace.updateAndGet(used -> Math.max(0, used - freed));
            log.info("Released {} bytes from {}", freed, path);
        }
    }

    public StorageInfo getStorageInfo() {
        return new StorageInfo(totalSpace.get(), getFreeSpace(), usedSpace.get());
    }

    public long cleanupCache() {
        // Integer division: 1,005 used bytes frees 100 and leaves 905, and below 10 used bytes
        // nothing is freed.
        long freed = usedSpace.get() / 10;
        long newUsed = Math.max(0, usedSpace.get() - freed);
        long actualFreed = usedSpace.get() - newUsed;
        usedSpace.set(newUsed);
        log.info("Cache cleaned: {} bytes freed", actualFreed);
        return actualFreed;
    }

    public long getCacheSize() {
        // Reported as a quarter of used space rather than tracked on its own; 1,000 used bytes
        // gives 250.
        return usedSpace.get() / 4;
    }
}
