/*
 * Keeps thread-safe counters and an error log for widget creation, destruction, rendering and
 * failures. Callers feed it through the record methods and read it back through the getters or a
 * report. Each counter is a separate atomic, so a report read during concurrent updates may mix
 * values from slightly different moments.
 */
package com.mivetix.core.widget;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public class WidgetDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(WidgetDiagnostics.class);

    /**
     * Counts every creation and never goes down, unlike activeWidgets.
     */
    private final AtomicLong totalWidgets = new AtomicLong();
    /**
     * Creations minus destructions, so three creates and one destroy leave 2.
     */
    private final AtomicLong activeWidgets = new AtomicLong();
    private final AtomicLong totalRenderCalls = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();
    private final ConcurrentLinkedQueue<String> errors = new ConcurrentLinkedQueue<>();

    public void recordWidgetCreated() {
        totalWidgets.incrementAndGet();
        activeWidgets.incrementAndGet();
    }

    public void recordWidgetDestroyed() {
        activeWidgets.decrementAndGet();
    }

    public void recordRenderCall() {
        totalRenderCalls.incrementAndGet();
    }

    /**
     * The message is kept with its source as a prefix, so recordError("WidgetManager", "x") stores
     * "[WidgetManager] x". The queue grows with each error, and nothing in this class empties it.
     */
    public void recordError(String source, String message) {
        errors.add("[" + source + "] " + message);
        errorCount.incrementAndGet();
        log.warn("Widget error from {}: {}", source, message);
    }

    public long totalWidgets() {
        return totalWidgets.get();
    }

    public long activeWidgets() {
        return activeWidgets.get();
    }

    public long totalRenderCalls() {
        return totalRenderCalls.get();
    }

    public long errorCount() {
        return errorCount.get();
    }

    public WidgetReport generateReport() {
        // Copies the queue so errors recorded later do not change a report already produced.
        List<String> errorList = new ArrayList<>(errors);
        return new WidgetReport(
                totalWidgets.get(),
                activeWidgets.get(),
                totalRenderCalls.get(),
                errorCount.get(),
                errorList
        );
    }
}
