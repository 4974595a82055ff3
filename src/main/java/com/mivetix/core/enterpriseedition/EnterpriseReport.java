package com.mivetix.core.enterpriseedition;

import java.time.Instant;

/**
 * Snapshot of the diagnostics counters and the time it was taken.
 */
public record EnterpriseReport(int totalOrganizations, int totalPolicies, int totalDevices, int totalDeployments, int totalErrors, Instant generatedAt) {}
