/*
 * Indexes files under added directories into descriptors keyed by their relative path, then serves
 * their bytes or text on request with an optional in-memory cache. addSearchPath triggers scan,
 * which walks the tree, infers a type from each file's extension, reads every file once for its
 * size and SHA-256 checksum, and records a descriptor. load and loadText later rebuild the full
 * path from the descriptor's source directory and relative path and delegate to AssetLoader. The
 * byte cache sits in front of load only and is bounded by entry count, not by bytes.
 */
package com.mivetix.core.asset;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * Central asset manager for loading, caching, and managing game assets.
 */
public class AssetManager {

    private static final Logger log = LoggerFactory.getLogger(AssetManager.class);

    /**
     * Keyed by forward-slash relative path; a file with the same relative path in a later scanned
     * directory replaces the earlier entry.
     */
    private final Map<String, AssetDescriptor> descriptors = new ConcurrentHashMap<>();
    /**
     * Holds only non-empty loads and has no eviction, so once full, further assets are read from
     * disk on every call.
     */
    private final Map<String, byte[]> cache = new ConcurrentHashMap<>();
    private final List<Path> searchPaths = new ArrayList<>();
    private final AssetLoader loader = new AssetLoader();
    private int maxCacheSize = 500;
    private boolean cachingEnabled = true;

    public void addSearchPath(Path path) {
        // Paths that are not directories are ignored without logging.
        if (Files.isDirectory(path)) {
            searchPaths.add(path);
            log.info("Added asset search path: {}", path);
            scan(path);
        }
    }

    /**
     * Scan a directory for assets
     */
    public void scan(Path directory) {
        if (!Files.isDirectory(directory)) return;

        // The depth limit of 10 means files more than ten levels below the directory are not
        // indexed.
        try (Stream<Path> stream = Files.walk(directory, 10)) {
            stream.filter(Files::isRegularFile)
                    .forEach(file -> {
                        // Backslashes are replaced so ids look the same on every OS, e.g.
                        // "textures\stone.png" becomes "textures/stone.png".
                        String relative = directory.relativize(file).toString().replace('\\', '/');
                        AssetType type = inferType(file);
                        // Every file is read fully here, so scanning a large tree costs a full
                        // read of each file.
                        byte[] checksum = loader.computeChecksum(file);
                        AssetDescriptor desc = new AssetDescriptor(
                                relative, type, relative, directory.toString(),
                                loader.fileSize(file), checksum
                        );
                        descriptors.put(relative, desc);
                    });
        } catch (IOException e) {
            log.error(e, "Failed to scan assets in: {}", directory);
        }
        // The count is the total of all descriptors so far, not just those found in this
        // directory.
        log.info("Scanned {} assets in: {}", descriptors.size(), directory);
    }

    /**
     * Get asset descriptor by ID
     */
    public Optional<AssetDescriptor> getDescriptor(String id) {
        return Optional.ofNullable(descriptors.get(id));
    }

    /**
     * Get all descriptors by type
     */
    public List<AssetDescriptor> getDescriptors(AssetType type) {
        return descriptors.values().stream()
                .filter(d -> d.type() == type)
                .toList();
    }

    /**
     * Get all descriptors
     */
    public List<AssetDescriptor> getAllDescriptors() {
        return List.copyOf(descriptors.values());
    }

    /**
     * Load asset data
     */
    public byte[] load(String id) {
        if (cachingEnabled && cache.containsKey(id)) {
            // The cached array itself is returned, so a caller that changes it changes what later
            // loads return.
            return cache.get(id);
        }

        AssetDescriptor desc = descriptors.get(id);
        // Unknown ids return an empty array, the same sentinel as a failed read.
        if (desc == null) return new byte[0];

        Path fullPath = Path.of(desc.source(), desc.path());
        byte[] data = loader.load(fullPath);

        // Empty results are not cached, so a failed read is retried on the next call.
        if (cachingEnabled && data.length > 0 && cache.size() < maxCacheSize) {
            cache.put(id, data);
        }
        return data;
    }

    /**
     * Load asset as text
     */
    public String loadText(String id) {
        AssetDescriptor desc = descriptors.get(id);
        if (desc == null) return "";
        Path fullPath = Path.of(desc.source(), desc.path());
        // Text loads bypass the byte cache entirely.
        return loader.loadText(fullPath);
    }

    /**
     * Invalidate cache for a specific asset
     */
    public void invalidateCache(String id) {
        cache.remove(id);
    }

    /**
     * Clear all cached assets
     */
    public void clearCache() {
        cache.clear();
    }

    /**
     * Set maximum cache size
     */
    public void setMaxCacheSize(int size) {
        // Lowering the limit does not evict entries already cached; zero stops any new caching.
        this.maxCacheSize = size;
    }

    /**
     * Enable/disable caching
     */
    public void setCachingEnabled(boolean enabled) {
        this.cachingEnabled = enabled;
        // Disabling also empties the cache, so stale data cannot reappear after caching is turned
        // back on.
        if (!enabled) clearCache();
    }

    /**
     * Get cache size
     */
    public int cachedCount() {
        return cache.size();
    }

    /**
     * Get total asset count
     */
    public int assetCount() {
        return descriptors.size();
    }

    private AssetType inferType(Path file) {
        // The name is lowercased, so "Stone.PNG" is a texture. Groups are tested in order and the
        // first suffix match wins; anything unmatched falls back to DATA.
        String name = file.getFileName().toString().toLowerCase();
        if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".bmp"))
            return AssetType.TEXTURE;
        if (name.endsWith(".obj") || name.endsWith(".glb") || name.endsWith(".gltf"))
            return AssetType.MODEL;
        if (name.endsWith(".ogg") || name.endsWith(".wav") || name.endsWith(".mp3"))
            return AssetType.SOUND;
        if (name.endsWith(".json") || name.endsWith(".yaml") || name.endsWith(".yml"))
            return AssetType.CONFIG;
        if (name.endsWith(".lang") || name.endsWith(".properties"))
            return AssetType.LANGUAGE;
        if (name.endsWith(".glsl") || name.endsWith(".vert") || name.endsWith(".frag"))
            return AssetType.SHADER;
        if (name.endsWith(".ttf") || name.endsWith(".otf"))
            return AssetType.FONT;
        if (name.endsWith(".js") || name.endsWith(".lua"))
            return AssetType.SCRIPT;
        return AssetType.DATA;
    }
}
