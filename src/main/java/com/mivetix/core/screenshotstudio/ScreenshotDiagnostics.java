/*
 * Counts captures, exports, annotations and errors in independent atomic counters and turns them
 * into a ScreenshotReport on request. Errors are also written to the log and to a map that holds
 * the latest message per source.
 */
package com.mivetix.core.screenshotstudio;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ScreenshotDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(ScreenshotDiagnostics.class);

    private final AtomicLong totalCaptures = new AtomicLong();
    private final AtomicLong totalExports = new AtomicLong();
    private final AtomicLong successfulExports = new AtomicLong();
    private final AtomicLong failedExports = new AtomicLong();
    private final AtomicLong totalAnnotations = new AtomicLong();
    private final AtomicLong errors = new AtomicLong();

    /**
     * Keyed by source, so a second error from the same source overwrites the first message, while
     * the error counter still counts both.
     */
    private final Map<String, String> errorLog = new ConcurrentHashMap<>();

    public void recordCapture() {
        totalCaptures.incrementAndGet();
    }

    public void recordExport(boolean success) {
        // The total is raised before the outcome counter, so totalExports equals successful plus
        // failed once all calls finish.
        totalExports.incrementAndGet();
        if (success) {
            successfulExports.incrementAndGet();
        } else {
            failedExports.incrementAndGet();
        }
    }

    public void recordAnnotation() {
        totalAnnotations.incrementAndGet();
    }

    public void recordError(String source, String message) {
        errors.incrementAndGet();
        errorLog.put(source, message);
        log.warn("Screenshot error from {}: {}", source, message);
    }

    public long totalCaptures() {
        return totalCaptures.get();
    }

    public long totalExports() {
        return totalExports.get();
    }

    public long successfulExports() {
        return successfulExports.get();
    }

    public long failedExports() {
        return failedExports.get();
    }

    public long totalAnnotations() {
        return totalAnnotations.get();
    }

    public long errorCount() {
        return errors.get();
    }

    public ScreenshotReport generateReport() {
        // Each counter is read separately, so while other threads record, the six values may come
        // from slightly different moments.
        ScreenshotReport report = new ScreenshotReport(totalCaptures.get(), totalExports.get(),
                successfulExports.get(), failedExports.get(), totalAnnotations.get(), errors.get());
        log.info("Generated screenshot report: {} captures, {} errors", report.totalCaptures(), report.errorCount());
        return report;
    }
}
