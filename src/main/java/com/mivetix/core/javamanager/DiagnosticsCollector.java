/*
 * Collects counters for Java runtime management: discoveries, downloads by outcome, launches and
 * errors, plus per-key tallies for launches and error sources. JavaDiscoveryService feeds it from
 * its discovery and download calls, and generateReport turns the current values into a
 * JavaDiagnosticsReport. All state sits in atomics and concurrent maps, so the record methods can
 * be called from several threads at once. Nothing is ever reset.
 */
package com.mivetix.core.javamanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public final class DiagnosticsCollector {
    private static final Logger log = LoggerFactory.getLogger(DiagnosticsCollector.class);

    private final AtomicInteger discoveries = new AtomicInteger(0);
    private final AtomicInteger downloads = new AtomicInteger(0);
    private final AtomicInteger successfulDownloads = new AtomicInteger(0);
    private final AtomicInteger failedDownloads = new AtomicInteger(0);
    private final AtomicInteger launches = new AtomicInteger(0);
    private final AtomicInteger errors = new AtomicInteger(0);

    /**
     * Keyed by the javaVersion string given to recordLaunch, while errorSources is keyed by the
     * source given to recordError. Entries are created on first use and never removed.
     */
    private final ConcurrentHashMap<String, AtomicLong> vendorCounts = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, AtomicInteger> errorSources = new ConcurrentHashMap<>();

    public void recordDiscovery() {
        discoveries.incrementAndGet();
    }

    public void recordDownload(boolean success) {
        downloads.incrementAndGet();
        if (success) {
            successfulDownloads.incrementAndGet();
        } else {
            failedDownloads.incrementAndGet();
        }
    }

    public void recordLaunch(String javaVersion) {
        launches.incrementAndGet();
        if (javaVersion != null) {
            // computeIfAbsent creates the counter atomically, so two first launches of the same
            // key share one AtomicLong. For example, recordLaunch("17") twice and
            // recordLaunch(null) once give launches 3 and the map {17=2}.
            vendorCounts.computeIfAbsent(javaVersion, k -> new AtomicLong()).incrementAndGet();
        }
    }

    public void recordError(String source, String message) {
        errors.incrementAndGet();
        if (source != null) {
            // A null source still counts toward errors but gets no per-source entry, since
            // ConcurrentHashMap rejects null keys.
            errorSources.computeIfAbsent(source, k -> new AtomicInteger()).incrementAndGet();
        }
        log.error("Diagnostics error [{}]: {}", source, message);
    }

    public long totalDiscoveries() { return discoveries.get(); }
    public long totalDownloads() { return downloads.get(); }
    public long successfulDownloads() { return successfulDownloads.get(); }
    public long failedDownloads() { return failedDownloads.get(); }
    public long totalLaunches() { return launches.get(); }
    public long errorCount() { return errors.get(); }

    public Map<String, Long> runtimesByVendor() {
        // Copies each counter's current value into an unmodifiable map, so callers can't alter the
        // tallies. The source map's keys are unique, so toUnmodifiableMap never meets a duplicate.
        return vendorCounts.entrySet().stream()
                .collect(Collectors.toUnmodifiableMap(
                        Map.Entry::getKey,
                        e -> e.getValue().get()
                ));
    }

    public JavaDiagnosticsReport generateReport() {
        log.info("Generating Java diagnostics report");
        // The int counters widen to the report's long fields. As in the getters, each value is
        // read on its own rather than as one snapshot.
        return new JavaDiagnosticsReport(
                discoveries.get(),
                downloads.get(),
                successfulDownloads.get(),
                failedDownloads.get(),
                launches.get(),
                errors.get(),
                runtimesByVendor()
        );
    }

}
