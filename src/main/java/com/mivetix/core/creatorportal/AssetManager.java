/*
 * Holds asset metadata in an in-memory concurrent map keyed by a random UUID string. Each upload
 * builds an immutable AssetRecord stamped with the current time in milliseconds, and lookup,
 * delete and per-project listing all read that same map; no file content is kept, only the name,
 * content type and size passed in.
 */
package com.mivetix.core.creatorportal;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class AssetManager {
    private static final Logger log = LoggerFactory.getLogger(AssetManager.class);
    private final Map<String, AssetRecord> assets = new ConcurrentHashMap<>();

    public AssetRecord uploadAsset(String projectId, String fileName, String contentType, long sizeBytes) {
        String id = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        AssetRecord record = new AssetRecord(id, projectId, fileName, contentType, sizeBytes, now);
        assets.put(id, record);
        log.info("Asset uploaded: {} ({}) for project {}", fileName, contentType, projectId);
        return record;
    }

    public AssetRecord getAsset(String assetId) {
        return assets.get(assetId);
    }

    /**
     * Returns false when the id is absent, so a second delete of the same asset neither logs nor
     * reports success.
     */
    public boolean deleteAsset(String assetId) {
        AssetRecord removed = assets.remove(assetId);
        if (removed != null) {
            log.info("Asset deleted: {}", assetId);
            return true;
        }
        return false;
    }

    /**
     * Scans every stored asset; an unknown projectId gives an empty list rather than null.
     */
    public List<AssetRecord> getProjectAssets(String projectId) {
        return assets.values().stream()
                .filter(a -> a.projectId().equals(projectId))
                .collect(Collectors.toList());
    }
}
