package com.mivetix.core.roadmap;

/**
 * A dependency relationship between two roadmap items.
 */
public record DependencyEdge(
    String fromItemId,
    String toItemId,
    String type
) {}
