/*
 * Counts overlays, visible overlays, render calls and errors in atomic counters and keeps every
 * error message in a queue. OverlayManager and RenderSurface feed it, and generateReport takes a
 * snapshot of it.
 */
package com.mivetix.core.overlay;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public class OverlayDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(OverlayDiagnostics.class);

    private final AtomicLong totalOverlays = new AtomicLong();
    private final AtomicLong visibleOverlays = new AtomicLong();
    private final AtomicLong totalRenderCalls = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();
    private final ConcurrentLinkedQueue<String> errors = new ConcurrentLinkedQueue<>();

    public void recordOverlayCreated() {
        // A new overlay is counted as visible at once, so hiding it later brings visibleOverlays
        // back down.
        totalOverlays.incrementAndGet();
        visibleOverlays.incrementAndGet();
    }

    public void recordOverlayShown() {
        visibleOverlays.incrementAndGet();
    }

    public void recordOverlayHidden() {
        visibleOverlays.decrementAndGet();
    }

    public void recordRenderCall() {
        totalRenderCalls.incrementAndGet();
    }

    public void recordError(String source, String message) {
        // Messages are stored in the form "[RenderSurface] Invalid surface parameters".
        errors.add("[" + source + "] " + message);
        errorCount.incrementAndGet();
        log.warn("Overlay error from {}: {}", source, message);
    }

    public long totalOverlays() {
        return totalOverlays.get();
    }

    public long visibleOverlays() {
        return visibleOverlays.get();
    }

    public long totalRenderCalls() {
        return totalRenderCalls.get();
    }

    public long errorCount() {
        return errorCount.get();
    }

    public OverlayReport generateReport() {
        // The copied error list does not change with later errors, but each counter is read
        // separately, so events recorded during this call may show in some fields and not in
        // others.
        List<String> errorList = new ArrayList<>(errors);
        return new OverlayReport(
                totalOverlays.get(),
                visibleOverlays.get(),
                totalRenderCalls.get(),
                errorCount.get(),
                errorList
        );
    }
}
