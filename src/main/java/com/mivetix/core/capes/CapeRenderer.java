/*
 * Keeps per-cape render state without drawing anything: the last frame passed to render, a
 * visibility flag, and one quality setting shared by all capes. render stores the frame for any
 * non-null ID and returns true.
 */
package com.mivetix.core.capes;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Tracks render frames, visibility and render quality for capes.
 */
public class CapeRenderer {

    private static final Logger log = LoggerFactory.getLogger(CapeRenderer.class);

    private final ConcurrentMap<String, Boolean> visibility = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, Integer> frameStates = new ConcurrentHashMap<>();
    private volatile String quality = "high";

    public boolean render(String capeId, int frame) {
        if (capeId == null) {
            return false;
        }
        frameStates.put(capeId, frame);
        log.debug("Rendered cape {} at frame {}", capeId, frame);
        return true;
    }

    public void setVisible(String capeId, boolean visible) {
        if (capeId != null) {
            visibility.put(capeId, visible);
            log.debug("Cape {} visibility set to {}", capeId, visible);
        }
    }

    public boolean isVisible(String capeId) {
        if (capeId == null) {
            return false;
        }
        // Capes never given a visibility flag count as hidden.
        return visibility.getOrDefault(capeId, false);
    }

    public Set<String> activeRenders() {
        // Holds every cape ID that render has been called for, since no method here removes frame
        // entries.
        return Set.copyOf(frameStates.keySet());
    }

    public String renderQuality() {
        return quality;
    }

    public void setRenderQuality(String quality) {
        if (quality != null) {
            // The field is volatile, so a new quality is seen by other threads; null is ignored
            // and the setting keeps its last value, which starts at "high".
            this.quality = quality;
        }
    }
}
