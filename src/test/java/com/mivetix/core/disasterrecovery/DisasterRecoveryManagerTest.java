/*
 * Drives the disaster recovery manager through failover, restore, scheduled backups, integrity
 * checks, replica handling and its report. Backups come from scheduling an environment and
 * processing due work, through a helper that expects exactly one backup in that environment's
 * history. Failover and restore histories put the newest entry first, and the report test compares
 * counts taken before and after one operation of each kind because the manager is shared across
 * tests.
 */
package com.mivetix.core.disasterrecovery;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class DisasterRecoveryManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static DisasterRecoveryManager dr() { return Hero.services().resolve(DisasterRecoveryManager.class); }

    /** Schedules {@code env} and takes its due backup (the start's periodic run may take it first). */
    private static DRBackup takeBackup(DisasterRecoveryManager dr, String env, String frequency) {
        dr.scheduleBackup(env, frequency);
        dr.getBackupScheduler().processDueBackups();
        List<DRBackup> taken = dr.getBackupScheduler().getBackupHistory(env);
        // Exactly one entry means the due backup was taken once, not once by each run.
        assertEquals(1, taken.size());
        return taken.get(0);
    }

    @Test
    void failoverPromotesAReplicaAndKeepsNewestFirstHistory() {
        DisasterRecoveryManager dr = dr();
        FailoverResult result = dr.triggerFailover("DR-EU-West");
        assertTrue(result.success());
        // The promoted replica name is built from the lower-cased region followed by a number.
        assertTrue(result.promotedReplica().matches("replica-dr-eu-west-\\d+"));
        FailoverOrchestrator failover = dr.getFailoverOrchestrator();
        assertEquals("COMPLETED", failover.getFailoverStatus("DR-EU-West"));
        assertTrue(failover.validateFailover("DR-EU-West"));
        // A region never failed over reports NOT_ATTEMPTED and fails validation.
        assertEquals("NOT_ATTEMPTED", failover.getFailoverStatus("dr-nowhere"));
        assertFalse(failover.validateFailover("dr-nowhere"));
        // dr-r5 appears twice, so the history keeps one entry per failover, duplicates included.
        List<String> regions = List.of("dr-r1", "dr-r2", "dr-r3", "dr-r4", "dr-r5", "dr-r5");
        regions.forEach(dr::triggerFailover);
        // History is newest first: the last six failovers head the list in reverse order of
        // triggering.
        List<String> newest = failover.getFailoverHistory().subList(0, 6).stream().map(FailoverResult::region).toList();
        assertEquals(List.of("dr-r5", "dr-r5", "dr-r4", "dr-r3", "dr-r2", "dr-r1"), newest);
    }

    @Test
    void restoreValidatesItsInput() {
        DisasterRecoveryManager dr = dr();
        RestoreResult ok = dr.restoreFromBackup("dr-b1", "prod");
        assertTrue(ok.success());
        assertEquals("Restore completed successfully from dr-b1", ok.message());
        assertEquals("COMPLETED", dr.getRecoveryOrchestrator().getRestoreStatus("dr-b1"));
        // A blank target environment fails validation, records FAILED status and still enters the
        // history.
        RestoreResult bad = dr.restoreFromBackup("dr-b2", " ");
        assertFalse(bad.success());
        assertEquals("Validation failed for backup dr-b2", bad.message());
        assertEquals("FAILED", dr.getRecoveryOrchestrator().getRestoreStatus("dr-b2"));
        // A backup id never restored reports NOT_STARTED.
        assertEquals("NOT_STARTED", dr.getRecoveryOrchestrator().getRestoreStatus("dr-b3"));
        // The latest restore, the failed one, is at index 0.
        assertEquals(bad, dr.getRecoveryOrchestrator().getRecoveryHistory().get(0));
    }

    @Test
    void scheduledBackupsAreTakenOncePerInterval() {
        DisasterRecoveryManager dr = dr();
        DRBackup daily = takeBackup(dr, "dr-prod", "daily");
        // An unknown frequency is still accepted and kept in the backup's metadata.
        DRBackup odd = takeBackup(dr, "dr-stage", "fortnightly");
        assertEquals("COMPLETED", daily.status());
        // The checksum is 64 lower-case hexadecimal characters.
        assertTrue(daily.checksum().matches("[0-9a-f]{64}"));
        assertEquals("fortnightly", odd.metadata().get("frequency"));
        // Processing again at once takes nothing for either environment, since neither interval
        // has passed.
        assertTrue(dr.getBackupScheduler().processDueBackups().stream()
            .noneMatch(b -> b.environment().equals("dr-prod") || b.environment().equals("dr-stage")));
        assertTrue(dr.getAvailableBackups().containsAll(List.of(daily, odd)));
        dr.getBackupScheduler().unscheduleBackup("dr-prod");
        dr.getBackupScheduler().unscheduleBackup("dr-stage");
        // After unscheduling, the schedule lookup returns null.
        assertNull(dr.getBackupScheduler().getSchedule("dr-prod"));
    }

    @Test
    void integrityCheckUsesTheTakenBackup() {
        DisasterRecoveryManager dr = dr();
        DRBackup backup = takeBackup(dr, "dr-integrity", "weekly");
        dr.getBackupScheduler().unscheduleBackup("dr-integrity");
        // The check looks the backup up by id and reports its stored checksum with no errors.
        IntegrityResult valid = dr.validateBackupIntegrity(backup.backupId());
        assertTrue(valid.valid());
        assertEquals(backup.checksum(), valid.checksum());
        assertEquals(List.of(), valid.errors());
        // An unknown id is invalid with the single error Backup not found.
        IntegrityResult missing = dr.validateBackupIntegrity("dr-never-taken");
        assertFalse(missing.valid());
        assertEquals(List.of("Backup not found"), missing.errors());
    }

    @Test
    void recoveryStatusIsStable() {
        RecoveryStatus status = dr().getRecoveryStatus();
        // The status is a fixed global STABLE report with full progress of 1.0.
        assertEquals(List.of("global", "STABLE", "All systems operational"), List.of(status.region(), status.status(), status.currentOperation()));
        assertEquals(1.0, status.progress());
    }

    @Test
    void replicasRegisterPerRegionAndSwitchOver() {
        ReplicationManager replication = dr().getReplicationManager();
        replication.addReplica("dr-rep2", "dr-eu");
        // Added out of order but listed as rep1 before rep2, and after switchover rep2 before
        // rep3, which is name order.
        replication.addReplica("dr-rep1", "dr-eu");
        replication.addReplica("dr-rep3", "dr-us");
        assertEquals(List.of("dr-rep1", "dr-rep2"), replication.getReplicas("dr-eu"));
        // A known replica reports zero lag; an unknown one reports -1.
        assertEquals(0, replication.checkReplicationLag("dr-rep1"));
        assertEquals(-1, replication.checkReplicationLag("dr-ghost"));
        // Switchover swaps regions: the target takes the source's region and the source moves to
        // that region with -standby appended.
        assertTrue(replication.switchover("dr-rep1", "dr-rep3"));
        assertEquals(List.of("dr-rep2", "dr-rep3"), replication.getReplicas("dr-eu"));
        assertEquals(List.of("dr-rep1"), replication.getReplicas("dr-eu-standby"));
        // Switchover to an unknown replica returns false.
        assertFalse(replication.switchover("dr-rep1", "dr-ghost"));
        replication.removeReplica("dr-rep2");
        // A removed replica reads as unknown, with lag -1.
        assertEquals(-1, replication.checkReplicationLag("dr-rep2"));
    }

    @Test
    void reportCountsFailoversBackupsAndRestores() {
        DisasterRecoveryManager dr = dr();
        DRReport before = dr.getDiagnostics().generateReport();
        dr.triggerFailover("dr-report");
        takeBackup(dr, "dr-report", "daily");
        dr.getBackupScheduler().unscheduleBackup("dr-report");
        dr.restoreFromBackup("dr-report-b", "prod");
        DRReport after = dr.getDiagnostics().generateReport();
        assertEquals(before.totalFailovers() + 1, after.totalFailovers());
        assertEquals(before.successfulFailovers() + 1, after.successfulFailovers());
        assertEquals(before.totalBackups() + 1, after.totalBackups());
        assertEquals(before.totalRestores() + 1, after.totalRestores());
        // The metrics map repeats the backup total under totalBackups.
        assertEquals(after.totalBackups(), after.metrics().get("totalBackups"));
    }
}
