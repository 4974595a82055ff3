package com.mivetix.core.aiprogramming;

/**
 * Value object representing a bug finding.
 */
public record BugFinding(
    String type,          // e.g., NP_NULL_DEREFERENCE, RL_RESOURCE_LEAK
    String description,
    String severity,      // low, medium, high
    int lineStart,
    int lineEnd,
    String suggestion
) {}
