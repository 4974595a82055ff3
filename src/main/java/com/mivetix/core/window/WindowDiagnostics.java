/*
 * Collects thread-safe window counters and error messages from the components that report through
 * the record methods. They are read back through the getters or generateReport. The counters are
 * separate atomics, so a report taken during concurrent updates is not one consistent snapshot.
 */
package com.mivetix.core.window;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public class WindowDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(WindowDiagnostics.class);

    private final AtomicLong totalWindows = new AtomicLong();
    /**
     * Goes up on creation and down on close, so three windows created and one closed leave 2.
     */
    private final AtomicLong openWindows = new AtomicLong();
    /**
     * LayoutEngine feeds this from both setLayout and layout, so it counts both.
     */
    private final AtomicLong totalLayoutChanges = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();
    private final ConcurrentLinkedQueue<String> errors = new ConcurrentLinkedQueue<>();

    public void recordWindowCreated() {
        totalWindows.incrementAndGet();
        openWindows.incrementAndGet();
    }

    public void recordWindowClosed() {
        openWindows.decrementAndGet();
    }

    public void recordLayoutChange() {
        totalLayoutChanges.incrementAndGet();
    }

    public void recordError(String source, String message) {
        // Stored as "[source] message" in a queue that grows with each error and that nothing here
        // empties.
        errors.add("[" + source + "] " + message);
        errorCount.incrementAndGet();
        log.warn("Window error from {}: {}", source, message);
    }

    public long totalWindows() {
        return totalWindows.get();
    }

    public long openWindows() {
        return openWindows.get();
    }

    public long totalLayoutChanges() {
        return totalLayoutChanges.get();
    }

    public long errorCount() {
        return errorCount.get();
    }

    public WindowReport generateReport() {
        // Copies the queue so errors recorded later do not change a report already produced.
        List<String> errorList = new ArrayList<>(errors);
        return new WindowReport(
                totalWindows.get(),
                openWindows.get(),
                totalLayoutChanges.get(),
                errorCount.get(),
                errorList
        );
    }
}
