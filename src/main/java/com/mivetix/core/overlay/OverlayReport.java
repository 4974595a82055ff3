/*
 * Snapshot of overlay counters and error messages built by OverlayDiagnostics.generateReport.
 */
package com.mivetix.core.overlay;

import java.util.List;

public record OverlayReport(
        long totalOverlays,
        long visibleOverlays,
        long totalRenderCalls,
        long errorCount,
        List<String> errors
) {
}
