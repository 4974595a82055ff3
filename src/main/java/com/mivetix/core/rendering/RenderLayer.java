/*
 * Named render layer with a priority and a visibility flag that counts one draw call per render
 * while visible. RenderManager sorts layers by priority and reads this counter before and after
 * render to find the frame's calls.
 */
package com.mivetix.core.rendering;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A rendering layer within the pipeline, with priority ordering.
 */
public class RenderLayer {
    private static final Logger log = LoggerFactory.getLogger(RenderLayer.class);

    private final String name;
    /**
     * Set only in the constructor in this class; RenderManager renders lower values first.
     */
    private final AtomicInteger priority;
    private final AtomicBoolean visible;
    /**
     * Cumulative over the layer's life and never reset.
     */
    private final AtomicLong drawCalls;

    public RenderLayer(String name, int priority) {
        this.name = name;
        this.priority = new AtomicInteger(priority);
        this.visible = new AtomicBoolean(true);
        this.drawCalls = new AtomicLong();
    }

    public void render(float partialTicks) {
        // Hidden layers return before counting, so they add no draw calls to the frame.
        if (!visible.get()) {
            return;
        }
        // One increment per visible render, so each visible layer contributes exactly one draw
        // call per frame.
        drawCalls.incrementAndGet();
        log.debug("Rendering layer {} at partialTicks={}", name, partialTicks);
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority.get();
    }

    public boolean isVisible() {
        return visible.get();
    }

    public void setVisible(boolean visible) {
        this.visible.set(visible);
        log.info("Layer {} visibility set to {}", name, visible);
    }

    public long getDrawCalls() {
        return drawCalls.get();
    }
}
