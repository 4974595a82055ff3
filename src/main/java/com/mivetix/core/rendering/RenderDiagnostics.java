/*
 * Accumulates rendering counters shared by RenderManager, ShaderManager and TextureManager: frames
 * and draw calls, shader compiles, texture loads and their bytes, and errors. Each counter is an
 * atomic updated by its own record method. averageFps divides frames by the time since the first
 * recorded frame, and generateReport reads the counters one by one into a RenderReport.
 */
package com.mivetix.core.rendering;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Diagnostics for the rendering pipeline, tracking errors and performance issues.
 */
public class RenderDiagnostics {
    private static final Logger log = LoggerFactory.getLogger(RenderDiagnostics.class);

    private final AtomicLong totalFrames = new AtomicLong();
    private final AtomicLong totalDrawCalls = new AtomicLong();
    private final AtomicLong totalShaderCompiles = new AtomicLong();
    private final AtomicLong totalTextures = new AtomicLong();
    private final AtomicLong textureMemoryBytes = new AtomicLong();
    /**
     * Counts both failed shader compiles and explicit recordError calls.
     */
    private final AtomicLong errors = new AtomicLong();
    /**
     * Keyed by source and message joined with a colon; a repeated pair overwrites one entry while
     * the error count keeps growing.
     */
    private final Map<String, String> errorLog = new ConcurrentHashMap<>();
    /**
     * Set when the first frame is recorded and stays 0 until then.
     */
    private volatile long firstFrameNanos;

    public void recordFrame(long drawCalls) {
        // incrementAndGet returns 1 for one caller only, so the start time is captured once even
        // when several threads record frames.
        if (totalFrames.incrementAndGet() == 1) firstFrameNanos = System.nanoTime();
        totalDrawCalls.addAndGet(drawCalls);
    }

    public void recordShaderCompile(boolean success) {
        totalShaderCompiles.incrementAndGet();
        if (!success) {
            // A failed compile raises the error count but adds nothing to errorLog.
            errors.incrementAndGet();
        }
    }

    public void recordTextureLoad(long sizeBytes) {
        totalTextures.incrementAndGet();
        // Bytes are only ever added in this class, so this is the total loaded over time, not the
        // memory currently held.
        textureMemoryBytes.addAndGet(sizeBytes);
    }

    public void recordError(String source, String message) {
        errors.incrementAndGet();
        String key = source + ":" + message;
        errorLog.put(key, message);
        log.warn("Render error from {}: {}", source, message);
    }

    public long totalFrames() {
        return totalFrames.get();
    }

    public long totalDrawCalls() {
        return totalDrawCalls.get();
    }

    public double averageFps() {
        long frames = totalFrames.get();
        // Example: 300 frames recorded over 5 s since the first gives 60.0; with no frames it
        // returns 0.0.
        double seconds = (System.nanoTime() - firstFrameNanos) / 1_000_000_000.0;
        return frames > 0 && seconds > 0 ? frames / seconds : 0.0;
    }

    public long totalShaderCompiles() {
        return totalShaderCompiles.get();
    }

    public long totalTextures() {
        return totalTextures.get();
    }

    public long textureMemoryBytes() {
        return textureMemoryBytes.get();
    }

    public long errorCount() {
        return errors.get();
    }

    public RenderReport generateReport() {
        // The counters are read one at a time without a lock, so values recorded during the call
        // may appear in some fields and not in others.
        var report = new RenderReport(
                totalFrames.get(),
                totalDrawCalls.get(),
                totalShaderCompiles.get(),
                totalTextures.get(),
                textureMemoryBytes.get(),
                errors.get(),
                averageFps()
        );
        log.info("Generated render report: {} frames, {} errors", report.totalFrames(), report.errorCount());
        return report;
    }
}
