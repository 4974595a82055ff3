/*
 * Per-project counter snapshot; every count is zero for projects with no recorded events.
 */
package com.mivetix.core.creatorportal;

public record ProjectAnalytics(
    String projectId, long downloadCount, long installCount,
    long totalViews, long uniqueVisitors
) {}
