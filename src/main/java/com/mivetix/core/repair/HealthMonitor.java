/*
 * Runs system-wide health checks, either on demand or on a fixed-rate schedule, and caches the
 * latest outcome for readers on other threads. A check asks DiagnosticEngine.diagnoseAll for
 * per-component results and tallies them into a HealthReport. It records the overall verdict in
 * RepairDiagnostics and stores both the report and the list of non-healthy component names in
 * atomic references. The getters read those references without running a new check. The monitor
 * owns a single-thread scheduler that shutdown stops.
 */
package com.mivetix.core.repair;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class HealthMonitor {

    private static final Logger log = LoggerFactory.getLogger(HealthMonitor.class);

    private final DiagnosticEngine diagnosticEngine;
    private final IntegrityScanner integrityScanner;
    private final RepairPlanner repairPlanner;
    private final SnapshotManager snapshotManager;
    private final RollbackCoordinator rollbackCoordinator;
    private final RecoveryWizard recoveryWizard;
    private final LogCollector logCollector;
    private final SafeModeLauncher safeModeLauncher;
    private final RepairDiagnostics repairDiagnostics;
    /**
     * One thread means scheduled checks never overlap, and two schedule calls share this thread.
     */
    private final ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor();

    /**
     * Stays null until the first check completes, so getLastHealthReport can return null.
     */
    private final AtomicReference<HealthReport> lastHealthReport = new AtomicReference<>();
    /**
     * Starts as an empty list, so getDegradedComponents never returns null.
     */
    private final AtomicReference<List<String>> lastDegradedComponents = new AtomicReference<>(List.of());

    public HealthMonitor(DiagnosticEngine diagnosticEngine,
                         IntegrityScanner integrityScanner,
                         RepairPlanner repairPlanner,
                         SnapshotManager snapshotManager,
                         RollbackCoordinator rollbackCoordinator,
                         RecoveryWizard recoveryWizard,
                         LogCollector logCollector,
                         SafeModeLauncher safeModeLauncher,
                         RepairDiagnostics repairDiagnostics) {
        this.diagnosticEngine = diagnosticEngine;
        this.integrityScanner = integrityScanner;
        this.repairPlanner = repairPlanner;
        this.snapshotManager = snapshotManager;
        this.rollbackCoordinator = rollbackCoordinator;
        this.recoveryWizard = recoveryWizard;
        this.logCollector = logCollector;
        this.safeModeLauncher = safeModeLauncher;
        this.repairDiagnostics = repairDiagnostics;
    }

    public HealthReport runHealthCheck() {
        List<DiagnosticResult> results = diagnosticEngine.diagnoseAll();
        int total = results.size();
        // Only the exact strings "healthy", "degraded" and "failed" are counted, so a result with
        // any other status, such as "error", adds to total but to none of the three tallies.
        int healthy = (int) results.stream().filter(r -> "healthy".equals(r.status())).count();
        int degraded = (int) results.stream().filter(r -> "degraded".equals(r.status())).count();
        int failed = (int) results.stream().filter(r -> "failed".equals(r.status())).count();
        // Degraded components do not make the system unhealthy; only a failure does. For example,
        // 4 healthy and 1 degraded out of 5 gives healthy true.
        boolean isHealthy = failed == 0;

        HealthReport report = new HealthReport(isHealthy, total, healthy, degraded, failed, System.currentTimeMillis());
        lastHealthReport.set(report);
        repairDiagnostics.recordHealthCheck(isHealthy);

        // Anything not exactly "healthy" is listed here, so degraded, failed and other statuses
        // all appear. For the 4-healthy, 1-degraded case the list holds one name.
        List<String> degradedComponents = results.stream()
                .filter(r -> !"healthy".equals(r.status()))
                .map(DiagnosticResult::component).toList();
        lastDegradedComponents.set(degradedComponents);
        if (!degradedComponents.isEmpty()) {
            log.warn("Degraded components: {}", degradedComponents);
        }

        log.info("Health check complete: {} healthy, {} degraded, {} failed", healthy, degraded, failed);
        return report;
    }

    public void scheduleHealthCheck(long intervalMs) {
        // The first run comes after one full interval, not at once. intervalMs must be positive or
        // scheduleAtFixedRate throws. If a run throws, the executor suppresses all later runs.
        executor.scheduleAtFixedRate(this::runHealthCheck, intervalMs, intervalMs, TimeUnit.MILLISECONDS);
        log.info("Health check scheduled every {} ms", intervalMs);
    }

    public HealthReport getLastHealthReport() { return lastHealthReport.get(); }
    /**
     * Returns false before any check has run, because the cached report is still null.
     */
    public boolean isHealthy() { HealthReport r = lastHealthReport.get(); return r != null && r.healthy(); }
    public List<String> getDegradedComponents() {
        return lastDegradedComponents.get();
    }

    /**
     * Interrupts a running check and cancels pending ones; scheduling afterwards throws
     * RejectedExecutionException.
     */
    public void shutdown() { executor.shutdownNow(); }
}
