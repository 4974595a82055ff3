/*
 * An immutable record of one triggered alert. withState returns a copy with the new state and sets
 * resolvedAt to the current time only when moving to RESOLVED; other moves keep the earlier
 * resolvedAt.
 */
package com.mivetix.core.monitoring;

import java.time.Instant;

public record Alert(String alertId, String ruleId, String metricId,
                    AlertSeverity severity, String message,
                    AlertState state, double value, double threshold,
                    Instant triggeredAt, Instant resolvedAt) {
    public Alert withState(AlertState s) {
        return new Alert(alertId, ruleId, metricId, severity, message, s, value, threshold, triggeredAt, s == AlertState.RESOLVED ? Instant.now() : resolvedAt);
    }
}
