/*
 * Drives each frame: render sorts the registered layers by ascending priority, renders each one,
 * adds up the draw calls they make this frame and passes the frame to the shared
 * RenderDiagnostics. It owns the diagnostics and hands the same instance to its ShaderManager and
 * TextureManager, so all three write to one set of counters. Cameras are kept in a map keyed by
 * id, with one active id. The frame count and timings kept here back getFps, getFrameTimeMs and
 * getRenderStatistics.
 */
package com.mivetix.core.rendering;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Central rendering manager that orchestrates the render pipeline,
 * manages layers, cameras, and tracks performance statistics.
 */
public class RenderManager {
    private static final Logger log = LoggerFactory.getLogger(RenderManager.class);

    /**
     * Keyed by layer name; registering an existing name replaces that layer along with its
     * draw-call history.
     */
    private final Map<String, RenderLayer> layers = new ConcurrentHashMap<>();
    private final RenderDiagnostics diagnostics = new RenderDiagnostics();
    /**
     * Field initializers run in order, so diagnostics exists before the managers that receive it
     * are built.
     */
    private final ShaderManager shaderManager = new ShaderManager(diagnostics);
    private final TextureManager textureManager = new TextureManager(diagnostics);
    private final AtomicLong frameCount = new AtomicLong();
    private final AtomicLong totalDrawCalls = new AtomicLong();
    private final AtomicBoolean vsyncEnabled = new AtomicBoolean(true);
    /**
     * Starts at default, the camera the constructor adds.
     */
    private final AtomicReference<String> activeCameraId = new AtomicReference<>("default");
    private final Map<String, Camera> cameras = new ConcurrentHashMap<>();
    /**
     * Set at construction and overwritten each frame; it is read only once a previous frame
     * exists.
     */
    private volatile long lastFrameTime = System.nanoTime();
    private volatile long firstFrameTime;
    /**
     * Stays 0 until the second frame, since the first frame has no earlier one to measure from.
     */
    private volatile long lastFrameInterval;

    public RenderManager() {
        cameras.put("default", new Camera());
    }

    public void registerLayer(String name, int priority) {
        var layer = new RenderLayer(name, priority);
        layers.put(name, layer);
        log.info("Registered render layer '{}' with priority {}", name, priority);
    }

    public void render(float partialTicks) {
        long now = System.nanoTime();
        // The first frame only records the start time, and later frames measure the gap from the
        // previous one; e.g. frames at 0 and 16,666,667 ns give an interval of 16,666,667 ns.
        if (frameCount.get() == 0) firstFrameTime = now; else lastFrameInterval = now - lastFrameTime;
        lastFrameTime = now;

        var sortedLayers = new ArrayList<>(layers.values());
        // Sorts a fresh copy each frame, so layers registered meanwhile do not disturb the loop;
        // layers with equal priority keep the map's iteration order.
        sortedLayers.sort(Comparator.comparingInt(RenderLayer::getPriority));

        long drawCalls = 0;
        for (var layer : sortedLayers) {
            // layer counters are cumulative, so only count this frame's calls
            long before = layer.getDrawCalls();
            layer.render(partialTicks);
            drawCalls += layer.getDrawCalls() - before;
        }

        totalDrawCalls.addAndGet(drawCalls);
        // Incremented after the frame, so the check at the top sees 0 only on the first call.
        frameCount.incrementAndGet();
        diagnostics.recordFrame(drawCalls);
    }

    public RenderLayer getLayer(String name) {
        return layers.get(name);
    }

    /** Adds (or replaces) a camera under the given id, so it can be made active. */
    public void addCamera(String cameraId, Camera camera) {
        cameras.put(cameraId, camera);
        log.info("Camera '{}' added", cameraId);
    }

    /** Returns the active camera. */
    public Camera getActiveCamera() {
        return cameras.get(activeCameraId.get());
    }

    public void setActiveCamera(String cameraId) {
        // Accepts only ids present in the camera map, plus default; an unknown id leaves the
        // active camera unchanged.
        if (cameras.containsKey(cameraId) || "default".equals(cameraId)) {
            activeCameraId.set(cameraId);
            log.info("Active camera set to '{}'", cameraId);
        } else {
            log.warn("Camera '{}' not found, keeping current", cameraId);
        }
    }

    public int getFps() {
        long frames = frameCount.get();
        double seconds = (System.nanoTime() - firstFrameTime) / 1_000_000_000.0;
        // An average over the whole run, not the latest frame: 120 frames over 2.0 s since the
        // first gives 60.
        return frames > 0 && seconds > 0 ? (int) Math.round(frames / seconds) : 0;
    }

    public double getFrameTimeMs() {
        // Converts nanoseconds to milliseconds, e.g. 16,666,667 ns becomes about 16.67 ms.
        return lastFrameInterval / 1_000_000.0;
    }

    public boolean isVsyncEnabled() {
        return vsyncEnabled.get();
    }

    public void setVsyncEnabled(boolean enabled) {
        vsyncEnabled.set(enabled);
        log.info("VSync {}", enabled ? "enabled" : "disabled");
    }

    public RenderStats getRenderStatistics() {
        // Fields are read one at a time, so a frame that finishes during the call can leave them
        // slightly out of step.
        return new RenderStats(
                frameCount.get(),
                totalDrawCalls.get(),
                getFps(),
                getFrameTimeMs(),
                vsyncEnabled.get()
        );
    }

    public ShaderManager getShaderManager() {
        return shaderManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public RenderDiagnostics getDiagnostics() {
        return diagnostics;
    }
}
