/*
 * An in-memory catalog seeded by the constructor with three assets and four categories. Reads
 * return snapshots or filtered copies. Search matches asset names case-insensitively, and a
 * download request only checks that the ids are present and the asset exists.
 */
package com.mivetix.core.webdashboard;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class MarketplaceLibrary {
    private static final Logger log = LoggerFactory.getLogger(MarketplaceLibrary.class);

    /**
     * Keyed by asset id; only the constructor adds entries.
     */
    private final ConcurrentHashMap<String, AssetEntry> assets = new ConcurrentHashMap<>();
    /**
     * Copy-on-write list; each read copies it again before returning.
     */
    private final CopyOnWriteArrayList<String> categories = new CopyOnWriteArrayList<>();

    public MarketplaceLibrary() {
        assets.put("asset_1", new AssetEntry("asset_1", "Epic Sword", "model", "HeroStudio", "1.0"));
        assets.put("asset_2", new AssetEntry("asset_2", "Dragon Skin", "skin", "Artisan", "2.1"));
        assets.put("asset_3", new AssetEntry("asset_3", "Medieval Pack", "resource", "BuildTeam", "1.5"));
        categories.add("models");
        categories.add("skins");
        categories.add("resource_packs");
        categories.add("worlds");
    }

    public List<AssetEntry> getLibrary(String userId) {
        // userId is ignored, so every caller gets the whole catalog as a read-only snapshot in map
        // iteration order.
        return Collections.unmodifiableList(new ArrayList<>(assets.values()));
    }

    /**
     * A null id throws NullPointerException from ConcurrentHashMap.
     */
    public AssetEntry getAsset(String assetId) {
        return assets.get(assetId);
    }

    public List<AssetEntry> searchAssets(String query) {
        // A blank query returns an empty list, not the whole catalog.
        if (query == null || query.isBlank()) {
            return List.of();
        }
        // Both sides are lowercased with the default locale, so "SWORD" matches "Epic Sword".
        return assets.values().stream()
                .filter(a -> a.name().toLowerCase().contains(query.toLowerCase()))
                .collect(Collectors.toList());
    }

    /**
     * True only when both ids are non-null and the asset exists. deviceId is not looked up
     * anywhere.
     */
    public boolean requestDownload(String assetId, String deviceId) {
        if (assetId == null || deviceId == null) {
            return false;
        }
        if (!assets.containsKey(assetId)) {
            return false;
        }
        log.info("Download requested: {} to {}", assetId, deviceId);
        return true;
    }

    public List<String> getCategories() {
        // The copy is wrapped read-only, so callers cannot change the internal list.
        return Collections.unmodifiableList(new ArrayList<>(categories));
    }
}
