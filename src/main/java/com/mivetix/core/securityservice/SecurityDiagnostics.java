/*
 * Counts authentication attempts, access checks, threats and errors in separate atomic counters,
 * which SecurityServiceManager feeds and generateReport copies into a SecurityServiceReport.
 */
package com.mivetix.core.securityservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Security diagnostics aggregator tracking metrics and threats.
 */
public class SecurityDiagnostics {
    private static final Logger log = LoggerFactory.getLogger(SecurityDiagnostics.class);

    /**
     * Each counter is updated on its own, with no lock tying a total to its success and failure
     * split.
     */
    private final AtomicLong totalAuthAttempts = new AtomicLong();
    private final AtomicLong successfulAuth = new AtomicLong();
    private final AtomicLong failedAuth = new AtomicLong();
    private final AtomicLong totalAccessChecks = new AtomicLong();
    private final AtomicLong accessGranted = new AtomicLong();
    private final AtomicLong accessDenied = new AtomicLong();
    private final AtomicLong totalThreats = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();

    public void recordAuthAttempt(boolean success) {
        totalAuthAttempts.incrementAndGet();
        // Every attempt increments the total and exactly one of the two outcome counters. Once all
        // updates finish, the total equals success plus failure.
        if (success) successfulAuth.incrementAndGet(); else failedAuth.incrementAndGet();
    }

    public void recordAccessCheck(boolean granted) {
        totalAccessChecks.incrementAndGet();
        // This splits the same way as authentication: each check counts toward the total and
        // toward either granted or denied.
        if (granted) accessGranted.incrementAndGet(); else accessDenied.incrementAndGet();
    }

    public void recordEncryption() {}

    public void recordThreatDetected() { totalThreats.incrementAndGet(); }

    /**
     * The error is counted and also logged at error level with its source.
     */
    public void recordError(String source, String message) {
        errorCount.incrementAndGet();
        log.error("Error from {}: {}", source, message);
    }

    public long totalAuthAttempts() { return totalAuthAttempts.get(); }
    public long successfulAuth() { return successfulAuth.get(); }
    public long failedAuth() { return failedAuth.get(); }
    public long totalAccessChecks() { return totalAccessChecks.get(); }
    public long accessGranted() { return accessGranted.get(); }
    public long accessDenied() { return accessDenied.get(); }
    public long totalThreats() { return totalThreats.get(); }
    public long errorCount() { return errorCount.get(); }

    /** Generate a full security report. */
    public SecurityServiceReport generateReport() {
        // The counters are read one after another, not as a single snapshot. During concurrent
        // updates a report can show, for example, a total of 10 alongside 6 successes and 3
        // failures.
        return new SecurityServiceReport(totalAuthAttempts(), successfulAuth(), failedAuth(),
                totalAccessChecks(), accessGranted(), accessDenied(), totalThreats(), errorCount());
    }
}
