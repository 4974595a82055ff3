/*
 * Counts authentication events in atomic counters and logs them. Each record method bumps its
 * counters, and generateReport copies all seven into an AuthReport. A login bumps the attempt
 * total and exactly one of the success or failure counters, so attempts equal successes plus
 * failures when no record call is running. The MFA counters move independently of one another, and
 * logout is only logged, not counted.
 */
package com.mivetix.core.authentication;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Provides diagnostics and reporting for authentication events.
 * Tracks login/logout events, MFA events, and errors.
 */
public class AuthenticationDiagnostics {

    public record AuthReport(
            long totalLoginAttempts,
            long successfulLogins,
            long failedLogins,
            long mfaRequests,
            long mfaSuccesses,
            long mfaFailures,
            long errorCount
    ) {}

    private static final Logger log = LoggerFactory.getLogger(AuthenticationDiagnostics.class);

    private final AtomicLong loginAttempts = new AtomicLong();
    private final AtomicLong successfulLogins = new AtomicLong();
    private final AtomicLong failedLogins = new AtomicLong();
    private final AtomicLong mfaRequests = new AtomicLong();
    private final AtomicLong mfaSuccesses = new AtomicLong();
    private final AtomicLong mfaFailures = new AtomicLong();
    private final AtomicLong errors = new AtomicLong();

    /**
     * Each call adds one attempt plus one success or one failure; failures log at warn level and
     * successes at debug.
     */
    public void recordLoginAttempt(String provider, boolean success) {
        loginAttempts.incrementAndGet();
        if (success) {
            successfulLogins.incrementAndGet();
            log.debug("Successful login via provider: {}", provider);
        } else {
            failedLogins.incrementAndGet();
            log.warn("Failed login via provider: {}", provider);
        }
    }

    public void recordLogout(String sessionId) {
        log.debug("Logout recorded for session: {}", sessionId);
    }

    public void recordMfaRequest() {
        mfaRequests.incrementAndGet();
    }

    public void recordMfaSuccess() {
        mfaSuccesses.incrementAndGet();
    }

    public void recordMfaFailure() {
        mfaFailures.incrementAndGet();
    }

    /**
     * Also logs the source and message at error level.
     */
    public void recordError(String source, String message) {
        errors.incrementAndGet();
        log.error("Error from {}: {}", source, message);
    }

    public long totalLoginAttempts() {
        return loginAttempts.get();
    }

    public long successfulLogins() {
        return successfulLogins.get();
    }

    public long failedLogins() {
        return failedLogins.get();
    }

    public long mfaRequests() {
        return mfaRequests.get();
    }

    public long mfaSuccesses() {
        return mfaSuccesses.get();
    }

    public long mfaFailures() {
        return mfaFailures.get();
    }

    public long errorCount() {
        return errors.get();
    }

    /**
     * Reads each counter separately, so under concurrent updates the report need not reflect a
     * single instant; for example, attempts may already include a login whose success is not yet
     * counted.
     */
    public AuthReport generateReport() {
        return new AuthReport(
                loginAttempts.get(),
                successfulLogins.get(),
                failedLogins.get(),
                mfaRequests.get(),
                mfaSuccesses.get(),
                mfaFailures.get(),
                errors.get()
        );
    }
}
