/*
 * Maps asset ids to descriptors and keeps two secondary indexes, from the namespace given at
 * registration and from descriptor type, to sets of ids. register writes the descriptor and then
 * both indexes. unregister removes the descriptor and then scrubs the id from every index set.
 * Index lookups map ids back through the main map and drop ids whose descriptor is gone, so a
 * reader racing with unregister gets fewer results rather than nulls.
 */
package com.mivetix.core.resource;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Central registry of all known assets with namespace-based organization.
 */
public class AssetRegistry {

    private static final Logger log = LoggerFactory.getLogger(AssetRegistry.class);

    private final Map<String, AssetDescriptor> assets = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> namespaceIndex = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> typeIndex = new ConcurrentHashMap<>();

    public void register(String namespace, AssetDescriptor descriptor) {
        // The first registration of an id wins; a later one with the same id is logged and
        // ignored, even if its namespace or type differs.
        if (assets.containsKey(descriptor.id())) {
            log.warn("Duplicate asset registration: {}", descriptor.id());
            return;
        }
        assets.put(descriptor.id(), descriptor);
        // Concurrent key sets let ids be added while another thread streams over the same set.
        namespaceIndex.computeIfAbsent(namespace, k -> ConcurrentHashMap.newKeySet())
            .add(descriptor.id());
        typeIndex.computeIfAbsent(descriptor.type(), k -> ConcurrentHashMap.newKeySet())
            .add(descriptor.id());
    }

    public boolean unregister(String assetId) {
        AssetDescriptor desc = assets.remove(assetId);
        if (desc == null) return false;
        // The namespace given to register is not stored with the descriptor, so every set is
        // scanned; sets left empty stay as keys, and namespaces() and types() still list them.
        namespaceIndex.values().forEach(s -> s.remove(assetId));
        typeIndex.values().forEach(s -> s.remove(assetId));
        return true;
    }

    public Optional<AssetDescriptor> get(String assetId) {
        return Optional.ofNullable(assets.get(assetId));
    }

    public List<AssetDescriptor> getByNamespace(String namespace) {
        Set<String> ids = namespaceIndex.getOrDefault(namespace, Set.of());
        return ids.stream().map(assets::get).filter(Objects::nonNull).toList();
    }

    public List<AssetDescriptor> getByType(String type) {
        Set<String> ids = typeIndex.getOrDefault(type, Set.of());
        return ids.stream().map(assets::get).filter(Objects::nonNull).toList();
    }

    public boolean contains(String assetId) {
        return assets.containsKey(assetId);
    }

    public int size() {
        return assets.size();
    }

    public void clear() {
        assets.clear();
        namespaceIndex.clear();
        typeIndex.clear();
    }

    /**
     * Copies the keys so callers hold a fixed set unaffected by later registrations.
     */
    public Set<String> namespaces() {
        return Set.copyOf(namespaceIndex.keySet());
    }

    public Set<String> types() {
        return Set.copyOf(typeIndex.keySet());
    }

    public List<AssetDescriptor> all() {
        return List.copyOf(assets.values());
    }
}
