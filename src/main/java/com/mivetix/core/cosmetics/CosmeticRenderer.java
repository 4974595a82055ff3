/*
 * Tracks which cosmetics have been rendered and in which mode, plus a visibility flag. Each render
 * call stores the current render mode against the cosmetic id, so changing the mode affects only
 * later renders.
 */
package com.mivetix.core.cosmetics;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class CosmeticRenderer {

    private static final Logger log = LoggerFactory.getLogger(CosmeticRenderer.class);

    private final AtomicBoolean visible = new AtomicBoolean(true);
    /**
     * Maps cosmetic id to the render mode that was current when it was rendered.
     */
    private final ConcurrentHashMap<String, String> activeRenders = new ConcurrentHashMap<>();
    private String renderMode = "full";

    public void render(String cosmeticId) {
        // Rendering the same id again overwrites its stored mode instead of adding a second entry.
        activeRenders.put(cosmeticId, renderMode);
        log.info("Rendering cosmetic {}", cosmeticId);
    }

    public void setVisible(boolean visible) {
        this.visible.set(visible);
        log.info("Renderer visibility set to {}", visible);
    }

    public boolean isVisible() {
        return visible.get();
    }

    public String getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(String mode) {
        this.renderMode = mode;
        log.info("Render mode set to {}", mode);
    }

    /**
     * Returns only the ids, as an unmodifiable snapshot that later renders do not change.
     */
    public java.util.List<String> getActiveRenders() {
        return java.util.List.copyOf(activeRenders.keySet());
    }
}
