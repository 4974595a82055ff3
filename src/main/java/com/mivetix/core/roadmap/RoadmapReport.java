package com.mivetix.core.roadmap;

import java.util.Map;

/**
 * Report for roadmap management operations.
 */
public record RoadmapReport(
    long generatedAt,
    long totalItems,
    long totalMilestones,
    long totalDependencies,
    long errorCount,
    Map<String, Long> metrics
) {}
