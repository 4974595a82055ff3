/*
 * Keeps marketplace assets in memory keyed by id, with a separate counter kept in step with
 * successful inserts and removals. Lookups, updates and filtered listings all read the one
 * concurrent map, so callers on several threads share a single catalog.
 */
package com.mivetix.core.marketplaceservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AssetCatalog {

    private static final Logger log = LoggerFactory.getLogger(AssetCatalog.class);

    private final ConcurrentMap<String, MarketplaceAsset> assets = new ConcurrentHashMap<>();
    /**
     * Moves only when putIfAbsent or remove actually changes the map, so count() matches the
     * number of stored assets.
     */
    private final AtomicInteger counter = new AtomicInteger();

    public boolean addAsset(MarketplaceAsset asset) {
        if (asset == null || asset.id() == null) {
            return false;
        }
        // putIfAbsent turns a duplicate id into a no-op that returns false and leaves the first
        // asset in place.
        if (assets.putIfAbsent(asset.id(), asset) == null) {
            counter.incrementAndGet();
            log.info("Asset added: {}", asset.id());
            return true;
        }
        return false;
    }

    public MarketplaceAsset getAsset(String assetId) {
        if (assetId == null) {
            return null;
        }
        return assets.get(assetId);
    }

    public boolean updateAsset(String assetId, MarketplaceAsset asset) {
        if (assetId == null || asset == null) {
            return false;
        }
        // Update never creates an entry: an unknown id returns false and stores nothing.
        if (!assets.containsKey(assetId)) {
            return false;
        }
        assets.put(assetId, asset);
        log.info("Asset updated: {}", assetId);
        return true;
    }

    public boolean removeAsset(String assetId) {
        if (assetId == null) {
            return false;
        }
        MarketplaceAsset removed = assets.remove(assetId);
        if (removed != null) {
            counter.decrementAndGet();
            log.info("Asset removed: {}", assetId);
            return true;
        }
        return false;
    }

    /**
     * Matches without regard to case on name or description, e.g. query "Tree" finds an asset
     * named "Oak tree pack". A blank query returns an empty list rather than every asset.
     */
    public List<MarketplaceAsset> search(String query) {
        if (query == null || query.isBlank()) {
            return List.of();
        }
        String lower = query.toLowerCase();
        return assets.values().stream()
                .filter(a -> a.name().toLowerCase().contains(lower)
                        || a.description().toLowerCase().contains(lower))
                .toList();
    }

    public List<MarketplaceAsset> getByCategory(String category) {
        if (category == null) {
            return List.of();
        }
        // Category must match exactly, case included, and the result is an unmodifiable list.
        return assets.values().stream()
                .filter(a -> category.equals(a.category()))
                .toList();
    }

    public List<MarketplaceAsset> getByCreator(String creatorId) {
        if (creatorId == null) {
            return List.of();
        }
        return assets.values().stream()
                .filter(a -> creatorId.equals(a.creatorId()))
                .toList();
    }

    public int count() {
        return counter.get();
    }
}
