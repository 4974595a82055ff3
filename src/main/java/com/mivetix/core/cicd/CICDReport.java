/*
 * Point-in-time build and promotion counts produced by CICDDiagnostics.generateReport.
 */
package com.mivetix.core.cicd;

import java.util.Map;

public record CICDReport(
    long totalBuilds,
    long successfulBuilds,
    long failedBuilds,
    long totalPromotions,
    Map<String, Long> buildsByBranch,
    long errorCount
) {}
