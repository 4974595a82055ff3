/*
 * Snapshot of the totals produced by CreatorDiagnostics.generateReport.
 */
package com.mivetix.core.creatorportal;

public record CreatorPortalReport(
        long totalProjects, long totalReleases,
        long totalAssets, long errorCount
) {}
