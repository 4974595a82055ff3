package com.mivetix.core.securityservice;

/**
 * Threat report for the security service.
 */
public record ThreatReport(String threatId, String type, String details,
    String severity, String status, long detectedAt, Long resolvedAt) {}
