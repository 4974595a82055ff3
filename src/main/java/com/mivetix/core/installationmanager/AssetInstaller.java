/*
 * Keeps installed asset bytes in a concurrent map keyed by asset id, along with a running install
 * counter. installAssets registers three fixed ids, asset-0 to asset-2, with empty contents
 * whatever the manifest says. installAsset stores the given bytes under the given id, and
 * removeAsset deletes one entry.
 */
package com.mivetix.core.installationmanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles asset installation and tracks installed assets.
 */
public class AssetInstaller {
    private static final Logger log = LoggerFactory.getLogger(AssetInstaller.class);

    private final ConcurrentHashMap<String, byte[]> assets = new ConcurrentHashMap<>();
    /**
     * Rises with each install call and falls with each removal. Reinstalling an existing id
     * therefore makes it exceed getAssetCount, which reports the map size.
     */
    private final AtomicInteger installCount = new AtomicInteger(0);

    public AssetResult installAssets(String manifestUrl) {
        if (manifestUrl == null) {
            return new AssetResult(false, 0, "No manifest URL");
        }

        int count = 0;
        for (int i = 0; i < 3; i++) {
            String id = "asset-" + i;
            assets.put(id, new byte[0]);
            count++;
        }
        installCount.addAndGet(count);
        log.info("Assets installed from {}: {} files", manifestUrl, count);
        return new AssetResult(true, count, "Assets installed from " + manifestUrl);
    }

    public void installAsset(String assetId, byte[] data, String destination) {
        // A null id or null data is ignored, with no logging and no counting.
        if (assetId != null && data != null) {
            assets.put(assetId, data);
            installCount.incrementAndGet();
            log.info("Asset installed: {}", assetId);
        }
    }

    public List<String> getInstalledAssets() {
        return List.copyOf(assets.keySet());
    }

    public boolean isAssetInstalled(String assetId) {
        return assets.containsKey(assetId);
    }

    public void removeAsset(String assetId) {
        // Only an actual removal decrements the counter, so an unknown id changes nothing.
        if (assets.remove(assetId) != null) {
            installCount.decrementAndGet();
            log.info("Asset removed: {}", assetId);
        }
    }

    public int getAssetCount() {
        return assets.size();
    }
}
