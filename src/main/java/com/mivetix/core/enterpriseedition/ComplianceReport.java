package com.mivetix.core.enterpriseedition;

import java.time.Instant;
import java.util.List;

/**
 * Outcome of checking one organization's policies: counts, each result and the time.
 */
public record ComplianceReport(String organizationId, int totalPolicies, int compliantPolicies, int violatingPolicies, List<PolicyResult> results, Instant generatedAt) {}
