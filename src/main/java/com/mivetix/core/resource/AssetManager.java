/*
 * Runs the load pipeline for an asset id: cache lookup, registry lookup, fetch through
 * AssetLoader, rule validation, an optional SHA-256 check, then caching. Each failing stage
 * records a load failure in both diagnostics and metrics and returns empty. reload and
 * refreshNamespace evict the cache entry and then run the same pipeline, and do nothing while hot
 * reload is off. shutdown empties the cache and the registry, so later loads find no descriptor
 * until assets are registered again.
 */
package com.mivetix.core.resource;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Resource/asset subsystem entry point. Coordinates asset loading, caching,
 * validation, and hot-reload.
 */
public class AssetManager {

    private static final Logger log = LoggerFactory.getLogger(AssetManager.class);

    private final AssetRegistry registry;
    private final AssetLoader loader;
    private final AssetValidator validator;
    private final ResourceCache cache;
    private final AssetDiagnostics diagnostics;
    private final AssetMetrics metrics;
    private final Map<String, Set<String>> tags = new ConcurrentHashMap<>();
    /**
     * Volatile so a toggle made on one thread is seen by reload calls on other threads.
     */
    private volatile boolean hotReloadEnabled = true;

    public AssetManager(AssetRegistry registry, AssetLoader loader,
                        AssetValidator validator, ResourceCache cache,
                        AssetDiagnostics diagnostics, AssetMetrics metrics) {
        this.registry = registry;
        this.loader = loader;
        this.validator = validator;
        this.cache = cache;
        this.diagnostics = diagnostics;
        this.metrics = metrics;
    }

    public Optional<byte[]> load(String assetId) {
        metrics.recordLoadRequest(assetId);

        // A hit returns the cached bytes without consulting the registry, so an asset keeps
        // loading from cache after it is unregistered, until its entry is removed.
        ResourceCache.CacheEntry cached = cache.get(assetId);
        if (cached != null) {
            diagnostics.recordCacheHit(assetId);
            metrics.recordCacheHit(assetId);
            return Optional.of(cached.data());
        }
        diagnostics.recordCacheMiss(assetId);

        Optional<AssetDescriptor> desc = registry.get(assetId);
        if (desc.isEmpty()) {
            diagnostics.recordMissingAsset(assetId);
            diagnostics.recordLoadFailure(assetId);
            metrics.recordLoadFailure(assetId);
            return Optional.empty();
        }

        // An empty result here covers missing files, unmatched schemes and non-200 responses
        // alike, and each is recorded as corruption.
        Optional<byte[]> data = loader.load(desc.get());
        if (data.isEmpty()) {
            diagnostics.recordCorruption(assetId);
            diagnostics.recordLoadFailure(assetId);
            metrics.recordLoadFailure(assetId);
            return Optional.empty();
        }

        // Failing rules are logged by the validator by rule name; this branch records the failure
        // counts only.
        if (!validator.validate(assetId, data.get())) {
            diagnostics.recordCorruption(assetId);
            diagnostics.recordLoadFailure(assetId);
            metrics.recordLoadFailure(assetId);
            return Optional.empty();
        }

        // Runs after the rule pass and only while enforcement is on; a descriptor with an empty
        // checksum passes verifyChecksum.
        if (validator.isEnforceChecksum()
                && !validator.verifyChecksum(data.get(), desc.get().checksum())) {
            log.warn("Checksum mismatch for asset: {}", assetId);
            diagnostics.recordCorruption(assetId);
            diagnostics.recordLoadFailure(assetId);
            metrics.recordLoadFailure(assetId);
            return Optional.empty();
        }

        // Only bytes that passed every check reach the cache, stored together with the
        // descriptor's checksum.
        cache.put(assetId, data.get(), desc.get().checksum());
        diagnostics.recordLoadSuccess(assetId);
        diagnostics.recordBytesLoaded(data.get().length);
        metrics.recordLoadSuccess(assetId);

        return data;
    }

    public void register(String namespace, AssetDescriptor descriptor) {
        registry.register(namespace, descriptor);
        metrics.recordRegistration(namespace);
    }

    public void unload(String assetId) {
        cache.remove(assetId);
        diagnostics.recordUnload(assetId);
        metrics.recordUnload(assetId);
    }

    /**
     * Evicting first stops load from returning the stale cached copy; the reload is recorded
     * regardless of whether the fresh load succeeded.
     */
    public void reload(String assetId) {
        if (!hotReloadEnabled) return;
        cache.remove(assetId);
        load(assetId);
        diagnostics.recordReload(assetId);
    }

    public void setHotReloadEnabled(boolean enabled) {
        this.hotReloadEnabled = enabled;
    }

    public boolean isHotReloadEnabled() {
        return hotReloadEnabled;
    }

    /**
     * Each asset indexed under the namespace reloads in turn; an unknown namespace reloads
     * nothing.
     */
    public void refreshNamespace(String namespace) {
        List<AssetDescriptor> descriptors = registry.getByNamespace(namespace);
        for (AssetDescriptor desc : descriptors) {
            reload(desc.id());
        }
    }

    public int cacheSize() {
        return cache.size();
    }

    public int registrySize() {
        return registry.size();
    }

    public AssetDiagnostics diagnostics() {
        return diagnostics;
    }

    public AssetMetrics metrics() {
        return metrics;
    }

    public AssetRegistry registry() {
        return registry;
    }

    public void clearCache() {
        cache.clear();
    }

    /**
     * The shutdown snapshot is recorded after the cache and the registry have both been emptied.
     */
    public void shutdown() {
        clearCache();
        registry.clear();
        diagnostics.recordSnapshot("shutdown");
        log.info("AssetManager shut down");
    }
}
