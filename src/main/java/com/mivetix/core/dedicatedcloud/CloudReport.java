package com.mivetix.core.dedicatedcloud;

import java.util.Map;

/**
 * Summary report for the dedicated cloud environment.
 *
 * @param totalTenants    number of tenants
 * @param totalBackups    number of backups
 * @param totalDeployments number of deployments
 * @param errorCount      number of errors
 * @param metricsSummary  aggregated metrics
 */
public record CloudReport(
        long totalTenants,
        long totalBackups,
        long totalDeployments,
        long errorCount,
        Map<String, Long> metricsSummary
) {}
