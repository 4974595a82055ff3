/*
 * Counts created animations, playbacks, keyframes and errors in atomic counters that the manager
 * and its clips share. It also keeps the latest error message for each source. generateReport
 * copies the four counters into an AnimationReport and logs a summary.
 */
package com.mivetix.core.animation;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AnimationDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(AnimationDiagnostics.class);

    private final AtomicLong totalAnimations = new AtomicLong();
    private final AtomicLong totalPlaybacks = new AtomicLong();
    private final AtomicLong totalKeyframes = new AtomicLong();
    private final AtomicLong errors = new AtomicLong();
    /**
     * Keyed by source, so a repeated source overwrites its earlier message while errors goes on
     * counting every call.
     */
    private final Map<String, String> errorLog = new ConcurrentHashMap<>();

    public void recordAnimationCreated() {
        totalAnimations.incrementAndGet();
    }

    public void recordAnimationPlayed() {
        totalPlaybacks.incrementAndGet();
    }

    public void recordKeyframeAdded() {
        totalKeyframes.incrementAndGet();
    }

    public void recordError(String source, String message) {
        errors.incrementAndGet();
        // ConcurrentHashMap rejects null keys and values, so a null source or message throws here
        // after the counter has already been incremented.
        errorLog.put(source, message);
        log.warn("Animation error from {}: {}", source, message);
    }

    public long totalAnimations() {
        return totalAnimations.get();
    }

    public long totalPlaybacks() {
        return totalPlaybacks.get();
    }

    public long totalKeyframes() {
        return totalKeyframes.get();
    }

    public long errorCount() {
        return errors.get();
    }

    /**
     * Generate animation report.
     */
    public AnimationReport generateReport() {
        // Each counter is read separately, so under concurrent updates the report need not reflect
        // a single instant.
        AnimationReport report = new AnimationReport(
            totalAnimations.get(),
            totalPlaybacks.get(),
            totalKeyframes.get(),
            errors.get()
        );

        log.info("Generated animation report: {} animations, {} errors",
            report.totalAnimations(), report.errorCount());

        return report;
    }
}
