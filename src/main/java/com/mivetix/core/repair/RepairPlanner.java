/*
 * Turns a HealthReport into a RepairPlan of ordered steps with a time estimate and restart flag.
 * The steps of the most recent plan are kept in one shared list that both planning methods
 * overwrite and getSteps copies. Each plan also gets its own immutable copy of the steps, so later
 * planning does not change a plan already returned.
 */
package com.mivetix.core.repair;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RepairPlanner {
    private static final Logger log = LoggerFactory.getLogger(RepairPlanner.class);
    private final CopyOnWriteArrayList<RepairStep> currentSteps = new CopyOnWriteArrayList<>();

    public RepairPlan planRepair(HealthReport report) {
        // A null report returns an empty plan and leaves the previous steps in place.
        if (report == null) return new RepairPlan("unknown", List.of(), 0, false);
        currentSteps.clear();
        // Ids are numbered in the order steps are added, so a report with only failures gets
        // "replace" as step-0.
        int stepId = 0;
        if (report.degradedComponents() > 0) {
            currentSteps.add(new RepairStep("step-" + (stepId++), "Restore degraded components", "restore", false));
        }
        if (report.failedComponents() > 0) {
            currentSteps.add(new RepairStep("step-" + (stepId++), "Replace failed components", "replace", true));
        }
        // Each step is estimated at 5000 ms. A report with 1 degraded and 2 failed components gets
        // two steps, 10000 ms, and requiresRestart true.
        long estimatedMs = currentSteps.size() * 5000L;
        log.info("Repair plan created: {} steps, {}ms", currentSteps.size(), estimatedMs);
        return new RepairPlan("system", List.copyOf(currentSteps), estimatedMs, report.failedComponents() > 0);
    }

    public RepairPlan planMinimalRepair(HealthReport report) {
        if (report == null) return new RepairPlan("unknown", List.of(), 0, false);
        currentSteps.clear();
        // Degraded components are ignored here, so the plan has at most one step.
        if (report.failedComponents() > 0) {
            currentSteps.add(new RepairStep("step-0", "Fix critical failures", "emergency_restore", true));
        }
        // Each step is estimated at 3000 ms, so the result is either 0 or 3000.
        long estimatedMs = currentSteps.size() * 3000L;
        return new RepairPlan("system", List.copyOf(currentSteps), estimatedMs, report.failedComponents() > 0);
    }

    public long estimateDuration(RepairPlan plan) { return plan == null ? 0 : plan.estimatedDurationMs(); }
    public List<RepairStep> getSteps() { return List.copyOf(currentSteps); }

    public String getRecommendedAction(String component) {
        if (component == null) return "Unknown component";
        return "Run full diagnostic on " + component + " and restore from latest snapshot";
    }
}
