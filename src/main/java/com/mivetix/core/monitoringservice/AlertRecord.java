/*
 * Immutable alert entry; resolvedAt stays null until the alert is resolved.
 */
package com.mivetix.core.monitoringservice;

public record AlertRecord(
    String alertId, String ruleId, String message, String severity,
    String status, long triggeredAt, Long resolvedAt
) {}
