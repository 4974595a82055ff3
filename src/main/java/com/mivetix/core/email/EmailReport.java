package com.mivetix.core.email;

/**
 * Comprehensive email report.
 */
public record EmailReport(
    long totalSent,
    long totalBounces,
    long totalOpens,
    long totalClicks,
    long totalErrors,
    double openRate,
    double clickRate,
    long generatedAt
) {}
