/*
 * Looks up resources by path in three tiers: an in-memory byte-array map, the registered sources
 * in the order they were added, then files under a cache directory. Anything found in a source or
 * the directory is read fully into memory and served from there as a new ByteArrayInputStream, so
 * later calls for that path skip the sources until invalidateCache clears the map. getBytes and
 * getString build on get and throw when nothing is found.
 */
package com.mivetix.core.resource;

import com.mivetix.api.resource.ResourceManager;
import com.mivetix.api.resource.ResourceSource;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 资源管理器实现
 */
public class ResourceManagerImpl implements ResourceManager {

    private static final Logger log =
            LoggerFactory.getLogger(ResourceManagerImpl.class);

    private final Path cacheDir;
    /**
     * Insertion order sets source priority; adding again under an existing name replaces the
     * source but keeps its original position.
     */
    private final Map<String, ResourceSource> sources = new LinkedHashMap<>();
    private final Map<String, byte[]> cache = new ConcurrentHashMap<>();

    public ResourceManagerImpl(Path cacheDir) {
        this.cacheDir = cacheDir;
        try {
            // Failure is only logged and the constructor still completes.
            Files.createDirectories(cacheDir);
        } catch (IOException e) {
            log.error("Failed to create cache directory: {}", cacheDir);
        }
    }

    public Optional<InputStream> get(String path) {
        byte[] cached = cache.get(path);
        if (cached != null) {
            // Each call gets its own stream over the shared array.
            return Optional.of(new ByteArrayInputStream(cached));
        }

        for (ResourceSource source : sources.values()) {
            // The first source whose exists returns true decides the result; later sources are not
            // asked.
            if (source.exists(path)) {
                Optional<InputStream> is = source.get(path);
                is.ifPresent(stream -> {
                    try {
                        byte[] data = stream.readAllBytes();
                        cache.put(path, data);
                    } catch (IOException e) {
                        log.error("Failed to cache resource: {}", path);
                    }
                });
                // 源流已被读完，改为返回缓存下来的数据
                byte[] loaded = cache.get(path);
                if (loaded != null) {
                    return Optional.of(new ByteArrayInputStream(loaded));
                }
                // Reached only when reading the stream failed and nothing was stored.
                return is;
            }
        }

        // Cache-directory files are only read here, as the last tier, and are then kept in memory.
        Path cachedFile = resolveInCacheDir(path);
        if (cachedFile != null && Files.exists(cachedFile)) {
            try {
                byte[] data = Files.readAllBytes(cachedFile);
                cache.put(path, data);
                return Optional.of(new ByteArrayInputStream(data));
            } catch (IOException e) {
                log.error("Failed to read cached resource: {}", path);
            }
        }

        return Optional.empty();
    }

    public byte[] getBytes(String path) {
        return get(path).map(is -> {
            // try-with-resources closes the stream; a read error becomes UncheckedIOException and
            // a missing path a RuntimeException naming it.
            try (is) {
                return is.readAllBytes();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }).orElseThrow(() -> new RuntimeException("Resource not found: " + path));
    }

    public String getString(String path) {
        // Bytes are decoded as UTF-8.
        return new String(getBytes(path), StandardCharsets.UTF_8);
    }

    public Path cacheDir() {
        return cacheDir;
    }

    public void addSource(String name, ResourceSource source) {
        // A second source under the same name replaces the first.
        sources.put(name, source);
        log.info("Added resource source: {}", name);
    }

    public void removeSource(String name) {
        sources.remove(name);
    }

    public void invalidateCache() {
        cache.clear();
        log.info("Resource cache invalidated");
    }

    private Path resolveInCacheDir(String path) {
        Path base = cacheDir.toAbsolutePath().normalize();
        // Same containment rule as the file source: a path escaping the cache directory after
        // normalization yields null.
        Path file = base.resolve(path).normalize();
        return file.startsWith(base) ? file : null;
    }
}
