/*
 * Checks the repair subsystem. A health monitor turns diagnostic results into health reports, and
 * around it sit the repair planner, integrity scanning, snapshots with coordinated rollbacks, a
 * step-based recovery wizard, log collection and the safe-mode launcher. Most tests use the
 * instances from the service registry. monitorWith builds a separate HealthMonitor around a chosen
 * DiagnosticEngine but reuses every other registry part, so a test can feed fixed component
 * results. Health-check and rollback totals live in the shared RepairDiagnostics, so tests compare
 * them with values read first.
 */
package com.mivetix.core.repair;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HealthMonitorTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    /**
     * Only the engine differs from the registry's monitor. Checks run through this instance still
     * count in the same RepairDiagnostics.
     */
    private static HealthMonitor monitorWith(DiagnosticEngine engine) {
        return new HealthMonitor(engine, get(IntegrityScanner.class), get(RepairPlanner.class), get(SnapshotManager.class),
                get(RollbackCoordinator.class), get(RecoveryWizard.class), get(LogCollector.class),
                get(SafeModeLauncher.class), get(RepairDiagnostics.class));
    }

    @Test
    void healthCheckCoversFiveHealthyComponents() {
        HealthMonitor monitor = get(HealthMonitor.class);
        long checks = get(RepairDiagnostics.class).totalHealthChecks();
        // The registry's engine reports five components, all healthy. The report becomes the last
        // report, and each check adds one to the diagnostics total.
        HealthReport report = monitor.runHealthCheck();
        assertTrue(report.healthy());
        assertEquals(5, report.totalComponents());
        assertEquals(5, report.healthyComponents());
        assertEquals(report, monitor.getLastHealthReport());
        assertTrue(monitor.isHealthy());
        assertEquals(List.of(), monitor.getDegradedComponents());
        assertEquals(checks + 1, get(RepairDiagnostics.class).totalHealthChecks());
    }

    @Test
    void degradedComponentsAreTheNonHealthyOnesOfTheLastCheck() {
        // The anonymous engine overrides only diagnoseAll and returns one healthy, one degraded
        // and one failed component.
        HealthMonitor monitor = monitorWith(new DiagnosticEngine() {
            @Override public List<DiagnosticResult> diagnoseAll() {
                return List.of(new DiagnosticResult("core", "healthy", "", 0),
                        new DiagnosticResult("renderer", "degraded", "", 0),
                        new DiagnosticResult("audio", "failed", "", 0));
            }
        });
        // Before any check there is no last report, so nothing counts as degraded.
        assertTrue(monitor.getDegradedComponents().isEmpty());
        HealthReport report = monitor.runHealthCheck();
        assertFalse(report.healthy());
        // Degraded means every component not healthy in the last check, failed ones included,
        // listed in the engine's order.
        assertEquals(List.of("renderer", "audio"), monitor.getDegradedComponents());
        // The planner gives degraded components a restore step and failed ones a replace step. The
        // test below shows one restore takes 5000, so 5000 + 5000 = 10_000 here. The failed
        // component is what makes a restart necessary.
        RepairPlan plan = get(RepairPlanner.class).planRepair(report);
        assertEquals(List.of("restore", "replace"), plan.steps().stream().map(RepairStep::action).toList());
        assertEquals(10_000, plan.estimatedDurationMs());
        assertTrue(plan.requiresRestart());
    }

    @Test
    void scheduledCheckRepeatsUntilShutdown() throws InterruptedException {
        HealthMonitor monitor = monitorWith(get(DiagnosticEngine.class));
        RepairDiagnostics diag = get(RepairDiagnostics.class);
        long before = diag.totalHealthChecks();
        // The check repeats at an interval of 20 until shutdown. The loop polls the diagnostics
        // counter until two more checks have run and gives up after 5 seconds, so a stalled
        // schedule fails the assertion instead of hanging.
        monitor.scheduleHealthCheck(20);
        long deadline = System.currentTimeMillis() + 5000;
        while (diag.totalHealthChecks() < before + 2 && System.currentTimeMillis() < deadline) Thread.sleep(10);
        // The monitor was built by this test, so shutting it down leaves the registry's monitor
        // running.
        monitor.shutdown();
        assertTrue(diag.totalHealthChecks() >= before + 2);
        assertNotNull(monitor.getLastHealthReport());
    }

    @Test
    void diagnoseAndTestRefuseMissingNames() {
        DiagnosticEngine engine = get(DiagnosticEngine.class);
        // A named component is diagnosed healthy and recorded in the history. A null component or
        // test name gets an error result rather than an exception.
        assertEquals("healthy", engine.diagnose("rep-core").status());
        assertTrue(engine.getDiagnosticHistory().stream().anyMatch(r -> r.component().equals("rep-core")));
        assertTrue(engine.runTest("io").passed());
        assertEquals(new DiagnosticResult("unknown", "error", "No component specified", 0), engine.diagnose(null));
        assertEquals("No test name", engine.runTest(null).message());
    }

    @Test
    void integrityScanFindsTheMissingFile() {
        IntegrityScanner scanner = get(IntegrityScanner.class);
        // Scanning a root reports 10 files, 1 of them missing, whose path is the root plus
        // /missing.dll. A null root yields an empty result, and a null component is not intact.
        ScanResult scan = scanner.scanFiles("/rep-game");
        assertEquals(10, scan.totalFiles());
        assertEquals(1, scan.missingFiles());
        assertTrue(scanner.getMissingFiles().contains("/rep-game/missing.dll"));
        assertEquals(new ManifestComparison("core", 10, 9, 8, 1), scanner.compareAgainstManifest("core"));
        assertEquals(0, scanner.scanFiles(null).totalFiles());
        assertFalse(scanner.scanComponent(null).intact());
    }

    @Test
    void plansNeedRestartOnlyForFailedComponents() {
        RepairPlanner planner = get(RepairPlanner.class);
        // As the outcomes below show, the fourth argument counts degraded components and the fifth
        // failed ones. One degraded component therefore gives a single restore step of 5000 with
        // no restart.
        HealthReport degraded = new HealthReport(false, 5, 4, 1, 0, 0);
        RepairPlan plan = planner.planRepair(degraded);
        assertEquals(1, plan.steps().size());
        assertEquals("restore", plan.steps().get(0).action());
        assertEquals(5000, plan.estimatedDurationMs());
        assertFalse(plan.requiresRestart());
        // A healthy report gets an empty minimal plan. One failed component still forces a
        // restart, and a null report yields an empty plan for unknown.
        RepairPlan minimalHealthy = planner.planMinimalRepair(new HealthReport(true, 5, 5, 0, 0, 0));
        assertTrue(minimalHealthy.steps().isEmpty());
        assertFalse(minimalHealthy.requiresRestart());
        assertTrue(planner.planMinimalRepair(new HealthReport(false, 5, 4, 0, 1, 0)).requiresRestart());
        assertEquals(new RepairPlan("unknown", List.of(), 0, false), planner.planRepair(null));
    }

    @Test
    void committedRollbackIsCountedInTheReport() {
        SnapshotManager snapshots = get(SnapshotManager.class);
        RepairSnapshot snap = snapshots.createSnapshot("rep-core");
        // A snapshot is 512 × 1024 bytes. An unknown snapshot id cannot be restored, and a null
        // component gives no snapshot.
        assertEquals(512 * 1024, snap.sizeBytes());
        assertTrue(snapshots.restoreSnapshot(snap.id()));
        assertFalse(snapshots.restoreSnapshot("rep-no-such-snapshot"));
        assertNull(snapshots.createSnapshot(null));
        RollbackCoordinator coordinator = get(RollbackCoordinator.class);
        long rollbacks = get(RepairDiagnostics.class).generateReport().totalRollbacks();
        // A rollback starts pending, and once it is committed the report shows one more rollback.
        // A null component yields a failed rollback.
        CoordinatedRollback rollback = coordinator.rollback("rep-core", snap.id());
        assertEquals("pending", rollback.status());
        coordinator.commitRollback(rollback.id());
        assertTrue(coordinator.getAvailableRollbacks().stream()
                .anyMatch(r -> r.id().equals(rollback.id()) && r.status().equals("committed")));
        assertEquals(rollbacks + 1, get(RepairDiagnostics.class).generateReport().totalRollbacks());
        assertEquals("failed", coordinator.rollback(null, snap.id()).status());
    }

    @Test
    void wizardWalksThreeSteps() {
        RecoveryWizard wizard = get(RecoveryWizard.class);
        // The crash wizard has three steps, and executing the current one moves on to the next.
        // Restarting with a null reason or executing a null step id leaves the current step where
        // it was.
        wizard.startWizard("crash");
        assertEquals(3, wizard.getCurrentStep().totalSteps());
        assertEquals("step-0", wizard.getCurrentStep().id());
        assertTrue(wizard.executeStep("step-0", Map.of()).success());
        assertEquals("step-1", wizard.getCurrentStep().id());
        wizard.startWizard(null);
        assertEquals("step-1", wizard.getCurrentStep().id());
        assertFalse(wizard.executeStep(null, Map.of()).success());
        assertEquals("step-1", wizard.getCurrentStep().id());
    }

    @Test
    void logsAreCollectedPerComponentAndForAll() {
        LogCollector logs = get(LogCollector.class);
        // One component yields a single latest.log under /logs/<component> of 1024 bytes.
        // Collecting everything gives four files totalling 2048. A null component gives no files,
        // and exporting for null fails.
        LogBundle one = logs.collectLogs("rep-core");
        assertEquals("/logs/rep-core/latest.log", one.files().get(0).path());
        assertEquals(1024, one.totalSize());
        LogBundle all = logs.collectAllLogs();
        assertEquals(4, all.files().size());
        assertEquals(2048, all.totalSize());
        assertTrue(logs.collectLogs(null).files().isEmpty());
        assertFalse(logs.exportLogs(null));
    }

    @Test
    void safeModeDisablesTheDefaultsOnce() {
        SafeModeLauncher launcher = get(SafeModeLauncher.class);
        // The second launch lists the three default modules only once, followed by the module
        // disabled by name, so relaunching does not add the defaults again. enableAllModules
        // empties the list.
        launcher.launchSafeMode();
        launcher.disableModule("rep-extra");
        SafeModeSession second = launcher.launchSafeMode();
        assertEquals(List.of("render_optimizer", "texture_pack", "shader_engine", "rep-extra"), second.disabledModules());
        assertTrue(launcher.getSafeModeReport().active());
        launcher.enableAllModules();
        assertTrue(launcher.getSafeModeReport().disabledModules().isEmpty());
    }
}
