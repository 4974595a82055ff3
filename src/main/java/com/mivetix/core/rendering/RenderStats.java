package com.mivetix.core.rendering;

/**
 * Snapshot of rendering statistics.
 */
public record RenderStats(
    long totalFrames,
    long drawCalls,
    double fps,
    double frameTimeMs,
    boolean vsyncEnabled
) {
}
