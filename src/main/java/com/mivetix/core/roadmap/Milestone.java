package com.mivetix.core.roadmap;

import java.util.List;

/**
 * A milestone in the product roadmap.
 */
public record Milestone(
    String milestoneId,
    String name,
    String targetVersion,
    long targetDate,
    long createdAt,
    String status,
    List<String> itemIds
) {}
