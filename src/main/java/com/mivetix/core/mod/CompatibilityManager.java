/*
 * Keeps per-mod compatibility data in three concurrent maps and answers lookups from them.
 * registerMod fills the loader map. addCompatibilityOverride writes both the override table and
 * the compatible-version list, so later calls to checkCompatibility and getCompatibleMods see the
 * change. checkCompatibility consults the overrides first and falls back to the list.
 * getCompatibleMods matches only mods that have both a loader entry and a list entry.
 */
package com.mivetix.core.mod;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CompatibilityManager {
    private static final Logger log = LoggerFactory.getLogger(CompatibilityManager.class);
    private final ConcurrentMap<String, String> loaders = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, Map<String, Boolean>> overrides = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, List<String>> compatibleWith = new ConcurrentHashMap<>();

    public CompatibilityCheck checkCompatibility(String modId, String mcVersion) {
        // A mod with no overrides gets an empty map, so the lookup falls through to the version
        // list.
        Map<String, Boolean> modOverrides = overrides.getOrDefault(modId, Map.of());
        if (modOverrides.containsKey(mcVersion)) {
            // The loader reads "unknown" when registerMod was never called for this id.
            return new CompatibilityCheck(modId, mcVersion, modOverrides.get(mcVersion), loaders.getOrDefault(modId, "unknown"));
        }
        boolean compatible = compatibleWith.getOrDefault(modId, List.of()).contains(mcVersion);
        return new CompatibilityCheck(modId, mcVersion, compatible, loaders.getOrDefault(modId, "unknown"));
    }

    public List<String> checkLoaders(String modId) {
        String loader = loaders.get(modId);
        return loader == null ? List.of() : List.of(loader);
    }

    /**
     * A mod that has list entries but was never given a loader through registerMod never matches.
     * The loader argument is compared with equals, so passing null throws as soon as any entry
     * exists.
     */
    public List<String> getCompatibleMods(String loader, String mcVersion) {
        return compatibleWith.entrySet().stream()
            .filter(e -> loader.equals(loaders.get(e.getKey())) && e.getValue().contains(mcVersion))
            .map(Map.Entry::getKey)
            .toList();
    }

    public void addCompatibilityOverride(String modId, String mcVersion, boolean compatible) {
        overrides.compute(modId, (k, v) -> {
            // The existing map is copied rather than mutated, so compute replaces the stored value
            // wholesale.
            ConcurrentHashMap<String, Boolean> map = (v == null) ? new ConcurrentHashMap<>() : new ConcurrentHashMap<>(v);
            map.put(mcVersion, compatible);
            return map;
        });
        compatibleWith.compute(modId, (k, v) -> {
            // With no list yet, a false override stores nothing, because returning null from
            // compute leaves the key absent.
            if (v == null) return compatible ? List.of(mcVersion) : null;
            // Removing the version can leave an empty list, and the key then stays present.
            if (!compatible) return v.stream().filter(x -> !x.equals(mcVersion)).toList();
            // The version is added only if it is missing, which keeps the list free of duplicates.
            // For example, with ["a"] and an override for "b", the result is an immutable ["a",
            // "b"].
            if (!v.contains(mcVersion)) {
                var newList = new ArrayList<>(v);
                newList.add(mcVersion);
                return List.copyOf(newList);
            }
            return v;
        });
        log.info("Compatibility override for {} on {}: {}", modId, mcVersion, compatible);
    }

    /**
     * A later call replaces any loader stored earlier for the same id.
     */
    public void registerMod(String modId, String loader) {
        loaders.put(modId, loader);
    }
}
