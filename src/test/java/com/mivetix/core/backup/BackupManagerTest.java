/*
 * Tests BackupManager together with the BackupStore it writes to, both taken from the started
 * registry. The tests create records with a retention given in days, move them through their
 * states and prune the expired ones. Each test uses its own backup ids and reads counts before
 * changing anything, because records from other tests stay in the store.
 */
package com.mivetix.core.backup;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.time.Instant;

import static org.junit.jupiter.api.Assertions.*;

class BackupManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    @Test
    void createdBackupIsStoredWithItsRetention() {
        BackupManager backups = Hero.services().resolve(BackupManager.class);
        BackupStore store = Hero.services().resolve(BackupStore.class);
        // The last argument is the retention in days; the check below measures the span from
        // created to expires against it.
        BackupRecord record = backups.createBackup("bk-nightly", true, false, 1_048_576, 7);
        assertEquals(BackupState.CREATED, record.state());
        Duration retention = Duration.between(record.created(), record.expires());
        // The span must be at least seven days and less than seven days plus one second.
        assertTrue(retention.compareTo(Duration.ofDays(7)) >= 0 && retention.compareTo(Duration.ofDays(7).plusSeconds(1)) < 0);
        assertEquals(record, store.get(record.backupId()).orElseThrow());
    }

    @Test
    void stateChangesApplyToKnownBackupsOnly() {
        BackupManager backups = Hero.services().resolve(BackupManager.class);
        BackupStore store = Hero.services().resolve(BackupStore.class);
        BackupRecord a = backups.createBackup("bk-a", false, true, 10, 7);
        BackupRecord b = backups.createBackup("bk-b", false, false, 20, 7);
        BackupRecord c = backups.createBackup("bk-c", false, false, 30, 7);
        // The count is read first to show that state changes on known ids add no records, and that
        // an unknown id creates none.
        int count = store.count();
        backups.verifyBackup(a.backupId());
        backups.restoreBackup(b.backupId());
        backups.markFailed(c.backupId());
        backups.verifyBackup("bk-unknown");
        assertEquals(count, store.count());
        assertTrue(store.get("bk-unknown").isEmpty());
        assertEquals(BackupState.VERIFIED, store.get(a.backupId()).orElseThrow().state());
        assertEquals(BackupState.RESTORED, store.get(b.backupId()).orElseThrow().state());
        assertEquals(BackupState.FAILED, store.get(c.backupId()).orElseThrow().state());
        assertTrue(store.getByState(BackupState.VERIFIED).stream().anyMatch(r -> r.backupId().equals(a.backupId())));
        assertFalse(store.getByState(BackupState.VERIFIED).stream().anyMatch(r -> r.backupId().equals(b.backupId())));
    }

    @Test
    void pruneRemovesOnlyExpiredBackups() throws InterruptedException {
        BackupManager backups = Hero.services().resolve(BackupManager.class);
        BackupStore store = Hero.services().resolve(BackupStore.class);
        // A retention of zero days expires at once, while one day keeps the second record well
        // past the prune.
        BackupRecord gone = backups.createBackup("bk-expiring", false, false, 1, 0);
        BackupRecord kept = backups.createBackup("bk-kept", false, false, 1, 1);
        while (!Instant.now().isAfter(gone.expires())) Thread.sleep(1);
        backups.pruneExpired();
        assertTrue(store.get(gone.backupId()).isEmpty());
        assertTrue(store.get(kept.backupId()).isPresent());
    }
}
