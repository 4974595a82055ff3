package com.mivetix.core.replaystudio;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Tracks and reports replay studio diagnostics including recording count,
 * playback count, error logging, and report generation.
 */
public class ReplayDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(ReplayDiagnostics.class);

    private final AtomicLong totalRecordings = new AtomicLong();
    private final AtomicLong totalPlaybacks = new AtomicLong();
    private final AtomicLong totalExports = new AtomicLong();
    private final AtomicLong errors = new AtomicLong();
    private final Map<String, String> errorLog = new ConcurrentHashMap<>();

    /**
     * Record a new recording.
     */
    public void recordRecording() {
        totalRecordings.incrementAndGet();
    }

    /**
     * Record a new playback.
     */
    public void recordPlayback() {
        totalPlaybacks.incrementAndGet();
    }

    /**
     * Record an export operation.
     */
    public void recordExport() {
        totalExports.incrementAndGet();
    }

    /**
     * Record an error.
     *
     * @param source The error source
     * @param message The error message
     */
    public void recordError(String source, String message) {
        errors.incrementAndGet();
        errorLog.put(source, message);
        log.warn("Replay error from {}: {}", source, message);
    }

    /**
     * Get the total number of recordings.
     *
     * @return Total recording count
     */
    public long totalRecordings() {
        return totalRecordings.get();
    }

    /**
     * Get the total number of playbacks.
     *
     * @return Total playback count
     */
    public long totalPlaybacks() {
        return totalPlaybacks.get();
    }

    /**
     * Get the total number of exports.
     *
     * @return Total export count
     */
    public long totalExports() {
        return totalExports.get();
    }

    /**
     * Get the total error count.
     *
     * @return Total errors
     */
    public long errorCount() {
        return errors.get();
    }

    /**
     * Generate a replay diagnostics report.
     *
     * @return A ReplayReport with current statistics
     */
    public ReplayReport generateReport() {
        ReplayReport report = new ReplayReport(
                totalRecordings.get(),
                totalPlaybacks.get(),
                totalExports.get(),
                errors.get()
        );
        log.info("Generated replay report: {} recordings, {} errors", report.totalRecordings(),
                report.errorCount());
        return report;
    }
}
