package com.mivetix.core.rendering;

/**
 * A report of render diagnostics.
 */
public record RenderReport(
    long totalFrames,
    long totalDrawCalls,
    long totalShaderCompiles,
    long totalTextures,
    long textureMemoryBytes,
    long errorCount,
    double averageFps
) {
}
