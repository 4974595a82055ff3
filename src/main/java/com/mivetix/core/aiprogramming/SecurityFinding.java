package com.mivetix.core.aiprogramming;

/**
 * Value object representing a security finding.
 */
public record SecurityFinding(
    String category,
    String description,
    String severity,    // e.g., medium, high
    String cweId,
    String recommendation
) {}
