/*
 * Keeps atomic counters of HUD element registrations, visibility changes and saved layouts, plus a
 * queue of error messages, for HUDManager to update as it works. Each record method adjusts one or
 * two counters. The accessors and generateReport read them without locking, so a report taken
 * during updates may mix values from before and after a change.
 */
package com.mivetix.core.hud;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public class HUDDiagnostics {
    private static final Logger log = LoggerFactory.getLogger(HUDDiagnostics.class);

    /**
     * Counts registrations only, and nothing in this class decrements it.
     */
    private final AtomicLong totalElements = new AtomicLong();
    private final AtomicLong visibleElements = new AtomicLong();
    private final AtomicLong totalLayouts = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();
    private final ConcurrentLinkedQueue<String> errors = new ConcurrentLinkedQueue<>();

    /**
     * A newly registered element counts as both registered and visible.
     */
    public void recordElementRegistered() {
        totalElements.incrementAndGet();
        visibleElements.incrementAndGet();
    }

    public void recordElementShown() {
        visibleElements.incrementAndGet();
    }

    public void recordElementHidden() {
        visibleElements.decrementAndGet();
    }

    public void recordElementMoved() {
    }

    public void recordLayoutSaved() {
        totalLayouts.incrementAndGet();
    }

    /**
     * Stores the message as "[source] message", for example "[HUDManager] Invalid element
     * registration", and also logs it as a warning.
     */
    public void recordError(String source, String message) {
        errors.add("[" + source + "] " + message);
        errorCount.incrementAndGet();
        log.warn("HUD error from {}: {}", source, message);
    }

    public long totalElements() {
        return totalElements.get();
    }

    public long visibleElements() {
        return visibleElements.get();
    }

    public long totalLayouts() {
        return totalLayouts.get();
    }

    public long errorCount() {
        return errorCount.get();
    }

    public HUDReport generateReport() {
        // Copies the queue so the report's list does not change as later errors arrive.
        List<String> errorList = new ArrayList<>(errors);
        return new HUDReport(totalElements.get(), visibleElements.get(), totalLayouts.get(), errorCount.get(), errorList);
    }
}
