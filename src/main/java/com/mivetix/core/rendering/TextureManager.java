/*
 * Caches textures by name and keeps a running byte total of the cached data, and also reports each
 * load to the shared RenderDiagnostics. Loads, replacements and unloads adjust the total so that
 * it tracks the sizes held in the map. clearUnused empties the cache and resets the total.
 */
package com.mivetix.core.rendering;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Manages texture lifecycle: loading, caching, and memory tracking.
 */
public class TextureManager {
    private static final Logger log = LoggerFactory.getLogger(TextureManager.class);

    private final Map<String, Texture> textures = new ConcurrentHashMap<>();
    /**
     * Bytes currently cached; unlike the diagnostics figure, which only grows, this one goes down
     * on unload.
     */
    private final AtomicLong totalMemoryBytes = new AtomicLong();
    private final RenderDiagnostics diagnostics;

    /** Creates a texture manager that counts its loads in the given diagnostics. */
    public TextureManager(RenderDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    public Texture loadTexture(String name, byte[] data) {
        // A null data array is stored with size 0.
        long size = data != null ? data.length : 0;
        var texture = new Texture(name, data, size, Instant.now().toEpochMilli());
        var old = textures.put(name, texture);
        // Replacing a texture subtracts the old size first, e.g. replacing 100 bytes with 60
        // changes the total by -40.
        if (old != null) {
            totalMemoryBytes.addAndGet(-old.sizeBytes());
        }
        totalMemoryBytes.addAndGet(size);
        // Diagnostics sees every load, including replacements, so its byte total can exceed
        // getTextureMemoryBytes.
        diagnostics.recordTextureLoad(size);
        log.info("Loaded texture '{}' ({} bytes)", name, size);
        return texture;
    }

    public Texture getTexture(String name) {
        return textures.get(name);
    }

    public void unloadTexture(String name) {
        var removed = textures.remove(name);
        if (removed != null) {
            // Only a texture actually removed lowers the total, so unloading an unknown name
            // leaves the total unchanged.
            totalMemoryBytes.addAndGet(-removed.sizeBytes());
            log.info("Unloaded texture '{}'", name);
        } else {
            log.warn("Attempted to unload unknown texture '{}'", name);
        }
    }

    public List<Texture> getActiveTextures() {
        return List.copyOf(textures.values());
    }

    public long getTextureMemoryBytes() {
        return totalMemoryBytes.get();
    }

    public void clearUnused() {
        int count = textures.size();
        // Removes every cached texture and sets the total to zero; the diagnostics counters keep
        // their values.
        textures.clear();
        totalMemoryBytes.set(0);
        log.info("Cleared {} unused textures", count);
    }
}
