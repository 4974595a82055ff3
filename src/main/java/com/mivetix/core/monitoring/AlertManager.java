/*
 * Turns incoming metric samples into alerts by checking each registered threshold rule for the
 * sample's metric. A rule that fires records an ACTIVE alert and its firing time. That time
 * silences the rule until its cooldown has passed. Acknowledging or resolving replaces the stored
 * alert with a copy in the new state, which moves it to the end of the list.
 */
package com.mivetix.core.monitoring;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AlertManager {
    private static final Logger log = LoggerFactory.getLogger(AlertManager.class);
    private final Map<String, AlertRule> rules = new ConcurrentHashMap<>();
    private final List<Alert> alerts = new CopyOnWriteArrayList<>();
    /**
     * Last firing time per rule ID, read by isCooldownActive to decide whether a rule is still
     * silenced.
     */
    private final Map<String, Instant> lastFired = new ConcurrentHashMap<>();

    public void addRule(AlertRule rule) {
        rules.put(rule.ruleId(), rule);
        log.info("Alert rule added: {} for metric {}", rule.ruleId(), rule.metricId());
    }

    public void removeRule(String ruleId) {
        rules.remove(ruleId);
    }

    public void evaluate(MetricSample sample) {
        for (AlertRule rule : rules.values()) {
            if (!rule.metricId().equals(sample.metricId())) continue;
            if (isCooldownActive(rule)) continue;
            // An operator other than the five listed never triggers, and "==" compares the two
            // doubles exactly.
            boolean triggered = switch (rule.operator()) {
                case ">" -> sample.value() > rule.threshold();
                case "<" -> sample.value() < rule.threshold();
                case ">=" -> sample.value() >= rule.threshold();
                case "<=" -> sample.value() <= rule.threshold();
                case "==" -> sample.value() == rule.threshold();
                default -> false;
            };
            if (triggered) {
                Alert alert = new Alert(
                    UUID.randomUUID().toString(),
                    rule.ruleId(), rule.metricId(), rule.severity(),
                    "Metric " + rule.metricId() + " " + rule.operator() + " " + rule.threshold() + " (value: " + sample.value() + ")",
                    AlertState.ACTIVE, sample.value(), rule.threshold(),
                    Instant.now(), null);
                alerts.add(alert);
                // The cooldown is measured from this moment, so each firing restarts the silent
                // period for this rule only.
                lastFired.put(rule.ruleId(), Instant.now());
                log.warn("Alert triggered: {} (severity: {})", alert.message(), rule.severity());
            }
        }
    }

    public void acknowledge(String alertId) {
        // Only the first alert with this ID is replaced, and an unknown ID does nothing.
        alerts.stream().filter(a -> a.alertId().equals(alertId)).findFirst()
            .ifPresent(a -> { alerts.remove(a); alerts.add(a.withState(AlertState.ACKNOWLEDGED)); });
    }

    public void resolve(String alertId) {
        alerts.stream().filter(a -> a.alertId().equals(alertId)).findFirst()
            .ifPresent(a -> { alerts.remove(a); alerts.add(a.withState(AlertState.RESOLVED)); });
    }

    public List<Alert> getAlerts(AlertState state) {
        return alerts.stream().filter(a -> a.state() == state).toList();
    }

    public List<Alert> getAllAlerts() { return List.copyOf(alerts); }

    private boolean isCooldownActive(AlertRule rule) {
        Instant last = lastFired.get(rule.ruleId());
        // Example: with cooldownMs 60000 and a last firing 30 seconds ago, the rule stays silent.
        // A cooldown of zero or less never blocks.
        return last != null && Instant.now().toEpochMilli() - last.toEpochMilli() < rule.cooldownMs();
    }
}
