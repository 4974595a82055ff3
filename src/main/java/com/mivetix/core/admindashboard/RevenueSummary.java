package com.mivetix.core.admindashboard;

/** Revenue breakdown by time period. */
public record RevenueSummary(
    double today,
    double thisWeek,
    double thisMonth,
    double total
) {}
