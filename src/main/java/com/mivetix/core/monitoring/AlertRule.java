/*
 * A threshold rule: samples of metricId are compared using operator, then the rule is silenced for
 * cooldownMs.
 */
package com.mivetix.core.monitoring;

public record AlertRule(String ruleId, String metricId,
                        AlertSeverity severity, double threshold, String operator,
                        long cooldownMs, String notificationTarget) {}
