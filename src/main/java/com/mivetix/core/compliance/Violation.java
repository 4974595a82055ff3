/*
 * Stored record of one failed evaluation, with severity and the context text.
 */
package com.mivetix.core.compliance;

public record Violation(
    String id,
    String policyId,
    String rule,
    String severity,
    String context,
    long detectedAt
) {}
