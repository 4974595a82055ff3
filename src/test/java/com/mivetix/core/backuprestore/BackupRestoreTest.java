/*
 * Tests the backup-and-restore BackupManager from this package and the helpers it exposes: the
 * restore manager, browser, diagnostics, schedule, snapshot and retention managers. A backup made
 * for a user from a list of data types yields one snapshot per type, and all of them share one
 * backup id. Listing, restoring, deleting, verifying and retention all act on those snapshots.
 * Each test uses its own user ids, because the manager keeps its state between tests.
 */
package com.mivetix.core.backuprestore;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class BackupRestoreTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static BackupManager backups() { return Hero.services().resolve(BackupManager.class); }

    @Test
    void createBackupMakesOneSnapshotPerTypeAndIsCounted() {
        BackupManager backups = backups();
        BackupReport before = backups.backupDiagnostics().generateReport();
        // Two data types give two snapshots, and listBackups finds both by the user id.
        BackupResult result = backups.createBackup("bkr-create", List.of("worlds", "settings"));
        assertTrue(result.success());
        assertEquals(2, result.snapshotCount());
        assertEquals("Backup created successfully", result.message());
        assertEquals(2, backups.listBackups("bkr-create").size());
        // An empty type list is refused with no backup id and zero snapshots. A null user lists
        // nothing.
        assertEquals(new BackupResult(false, null, 0, "Invalid parameters"), backups.createBackup("bkr-create", List.of()));
        assertEquals(List.of(), backups.listBackups(null));

        BackupReport after = backups.backupDiagnostics().generateReport();
        assertEquals(before.totalBackups() + 2, after.totalBackups());
        assertEquals(before.successfulBackups() + 1, after.successfulBackups());
        // The refused call made with no types is counted as a failed backup.
        assertEquals(before.failedBackups() + 1, after.failedBackups());
    }

    @Test
    void restoreIsPreviewedRolledBackAndKeptPerUser() {
        BackupManager backups = backups();
        String mine = backups.createBackup("bkr-r1", List.of("worlds", "settings")).backupId();
        String theirs = backups.createBackup("bkr-r2", List.of("worlds")).backupId();
        // The preview names the types in the backup; it is compared as a set because the order is
        // not part of the contract.
        assertEquals(Set.of("worlds", "settings"), Set.copyOf(backups.restoreManager().previewRestore(mine).dataTypes()));
        assertTrue(backups.restoreBackup(mine));
        assertTrue(backups.restoreBackup(theirs));
        assertFalse(backups.restoreBackup("bkr-unknown"));
        assertFalse(backups.restoreBackup(null));

        // Restore history is kept per user: bkr-r1 sees only its own restore, and that restore
        // covered both of its snapshots.
        List<RestoreResult> history = backups.restoreManager().getRestoreHistory("bkr-r1");
        assertEquals(1, history.size());
        assertEquals(2, history.get(0).restoredCount());
        // A rollback keeps the entry in the history and changes its message to "Rolled back"
        // instead of removing it.
        assertTrue(backups.restoreManager().rollback(history.get(0).restoreId()));
        assertEquals("Rolled back", backups.restoreManager().getRestoreHistory("bkr-r1").get(0).message());
        assertFalse(backups.restoreManager().rollback("bkr-unknown"));
    }

    @Test
    void browseFindsSnapshotsByDateTypeAndName() {
        BackupManager backups = backups();
        // The start time is read before the backup, so both new snapshots fall inside the range
        // from it to now.
        long from = System.currentTimeMillis();
        backups.createBackup("bkr-browse", List.of("worlds", "screenshots"));
        BackupBrowser browser = backups.backupBrowser();
        assertEquals(2, browser.browseByDate("bkr-browse", from, System.currentTimeMillis()).size());
        // The type match ignores case, since "WORLDS" finds the worlds snapshot. Search matches
        // part of the type name, so "shot" finds screenshots.
        assertEquals(1, browser.browseByType("bkr-browse", "WORLDS").size());
        assertEquals("screenshots", browser.search("bkr-browse", "shot").get(0).dataType());
        assertNotNull(browser.getLatest("bkr-browse"));
        assertNull(browser.getLatest("bkr-nobody"));
    }

    @Test
    void deleteRemovesTheBackupsSnapshots() {
        BackupManager backups = backups();
        String gone = backups.createBackup("bkr-del", List.of("worlds", "settings")).backupId();
        // A second backup for the same user gets its own id, so deleting the first removes only
        // the first backup's two snapshots.
        String kept = backups.createBackup("bkr-del", List.of("skins")).backupId();
        assertTrue(backups.deleteBackup(gone));
        assertEquals(List.of(kept), backups.listBackups("bkr-del").stream().map(BackupSnapshot::backupId).toList());
        assertFalse(backups.restoreBackup(gone));
        assertFalse(backups.deleteBackup(null));
    }

    @Test
    void verifyChecksKnownBackupsAndIsCounted() {
        BackupManager backups = backups();
        String id = backups.createBackup("bkr-verify", List.of("worlds")).backupId();
        long verifications = backups.backupDiagnostics().generateReport().totalVerifications();
        IntegrityReport report = backups.verifyBackup(id);
        assertTrue(report.valid());
        // The report carries the hash computed for the snapshot data, 64 characters long.
        assertEquals(64, report.computedHash().length());
        assertEquals(verifications + 1, backups.backupDiagnostics().generateReport().totalVerifications());
        assertFalse(backups.verifyBackup("bkr-unknown").valid());
    }

    @Test
    void schedulesArePausedResumedAndDue() throws InterruptedException {
        ScheduleManager schedules = backups().scheduleManager();
        BackupSchedule schedule = schedules.scheduleBackup("bkr-sched", "0 3 * * *", List.of("worlds"));
        // Two schedules for one user are both kept and both counted by getUserSchedules.
        BackupSchedule other = schedules.scheduleBackup("bkr-sched", "0 4 * * *", List.of("settings"));
        assertTrue(schedule.active());
        assertEquals(2, schedules.getUserSchedules("bkr-sched").size());
        // After the short pause both new schedules are reported as due.
        Thread.sleep(2);
        assertTrue(schedules.processDueBackups().containsAll(List.of(schedule.id(), other.id())));
        schedules.pauseSchedule(schedule.id());
        // A paused schedule is skipped by processDueBackups until it is resumed.
        assertFalse(schedules.processDueBackups().contains(schedule.id()));
        schedules.resumeSchedule(schedule.id());
        assertTrue(schedules.getSchedule(schedule.id()).active());
        schedules.unscheduleBackup(other.id());
        // After unscheduling, the remaining schedule is returned whole and equal to the one first
        // created.
        assertEquals(List.of(schedule), schedules.getUserSchedules("bkr-sched"));
        // A schedule with no data types is refused with null.
        assertNull(schedules.scheduleBackup("bkr-sched", "0 3 * * *", List.of()));
    }

    @Test
    void retentionKeepsTheNewestWithinTheLimit() throws InterruptedException {
        BackupManager backups = backups();
        RetentionManager retention = backups.retentionManager();
        String older = backups.createBackup("bkr-ret", List.of("worlds")).backupId();
        // The pauses give the three backups distinct creation times, so their order by age is
        // certain.
        Thread.sleep(5);
        String newer = backups.createBackup("bkr-ret", List.of("worlds")).backupId();
        Thread.sleep(5);
        String newest = backups.createBackup("bkr-ret", List.of("worlds")).backupId();
        // With no policy set for the user, nothing is removed and the dry run names nothing.
        assertEquals(0, retention.enforcePolicy("bkr-ret"));
        assertEquals(List.of(), retention.dryRun("bkr-ret"));

        retention.setPolicy("bkr-ret", 2, 3_600_000);
        String olderSnapshot = backups.snapshotManager().getSnapshots(older).get(0).id();
        // With three backups and a count limit of two, only the oldest snapshot is over the limit;
        // the dry run names it without removing it, and enforcePolicy then removes exactly that
        // one.
        assertEquals(List.of(olderSnapshot), retention.dryRun("bkr-ret"));
        assertEquals(1, retention.enforcePolicy("bkr-ret"));
        // The remaining snapshots are sorted newest first before comparing, since listBackups
        // promises no order.
        assertEquals(List.of(newest, newer), backups.listBackups("bkr-ret").stream()
                .sorted((a, b) -> Long.compare(b.createdAt(), a.createdAt())).map(BackupSnapshot::backupId).toList());

        // the age limit applies even while the count is within the limit
        retention.setPolicy("bkr-ret", 5, 1);
        // The pause makes both remaining snapshots older than the new age limit of 1.
        Thread.sleep(5);
        assertEquals(2, retention.enforcePolicy("bkr-ret"));
        assertTrue(backups.listBackups("bkr-ret").isEmpty());
    }
}
