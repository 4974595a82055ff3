package com.mivetix.core.instancemanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Storage allocator for client instances.
 * Tracks allocated, used, and free storage per instance and supports shrinking.
 */
public final class StorageAllocator {
    private static final Logger log = LoggerFactory.getLogger(StorageAllocator.class);
    private final ConcurrentHashMap<String, StorageAllocation> allocations = new ConcurrentHashMap<>();

    /**
     * Allocate storage for an instance.
     * @param id The instance ID.
     * @param sizeBytes The size to allocate in bytes.
     * @return The allocation record, or null if allocation fails.
     */
    public StorageAllocation allocate(String id, long sizeBytes) {
        if (id == null || sizeBytes <= 0) return null;
        StorageAllocation alloc = new StorageAllocation(id, sizeBytes, 0, sizeBytes);
        allocations.put(id, alloc);
        log.info("Allocated {} bytes for instance {}", sizeBytes, id);
        return alloc;
    }

    /**
     * Get the allocated size for an instance.
     * @param id The instance ID.
     * @return The allocated size in bytes.
     */
    public long getAllocatedSize(String id) {
        if (id == null) return -1;
        StorageAllocation alloc = allocations.get(id);
        return alloc != null ? alloc.allocated() : -1;
    }

    /**
     * Get the used size for an instance.
     * @param id The instance ID.
     * @return The used size in bytes.
     */
    public long getUsedSize(String id) {
        if (id == null) return -1;
        StorageAllocation alloc = allocations.get(id);
        return alloc != null ? alloc.used() : -1;
    }

    /**
     * Get the free space for an instance.
     * @param id The instance ID.
     * @return The free size in bytes.
     */
    public long getFreeSpace(String id) {
        if (id == null) return -1;
        StorageAllocation alloc = allocations.get(id);
        return alloc != null ? alloc.allocated() - alloc.used() : -1;
    }

    /**
     * Shrink an instance allocation.
     * @param id The instance ID.
     * @param targetSize The new target size in bytes.
     * @return true if shrink was successful, false otherwise.
     */
    public boolean shrink(String id, long targetSize) {
        if (id == null || targetSize < 0) return false;
        StorageAllocation alloc = allocations.get(id);
        if (alloc == null) return false;

        // Ensure we don't shrink below used space
        if (targetSize < alloc.used()) {
            log.warn("Cannot shrink instance {} to {}: used space is {}", id, targetSize, alloc.used());
            return false;
        }

        StorageAllocation newAlloc = new StorageAllocation(id, targetSize, alloc.used(), targetSize - alloc.used());
        allocations.put(id, newAlloc);
        log.info("Shrunk instance {} to {} bytes", id, targetSize);
        return true;
    }

    /** Release an instance's allocation, removing its entry. */
    public void release(String id) {
        if (id == null) return;
        if (allocations.remove(id) != null) {
            log.info("Released storage for instance {}", id);
        }
    }

    /**
     * Get a report on storage usage across all instances.
     * @return A storage report record.
     */
    public StorageReport getStorageReport() {
        long totalAllocated = 0;
        long totalUsed = 0;
        for (StorageAllocation alloc : allocations.values()) {
            totalAllocated += alloc.allocated();
            totalUsed += alloc.used();
        }
        return new StorageReport(totalAllocated, totalUsed, totalAllocated - totalUsed, allocations.size());
    }
}
