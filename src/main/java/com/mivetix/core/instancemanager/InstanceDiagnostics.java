/*
 * Counts instance lifecycle events, imports, exports and errors in independent atomic counters,
 * and turns them into an InstanceReport on demand. Callers feed it through the record methods;
 * InstanceRegistry records creations and deletions. The counters only grow, and each read is
 * atomic for its own counter.
 */
package com.mivetix.core.instancemanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicInteger;

public final class InstanceDiagnostics {
    private static final Logger log = LoggerFactory.getLogger(InstanceDiagnostics.class);

    /**
     * Each counter is an int, and the accessors widen it to long on return.
     */
    private final AtomicInteger creations = new AtomicInteger();
    private final AtomicInteger deletions = new AtomicInteger();
    private final AtomicInteger exports = new AtomicInteger();
    private final AtomicInteger successfulExports = new AtomicInteger();
    private final AtomicInteger failedExports = new AtomicInteger();
    private final AtomicInteger imports = new AtomicInteger();
    private final AtomicInteger successfulImports = new AtomicInteger();
    private final AtomicInteger failedImports = new AtomicInteger();
    private final AtomicInteger errors = new AtomicInteger();

    public void recordCreation() {
        creations.incrementAndGet();
    }

    public void recordDeletion() {
        deletions.incrementAndGet();
    }

    /**
     * Each call increments the total and exactly one of the success or failure counters, so once
     * updates settle the total equals successful plus failed.
     */
    public void recordExport(boolean success) {
        exports.incrementAndGet();
        if (success) {
            successfulExports.incrementAndGet();
        } else {
            failedExports.incrementAndGet();
        }
    }

    /**
     * Imports follow the same rule: total equals successful plus failed once concurrent calls
     * finish.
     */
    public void recordImport(boolean success) {
        imports.incrementAndGet();
        if (success) {
            successfulImports.incrementAndGet();
        } else {
            failedImports.incrementAndGet();
        }
    }

    /**
     * Besides counting, each error is logged at error level, with the source shown in brackets
     * before the message.
     */
    public void recordError(String source, String message) {
        errors.incrementAndGet();
        log.error("Instance diagnostics error [{}]: {}", source, message);
    }

    public long totalCreations() {
        return creations.get();
    }

    public long totalDeletions() {
        return deletions.get();
    }

    public long totalExports() {
        return exports.get();
    }

    public long successfulExports() {
        return successfulExports.get();
    }

    public long failedExports() {
        return failedExports.get();
    }

    public long totalImports() {
        return imports.get();
    }

    public long successfulImports() {
        return successfulImports.get();
    }

    public long failedImports() {
        return failedImports.get();
    }

    public long errorCount() {
        return errors.get();
    }

    /**
     * Each counter is read separately, so under concurrent updates the report can mix values from
     * slightly different moments. For example, a total may be one higher than successful plus
     * failed.
     */
    public InstanceReport generateReport() {
        log.info("Generating instance diagnostics report");
        return new InstanceReport(
            creations.get(),
            deletions.get(),
            exports.get(),
            successfulExports.get(),
            failedExports.get(),
            imports.get(),
            successfulImports.get(),
            failedImports.get(),
            errors.get()
        );
    }
}
