package com.mivetix.core.roadmap;

import java.util.List;

/**
 * An item on the product roadmap.
 */
public record RoadmapItem(
    String itemId,
    String title,
    String description,
    String priority,
    String status,
    String owner,
    long createdAt,
    List<String> dependencyIds
) {}
