/*
 * One anomaly check result with the value, threshold bounds and detection time; a null severity
 * defaults to "medium".
 */
package com.mivetix.core.analyticsservice;

public record AnomalyReport(
    String metricName, double value, double thresholdMin,
    double thresholdMax, String severity, long detectedAt
) {
    public AnomalyReport {
        if (metricName == null) throw new IllegalArgumentException("metricName must not be null");
        if (severity == null) severity = "medium";
    }
}
