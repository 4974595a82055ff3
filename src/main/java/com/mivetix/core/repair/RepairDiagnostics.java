/*
 * Collects thread-safe counters for health checks, repairs, rollbacks and errors, plus
 * per-component repair counts and a queue of error messages. HealthMonitor and RollbackCoordinator
 * feed it through the record methods. The getters and generateReport read the current values. Each
 * counter is an independent AtomicLong, so increments never block one another.
 */
package com.mivetix.core.repair;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

public class RepairDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(RepairDiagnostics.class);
    private final AtomicLong totalHealthChecks = new AtomicLong();
    private final AtomicLong healthyChecks = new AtomicLong();
    /**
     * Counts unhealthy checks. Every check goes to exactly one of healthyChecks or degradedChecks,
     * so the two always sum to totalHealthChecks once the calls return.
     */
    private final AtomicLong degradedChecks = new AtomicLong();
    private final AtomicLong totalRepairs = new AtomicLong();
    private final AtomicLong successfulRepairs = new AtomicLong();
    private final AtomicLong failedRepairs = new AtomicLong();
    private final AtomicLong totalRollbacks = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();
    /**
     * Maps component name to repair count. computeIfAbsent creates each counter once, so
     * concurrent first repairs of one component share a single counter.
     */
    private final ConcurrentHashMap<String, AtomicLong> repairsByComponent = new ConcurrentHashMap<>();
    /**
     * Holds every recorded error in arrival order and is never trimmed here.
     */
    private final ConcurrentLinkedQueue<String> errors = new ConcurrentLinkedQueue<>();

    public void recordHealthCheck(boolean healthy) {
        totalHealthChecks.incrementAndGet();
        if (healthy) healthyChecks.incrementAndGet();
        else degradedChecks.incrementAndGet();
    }

    public void recordRepair(boolean success) {
        totalRepairs.incrementAndGet();
        // Likewise, successfulRepairs plus failedRepairs equals totalRepairs.
        if (success) successfulRepairs.incrementAndGet();
        else failedRepairs.incrementAndGet();
    }

    public void recordRollback() { totalRollbacks.incrementAndGet(); }

    public void recordError(String source, String message) {
        errorCount.incrementAndGet();
        // Stored in the form [source] message, for example "[scanner] timeout".
        errors.add("[" + source + "] " + message);
        log.error("Repair error from {}: {}", source, message);
    }

    public void recordRepairByComponent(String component) {
        // A null component throws NullPointerException, because ConcurrentHashMap rejects null
        // keys.
        repairsByComponent.computeIfAbsent(component, k -> new AtomicLong(0)).incrementAndGet();
    }

    public long totalHealthChecks() { return totalHealthChecks.get(); }
    public long healthyChecks() { return healthyChecks.get(); }
    public long degradedChecks() { return degradedChecks.get(); }
    public long totalRepairs() { return totalRepairs.get(); }
    public long successfulRepairs() { return successfulRepairs.get(); }
    public long failedRepairs() { return failedRepairs.get(); }
    public long totalRollbacks() { return totalRollbacks.get(); }
    public long errorCount() { return errorCount.get(); }
    public Map<String, Long> repairsByComponent() {
        // Copies each counter's current value into a new map, so callers get plain numbers that
        // later repairs do not change.
        Map<String, Long> result = new ConcurrentHashMap<>();
        repairsByComponent.forEach((k, v) -> result.put(k, v.get()));
        return result;
    }

    public RepairReport generateReport() {
        // Takes the first ten messages in insertion order from a copy of the queue, so with 15
        // errors recorded it returns errors 1 to 10.
        List<String> recentErrors = List.copyOf(errors).stream().limit(10).toList();
        return new RepairReport(
                totalHealthChecks.get(), healthyChecks.get(), degradedChecks.get(),
                totalRepairs.get(), successfulRepairs.get(), failedRepairs.get(),
                totalRollbacks.get(), errorCount.get(), repairsByComponent(), recentErrors
        );
    }
}
