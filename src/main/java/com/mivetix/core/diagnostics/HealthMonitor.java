package com.mivetix.core.diagnostics;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Health monitor — tracks subsystem health states. */
public class HealthMonitor {
    private static final Logger log = LoggerFactory.getLogger(HealthMonitor.class);

    public enum HealthState { READY, DEGRADED, RECOVERING, FAILED, UNKNOWN }

    /** Health status for a subsystem. */
    public record HealthStatus(String subsystem, HealthState state,
                                Instant lastUpdated, String message) {}

    private final Map<String, HealthStatus> statuses = new ConcurrentHashMap<>();
    private volatile boolean enabled = true;

    /** Report health status. */
    public void reportHealth(String subsystem, HealthState state, String message) {
        HealthStatus status = new HealthStatus(subsystem, state, Instant.now(), message);
        statuses.put(subsystem, status);
        log.info("Health[{}]: {} - {}", subsystem, state, message);

        if (state == HealthState.FAILED) {
            log.error("Subsystem '{}' reported FAILED: {}", subsystem, message);
        }
    }

    /** Report subsystem ready. */
    public void reportReady(String subsystem) {
        reportHealth(subsystem, HealthState.READY, "Operational");
    }

    /** Report subsystem degraded. */
    public void reportDegraded(String subsystem, String message) {
        reportHealth(subsystem, HealthState.DEGRADED, message);
    }

    /** Report subsystem failed. */
    public void reportFailed(String subsystem, String message) {
        reportHealth(subsystem, HealthState.FAILED, message);
    }

    /** Get health status for a subsystem. */
    public HealthStatus getHealth(String subsystem) {
        return statuses.getOrDefault(subsystem,
            new HealthStatus(subsystem, HealthState.UNKNOWN, Instant.now(), "Not reported"));
    }

    /** Get all health statuses. */
    public Map<String, HealthStatus> getAllHealth() {
        return Map.copyOf(statuses);
    }

    /** Get aggregate health state. */
    public HealthState getAggregateHealth() {
        for (HealthStatus status : statuses.values()) {
            if (status.state() == HealthState.FAILED) return HealthState.FAILED;
        }
        for (HealthStatus status : statuses.values()) {
            if (status.state() == HealthState.DEGRADED) return HealthState.DEGRADED;
        }
        for (HealthStatus status : statuses.values()) {
            if (status.state() == HealthState.RECOVERING) return HealthState.RECOVERING;
        }
        return HealthState.READY;
    }

    /** Get all tracked subsystems. */
    public Set<String> getSubsystems() { return Set.copyOf(statuses.keySet()); }

    /** Check if overall system is healthy. */
    public boolean isHealthy() { return getAggregateHealth() == HealthState.READY; }

    /** Check if any subsystem has failed. */
    public boolean hasFailed() { return getAggregateHealth() == HealthState.FAILED; }

    /** Get number of tracked subsystems. */
    public int subsystemCount() { return statuses.size(); }

    /** Remove a subsystem from tracking. */
    public void remove(String subsystem) { statuses.remove(subsystem); }

    /** Set monitoring enabled state. */
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }

    /** Clear all status. */
    public void clear() { statuses.clear(); }
}
