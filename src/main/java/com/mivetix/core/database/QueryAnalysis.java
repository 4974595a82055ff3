package com.mivetix.core.database;

import java.util.List;

/**
 * Result of query analysis.
 */
public record QueryAnalysis(
    String query,
    long estimatedCost,
    List<String> tableScans,
    List<String> recommendations
) {}
