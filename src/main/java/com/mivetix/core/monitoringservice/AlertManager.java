/*
 * Keeps threshold rules by rule id and an ordered log of alert records. Evaluating a rule reads
 * the metric's latest value from the shared metrics collector; when the comparison holds, it
 * appends a new triggered record, and raise appends one directly. Acknowledge and resolve replace
 * a record in place with a copy that carries the new status, so the log keeps its order. A counter
 * counts every record ever created and does not change with status.
 */
package com.mivetix.core.monitoringservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class AlertManager {

    private final Map<String, AlertRuleDef> rules = new ConcurrentHashMap<>();
    private final List<AlertRecord> alerts = new CopyOnWriteArrayList<>();
    private final AtomicLong counter = new AtomicLong(0);
    private final MetricsCollector metricsCollector;

    public AlertManager(MetricsCollector metricsCollector) {
        this.metricsCollector = metricsCollector;
    }

    private record AlertRuleDef(String ruleId, String metricName, double threshold, String operator, String severity) {}

    public boolean createRule(String ruleId, String metricName, double threshold, String operator, String severity) {
        if (ruleId == null || metricName == null) return false;
        // Reusing a rule id replaces the earlier rule; operator and severity are stored as given.
        rules.put(ruleId, new AlertRuleDef(ruleId, metricName, threshold, operator, severity));
        return true;
    }

    public AlertRecord evaluateRule(String ruleId) {
        if (ruleId == null) return null;
        AlertRuleDef rule = rules.get(ruleId);
        if (rule == null) return null;

        // A metric with no recorded value reads as 0.0, so a rule such as "< 10" on a metric with
        // no samples triggers.
        double value = metricsCollector.getLatestValue(rule.metricName());
        // String.valueOf turns a null operator into the text "null", which falls to the default
        // like any unlisted operator and never triggers.
        boolean triggered = switch (String.valueOf(rule.operator())) {
            case ">" -> value > rule.threshold();
            case "<" -> value < rule.threshold();
            case ">=" -> value >= rule.threshold();
            case "<=" -> value <= rule.threshold();
            case "==" -> value == rule.threshold();
            default -> false;
        };
        if (!triggered) return null;
        // Each triggering evaluation makes a fresh record with a random id, even if an earlier
        // alert for the same rule is still open.
        String alertId = UUID.randomUUID().toString();
        AlertRecord record = new AlertRecord(
                alertId, ruleId,
                "Alert for " + rule.metricName(),
                rule.severity(), "triggered", System.currentTimeMillis(), null);
        alerts.add(record);
        counter.incrementAndGet();
        return record;
    }

    public AlertRecord raise(String ruleId, String message, String severity) {
        if (ruleId == null) return null;
        AlertRecord record = new AlertRecord(UUID.randomUUID().toString(), ruleId, message,
                severity, "triggered", System.currentTimeMillis(), null);
        alerts.add(record);
        counter.incrementAndGet();
        return record;
    }

    public List<AlertRecord> evaluateAll() {
        List<AlertRecord> triggered = new ArrayList<>();
        for (String ruleId : rules.keySet()) {
            AlertRecord record = evaluateRule(ruleId);
            if (record != null) triggered.add(record);
        }
        return List.copyOf(triggered);
    }

    public boolean acknowledgeAlert(String alertId) {
        if (alertId == null) return false;
        // Only the first record with a matching id is replaced; an unknown id returns false.
        for (int i = 0; i < alerts.size(); i++) {
            AlertRecord a = alerts.get(i);
            if (alertId.equals(a.alertId())) {
                alerts.set(i, new AlertRecord(
                        a.alertId(), a.ruleId(), a.message(),
                        a.severity(), "acknowledged", a.triggeredAt(), a.resolvedAt()));
                return true;
            }
        }
        return false;
    }

    public boolean resolveAlert(String alertId) {
        if (alertId == null) return false;
        for (int i = 0; i < alerts.size(); i++) {
            AlertRecord a = alerts.get(i);
            if (alertId.equals(a.alertId())) {
                // Stamps the resolution time; an acknowledged alert can still be resolved, and
                // resolving again overwrites the time.
                alerts.set(i, new AlertRecord(
                        a.alertId(), a.ruleId(), a.message(),
                        a.severity(), "resolved", a.triggeredAt(), System.currentTimeMillis()));
                return true;
            }
        }
        return false;
    }

    public List<AlertRecord> getActiveAlerts() {
        List<AlertRecord> active = new ArrayList<>();
        for (AlertRecord a : alerts) {
            if (!"resolved".equals(a.status())) {
                active.add(a);
            }
        }
        return List.copyOf(active);
    }

    public List<AlertRecord> getAlertHistory(int limit) {
        int size = alerts.size();
        // A limit below 1 is treated as 1. For example, with 5 records and limit 3, from is 2 and
        // the last three records are returned, oldest first.
        int from = Math.max(0, size - Math.max(limit, 1));
        return List.copyOf(alerts.subList(from, size));
    }

    public long getTotalAlerts() {
        return counter.get();
    }
}
