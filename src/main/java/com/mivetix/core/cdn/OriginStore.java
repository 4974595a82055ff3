/*
 * Stores assets in memory by id and keeps a running total of stored bytes. Data arrays are cloned
 * on the way in and on the way out, so no caller holds a reference into the stored bytes.
 * Replacing or deleting an asset adjusts the total by that asset's previous size.
 */
package com.mivetix.core.cdn;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class OriginStore {

    private static final Logger log = LoggerFactory.getLogger(OriginStore.class);
    private final ConcurrentHashMap<String, StoredAsset> storage = new ConcurrentHashMap<>();
    private final AtomicLong totalSize = new AtomicLong();

    public boolean storeAsset(String assetId, byte[] data, String checksum) {
        // Blank ids and checksums are refused as well as nulls, but an empty data array is
        // accepted.
        if (assetId == null || assetId.isBlank() || data == null || checksum == null || checksum.isBlank()) {
            log.warn("Invalid arguments for storeAsset");
            return false;
        }
        StoredAsset asset = new StoredAsset(assetId, data.clone(), checksum, Instant.now().toEpochMilli());
        StoredAsset previous = storage.put(assetId, asset);
        // On replacement, the old size is subtracted before the new one is added; replacing 100
        // bytes with 40 moves the total by -100, then +40.
        if (previous != null) {
            totalSize.addAndGet(-previous.data().length);
        }
        totalSize.addAndGet(data.length);
        log.info("Stored asset {} ({} bytes)", assetId, data.length);
        return true;
    }

    public StoredAsset getAsset(String assetId) {
        if (assetId == null) return null;
        StoredAsset stored = storage.get(assetId);
        if (stored == null) {
            log.warn("Asset {} not found", assetId);
            return null;
        }
        // Returns a new record with cloned bytes, while an unknown id logs a warning and returns
        // null.
        return new StoredAsset(stored.assetId(), stored.data().clone(), stored.checksum(), stored.storedAt());
    }

    public boolean assetExists(String assetId) {
        if (assetId == null) return false;
        return storage.containsKey(assetId);
    }

    /**
     * The total shrinks only when an entry was actually removed.
     */
    public boolean deleteAsset(String assetId) {
        if (assetId == null) return false;
        StoredAsset removed = storage.remove(assetId);
        if (removed != null) {
            totalSize.addAndGet(-removed.data().length);
            log.info("Deleted asset {}", assetId);
            return true;
        }
        return false;
    }

    public long getTotalSize() {
        return totalSize.get();
    }

    public int assetCount() {
        return storage.size();
    }
}
