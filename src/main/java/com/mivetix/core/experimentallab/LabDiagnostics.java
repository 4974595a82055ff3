/*
 * Keeps four running counters, for experiments, benchmarks, feedback and errors, as atomic longs
 * that callers bump after each event. generateReport copies them into a LabReport, both as fields
 * and as a name-keyed map.
 */
package com.mivetix.core.experimentallab;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class LabDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(LabDiagnostics.class);

    /**
     * Counters start at zero and only ever increase; nothing here resets them.
     */
    private final AtomicLong experimentCount;
    private final AtomicLong benchmarkCount;
    private final AtomicLong feedbackCount;
    private final AtomicLong errorCount;

    public LabDiagnostics() {
        this.experimentCount = new AtomicLong();
        this.benchmarkCount = new AtomicLong();
        this.feedbackCount = new AtomicLong();
        this.errorCount = new AtomicLong();
    }

    public void recordExperimentCreated() {
        experimentCount.incrementAndGet();
    }

    public void recordBenchmark() {
        benchmarkCount.incrementAndGet();
    }

    public void recordFeedback() {
        feedbackCount.incrementAndGet();
    }

    /**
     * Unlike the other recorders, this one also logs a warning on each call.
     */
    public void recordError() {
        errorCount.incrementAndGet();
        log.warn("Lab error recorded");
    }

    public long totalExperiments() {
        return experimentCount.get();
    }

    public long totalBenchmarks() {
        return benchmarkCount.get();
    }

    public long totalFeedback() {
        return feedbackCount.get();
    }

    public long errorCount() {
        return errorCount.get();
    }

    /**
     * Map keys are "experiments", "benchmarks", "feedback" and "errors"; the map is copied into an
     * immutable one so the report cannot be changed.
     */
    public LabReport generateReport() {
        Map<String, Long> summary = new HashMap<>();
        summary.put("experiments", experimentCount.get());
        summary.put("benchmarks", benchmarkCount.get());
        summary.put("feedback", feedbackCount.get());
        summary.put("errors", errorCount.get());
        return new LabReport(
            experimentCount.get(),
            benchmarkCount.get(),
            feedbackCount.get(),
            errorCount.get(),
            Map.copyOf(summary)
        );
    }
}
