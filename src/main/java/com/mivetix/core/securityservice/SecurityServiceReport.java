package com.mivetix.core.securityservice;

/**
 * Full security report.
 */
public record SecurityServiceReport(long totalAuthAttempts, long successfulAuth, long failedAuth,
    long totalAccessChecks, long accessGranted, long accessDenied, long totalThreats, long errorCount) {}
