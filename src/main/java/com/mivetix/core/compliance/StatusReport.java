/*
 * Summary counts of policies, stored violations and audit records with an overall status.
 */
package com.mivetix.core.compliance;

public record StatusReport(
    int totalPolicies,
    int activeViolations,
    int totalAuditRecords,
    String overallStatus
) {}
