/*
 * One violation: component, reason, severity and detection timestamp.
 */
package com.mivetix.core.antitamper;

public record SecurityViolation(
        String component,
        String reason,
        String severity,
        long detectedAt
) {}
