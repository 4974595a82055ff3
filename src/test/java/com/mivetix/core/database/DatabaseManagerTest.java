/*
 * Checks DatabaseManager and the parts it exposes (schema, migrations, backups, connection pool,
 * replicas, audit log, diagnostics) on the instance that bootstrap has already initialized. The
 * tests share that instance, so they use prefixed ids and versions and compare counts against
 * baselines taken in the same test. Several tests also leave state behind, such as applied
 * migrations, acquired connections and a changed primary.
 */
package com.mivetix.core.database;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class DatabaseManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static DatabaseManager db() { return Hero.services().resolve(DatabaseManager.class); }

    @Test
    void startInitializesOnceWithDefaultTables() {
        DatabaseManager db = db();
        // A second initialize returns false because bootstrap already ran it and created the three
        // default tables.
        assertFalse(db.initialize());
        DatabaseStatus status = db.getStatus();
        assertEquals("connected", status.status());
        assertEquals(3, status.tableCount());
        assertTrue(db.schemaRegistry().getAllTables().containsAll(List.of("users", "assets", "audit_log")));
        assertTrue(db.schemaRegistry().tableExists("users"));
        assertFalse(db.schemaRegistry().tableExists(null));
        assertNull(db.schemaRegistry().getTableSchema("dbm-none"));
    }

    @Test
    void migrationsApplyAndRollBackToThePreviousVersion() {
        DatabaseManager db = db();
        MigrationResult applied = db.migrate("9.1.0");
        // A successful migration reports its version and the description "Migration to" followed
        // by that version.
        assertEquals(List.of(true, "9.1.0", "Migration to 9.1.0"), List.of(applied.success(), applied.version(), applied.description()));
        db.migrate("9.2.0");
        assertEquals("9.2.0", db.getStatus().currentVersion());
        assertTrue(db.migrationEngine().validateMigration("9.2.0"));
        // Rolling back 9.2.0 returns the current version to 9.1.0. A version that was never
        // applied cannot be rolled back.
        assertTrue(db.migrationEngine().rollbackMigration("9.2.0"));
        assertEquals("9.1.0", db.migrationEngine().getCurrentVersion());
        assertFalse(db.migrationEngine().rollbackMigration("9.9.9"));
        // A null version gives a failure record with the message "version must not be null" and a
        // count of 0.
        assertEquals(new MigrationResult(false, null, "version must not be null", 0), db.migrate(null));
        assertEquals("migration not found", db.migrationEngine().applyMigration("dbm-unknown").description());
    }

    @Test
    void backupsRestoreOnlyWhenTaken() {
        DatabaseManager db = db();
        assertTrue(db.backup("dbm-b1"));
        assertTrue(db.backup("dbm-b2"));
        BackupStatus status = db.backupCoordinator().getBackupStatus("dbm-b1");
        assertEquals("completed", status.status());
        // The expected size is 3 * 1024 = 3072 bytes.
        assertEquals(3 * 1024, status.sizeBytes());
        assertTrue(db.restore("dbm-b1"));
        // Only a backup that was taken and not deleted can be restored. A null name fails both
        // backup and restore.
        assertFalse(db.restore("dbm-nope"));
        assertFalse(db.restore(null));
        assertFalse(db.backup(null));
        assertTrue(db.backupCoordinator().deleteBackup("dbm-b2"));
        assertFalse(db.restore("dbm-b2"));
    }

    @Test
    void connectionPoolMovesConnectionsBetweenIdleAndActive() {
        ConnectionPool pool = db().connectionPool();
        PoolStatus start = pool.getPoolStatus();
        ConnectionInfo a = pool.acquireConnection();
        ConnectionInfo b = pool.acquireConnection();
        assertTrue(a.connectionId().startsWith("conn-"));
        // Each acquire moves a connection from idle to active, and idle never drops below zero.
        // For example, active 0 and idle 5 becomes active 2 and idle 3, while idle 1 becomes idle
        // 0.
        assertEquals(new PoolStatus(start.active() + 2, Math.max(0, start.idle() - 2), start.max(), 0), pool.getPoolStatus());
        pool.releaseConnection(a.connectionId());
        pool.releaseConnection(b.connectionId());
        // A second release of the same id, or a release of null, changes nothing, so the status
        // returns exactly to the start.
        pool.releaseConnection(b.connectionId());
        pool.releaseConnection(null);
        assertEquals(start, pool.getPoolStatus());
        // Acquiring idle + 2 connections leaves no idle ones, and these connections stay acquired
        // in the shared pool.
        for (int i = 0; i < start.idle() + 2; i++) pool.acquireConnection();
        assertEquals(0, pool.getIdleConnections());
        // A maximum of 0 is rejected and the old limit is kept.
        pool.setMaxConnections(0);
        assertEquals(start.max(), pool.getMaxConnections());
    }

    @Test
    void replicasSwitchOverOnlyToKnownOnes() {
        ReplicationManager replication = db().replicationManager();
        assertTrue(replication.isReplicationHealthy());
        replication.addReplica("replica://dbm-r3:5432");
        // switchover succeeds only for a replica that was added, and that replica becomes primary.
        assertTrue(replication.switchover("replica://dbm-r3:5432"));
        assertEquals("replica://dbm-r3:5432", replication.getPrimary());
        assertFalse(replication.switchover("replica://dbm-ghost:5432"));
        // An unknown replica reports a lag of -1, and a known one reports a lag of zero or more.
        assertEquals(-1, replication.checkReplicationLag("replica://dbm-ghost:5432"));
        assertTrue(replication.checkReplicationLag("replica://dbm-r3:5432") >= 0);
        replication.removeReplica("replica://dbm-r3:5432");
        assertFalse(replication.getReplicas().contains("replica://dbm-r3:5432"));
    }

    @Test
    void auditLogKeepsEntriesInOrder() {
        AuditStore audit = db().auditStore();
        int count = audit.entryCount();
        audit.logAuditEntry("dbm-admin", "DBM_DROP", "users");
        audit.logAuditEntry("dbm-admin", "DBM_GRANT", "bob");
        // Entries with a null user or a null action are dropped, so only two are added.
        audit.logAuditEntry(null, "DBM_DROP", "x");
        audit.logAuditEntry("dbm-admin", null, "x");
        assertEquals(count + 2, audit.entryCount());
        // Ids are numbered one after the last count. With count 7, the first new entry is
        // "audit-8".
        assertEquals("audit-" + (count + 1), audit.getAuditEntries("dbm-admin").get(0).id());
        assertEquals(1, audit.getAuditEntriesByAction("DBM_DROP").size());
        // getRecentEntries returns the last entries in the order they were logged.
        assertEquals(List.of("DBM_DROP", "DBM_GRANT"), audit.getRecentEntries(2).stream().map(AuditEntry::action).toList());
    }

    @Test
    void reportCountsMigrationsBackupsAndQueries() {
        DatabaseManager db = db();
        DatabaseDiagnostics.DatabaseReport before = db.diagnostics().generateReport();
        db.migrate("9.5.0");
        db.backup("dbm-rb");
        db.runQuery("SELECT id FROM users WHERE id = 1", Map.of());
        DatabaseDiagnostics.DatabaseReport after = db.diagnostics().generateReport();
        assertEquals(before.totalMigrations() + 1, after.totalMigrations());
        assertEquals(before.successfulMigrations() + 1, after.successfulMigrations());
        assertEquals(before.totalBackups() + 1, after.totalBackups());
        assertEquals(before.totalQueries() + 1, after.totalQueries());
        // The query runs without errors, so errorCount is expected to stay at 0.
        assertEquals(0, after.errorCount());
    }
}
