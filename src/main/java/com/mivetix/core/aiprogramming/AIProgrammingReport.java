/*
 * Immutable snapshot of the programming counters, with successRate as a 0–100 percentage.
 */
package com.mivetix.core.aiprogramming;

public record AIProgrammingReport(long totalAnalyses, long totalGenerations, long successfulGenerations,
                                    long failedGenerations, long totalReviews, long totalBugsFound, long errorCount, double successRate) {}
