/*
 * Keeps an in-memory catalogue of assets keyed by generated id, plus a list of asset ids for each
 * project. It answers lookups, type filters, text searches and modified-asset queries over them.
 * Only scanAssets fills both maps, so every query sees only what earlier scans stored.
 */
package com.mivetix.core.resourcepackstudio;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class AssetBrowser {

    private final Map<String, Asset> assets = new ConcurrentHashMap<>();
    /**
     * Maps a project id to the ids of the assets scanned for it, in scan order; each id resolves
     * through the assets map.
     */
    private final Map<String, List<String>> projectAssets = new ConcurrentHashMap<>();

    public record Asset(String id, String name, String type, String path, boolean modified) {}

    /**
     * Each call creates five texture entries with fresh random ids, e.g. project "p1" gets paths
     * "packs/p1/assets/0.png" through "packs/p1/assets/4.png", so scanning a project twice stores
     * ten entries.
     */
    public List<Asset> scanAssets(String projectId) {
        List<Asset> scanned = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            String id = UUID.randomUUID().toString();
            Asset asset = new Asset(id, "asset_" + i, "texture", "packs/" + projectId + "/assets/" + i + ".png", false);
            assets.put(id, asset);
            projectAssets.computeIfAbsent(projectId, k -> new ArrayList<>()).add(id);
            scanned.add(asset);
        }
        return List.copyOf(scanned);
    }

    public Asset getAsset(String assetId) {
        return assets.get(assetId);
    }

    public List<Asset> findByType(String type) {
        return assets.values().stream()
                .filter(a -> a.type().equals(type))
                .collect(Collectors.toList());
    }

    public List<Asset> search(String query) {
        // Matching is a case-insensitive substring test on name or path; a null query throws here.
        String q = query.toLowerCase();
        return assets.values().stream()
                .filter(a -> a.name().toLowerCase().contains(q) || a.path().toLowerCase().contains(q))
                .collect(Collectors.toList());
    }

    public List<Asset> modifiedAssets(String projectId) {
        List<String> ids = projectAssets.get(projectId);
        if (ids == null) return List.of();
        // Ids with no stored asset are dropped, and unknown projects give an empty list.
        return ids.stream().map(assets::get).filter(a -> a != null && a.modified()).collect(Collectors.toList());
    }

    public int totalAssets() { return assets.size(); }
}
