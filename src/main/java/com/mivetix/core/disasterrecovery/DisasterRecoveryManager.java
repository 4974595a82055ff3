/*
 * Facade that builds one of each disaster-recovery component and routes calls to them. One
 * diagnostics object is shared: the manager records failover and restore outcomes after
 * delegating, while the backup scheduler records its own backups. Backups appear only after the
 * scheduler's processDueBackups runs; scheduling alone creates none.
 */
package com.mivetix.core.disasterrecovery;

import java.util.List;

public class DisasterRecoveryManager {

    private final FailoverOrchestrator failoverOrchestrator;
    private final RecoveryOrchestrator recoveryOrchestrator;
    private final BackupScheduler backupScheduler;
    private final ReplicationManager replicationManager;
    private final DisasterRecoveryDiagnostics diagnostics;

    public DisasterRecoveryManager() {
        // Created first because the backup scheduler takes it in its constructor.
        this.diagnostics = new DisasterRecoveryDiagnostics();
        this.failoverOrchestrator = new FailoverOrchestrator();
        this.recoveryOrchestrator = new RecoveryOrchestrator();
        this.backupScheduler = new BackupScheduler(diagnostics);
        this.replicationManager = new ReplicationManager();
    }

    public FailoverResult triggerFailover(String region) {
        FailoverResult result = failoverOrchestrator.triggerFailover(region);
        diagnostics.recordFailover(result.success());
        return result;
    }

    public RestoreResult restoreFromBackup(String backupId, String environment) {
        RestoreResult result = recoveryOrchestrator.restoreFromBackup(backupId, environment);
        diagnostics.recordRestore(result.success());
        return result;
    }

    public List<DRBackup> getAvailableBackups() {
        // Null asks for every environment, newest first.
        return backupScheduler.getBackupHistory(null);
    }

    public RecoveryStatus getRecoveryStatus() {
        // Built from fixed values and the current time; no component state is read.
        return new RecoveryStatus(
                "global",
                "STABLE",
                1.0,
                System.currentTimeMillis(),
                System.currentTimeMillis(),
                "All systems operational"
        );
    }

    /**
     * Only records the frequency; a backup is produced later, when the scheduler processes due
     * entries.
     */
    public void scheduleBackup(String environment, String frequency) {
        backupScheduler.scheduleBackup(environment, frequency);
    }

    /**
     * Valid means a stored backup has this id; the returned checksum is the stored one, not
     * recomputed. A miss returns an empty checksum and one error.
     */
    public IntegrityResult validateBackupIntegrity(String backupId) {
        for (DRBackup backup : backupScheduler.getBackupHistory(null)) {
            if (backup.backupId().equals(backupId)) {
                return new IntegrityResult(backupId, true, System.currentTimeMillis(), backup.checksum(), List.of());
            }
        }
        return new IntegrityResult(backupId, false, System.currentTimeMillis(), "", List.of("Backup not found"));
    }

    public FailoverOrchestrator getFailoverOrchestrator() {
        return failoverOrchestrator;
    }

    public RecoveryOrchestrator getRecoveryOrchestrator() {
        return recoveryOrchestrator;
    }

    public BackupScheduler getBackupScheduler() {
        return backupScheduler;
    }

    public ReplicationManager getReplicationManager() {
        return replicationManager;
    }

    public DisasterRecoveryDiagnostics getDiagnostics() {
        return diagnostics;
    }
}
