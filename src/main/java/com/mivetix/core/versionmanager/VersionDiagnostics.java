/*
 * Atomic counters for version refreshes, installs, verifications and errors, plus install counts
 * split into snapshot and release by id. Each counter is a separate atomic, so the getters and
 * generateReport read them one at a time. Their values may therefore mix results from concurrent
 * updates.
 */
package com.mivetix.core.versionmanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public final class VersionDiagnostics {
    private static final Logger log = LoggerFactory.getLogger(VersionDiagnostics.class);
    private final AtomicInteger refreshes = new AtomicInteger();
    private final AtomicInteger installs = new AtomicInteger();
    private final AtomicInteger successfulInstalls = new AtomicInteger();
    private final AtomicInteger failedInstalls = new AtomicInteger();
    private final AtomicInteger verifications = new AtomicInteger();
    private final AtomicInteger passedVerifications = new AtomicInteger();
    private final AtomicInteger errors = new AtomicInteger();
    private final ConcurrentHashMap<String, AtomicLong> installsByType = new ConcurrentHashMap<>();

    public void recordRefresh() {
        refreshes.incrementAndGet();
    }

    public void recordInstall(String versionId, boolean success) {
        // Every call raises installs and exactly one of the success or failure counters, so
        // installs equals their sum once calls finish.
        installs.incrementAndGet();
        if (success) {
            successfulInstalls.incrementAndGet();
        } else {
            failedInstalls.incrementAndGet();
        }
        if (versionId != null) {
            // Any id without the substring "snapshot" counts as release. A null id is counted in
            // the totals but not by type.
            String type = versionId.contains("snapshot") ? "snapshot" : "release";
            // computeIfAbsent creates each type's counter once, even when first calls happen at
            // the same time.
            installsByType.computeIfAbsent(type, k -> new AtomicLong()).incrementAndGet();
        }
    }

    public void recordVerification(boolean passed) {
        verifications.incrementAndGet();
        if (passed) passedVerifications.incrementAndGet();
    }

    public void recordError(String source, String message) {
        errors.incrementAndGet();
        // Only the count is kept; the message goes to the log and nowhere else.
        log.error("Version diagnostics error [{}]: {}", source, message);
    }

    /**
     * The int counters are widened to long for callers.
     */
    public long totalRefreshes() { return refreshes.get(); }

    public long totalInstalls() { return installs.get(); }

    public long successfulInstalls() { return successfulInstalls.get(); }

    public long failedInstalls() { return failedInstalls.get(); }

    public long totalVerifications() { return verifications.get(); }

    public long passedVerifications() { return passedVerifications.get(); }

    public long errorCount() { return errors.get(); }

    public Map<String, Long> installCountByType() {
        // An unmodifiable snapshot; types never recorded are absent rather than zero.
        return installsByType.entrySet().stream()
                .collect(Collectors.toUnmodifiableMap(
                        Map.Entry::getKey,
                        e -> e.getValue().get()));
    }

    public VersionReport generateReport() {
        log.info("Generating version diagnostics report");
        // Arguments follow the field order, and the type map is a fresh snapshot.
        return new VersionReport(
                refreshes.get(), installs.get(), successfulInstalls.get(), failedInstalls.get(),
                verifications.get(), passedVerifications.get(), errors.get(), installCountByType());
    }
}
