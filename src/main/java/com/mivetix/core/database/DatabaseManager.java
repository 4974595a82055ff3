/*
 * Wires the database subsystems together behind one entry point. It creates one instance of each
 * in the constructor and exposes them through accessors. initialize marks the manager started,
 * records the start time and registers three default tables. shutdown clears that flag, which
 * drives the connected or disconnected status and the uptime in getStatus. migrate, backup and
 * runQuery forward to the migration engine, backup coordinator and query optimizer, then record
 * the outcome in diagnostics.
 */
package com.mivetix.core.database;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Orchestrates all database subsystems.
 */
public class DatabaseManager {
    private static final Logger log = LoggerFactory.getLogger(DatabaseManager.class);

    private final SchemaRegistry schemaRegistry;
    private final MigrationEngine migrationEngine;
    private final BackupCoordinator backupCoordinator;
    private final QueryOptimizer queryOptimizer;
    private final ReplicationManager replicationManager;
    private final ConnectionPool connectionPool;
    private final AuditStore auditStore;
    private final DatabaseDiagnostics diagnostics;

    /**
     * Only the caller that flips this from false to true performs the setup in initialize.
     */
    private final AtomicBoolean initialized;
    private final AtomicLong startTime;

    public DatabaseManager() {
        this.schemaRegistry = new SchemaRegistry();
        this.migrationEngine = new MigrationEngine();
        this.backupCoordinator = new BackupCoordinator();
        this.queryOptimizer = new QueryOptimizer();
        this.replicationManager = new ReplicationManager();
        this.connectionPool = new ConnectionPool();
        this.auditStore = new AuditStore();
        this.diagnostics = new DatabaseDiagnostics();
        this.initialized = new AtomicBoolean(false);
        this.startTime = new AtomicLong();
    }

    /**
     * Initialize the database manager.
     */
    public boolean initialize() {
        // A second call returns false without touching anything. After shutdown the flag is false
        // again, so initialize can run anew, re-registering the same three tables (put overwrites
        // them) and resetting the start time.
        if (initialized.compareAndSet(false, true)) {
            startTime.set(Instant.now().toEpochMilli());

            // Register default schemas
            schemaRegistry.registerTable("users", "id INT, name VARCHAR, email VARCHAR");
            schemaRegistry.registerTable("assets", "id INT, asset_id VARCHAR, content_type VARCHAR");
            schemaRegistry.registerTable("audit_log", "id INT, user_id VARCHAR, action VARCHAR");

            log.info("Database initialized with {} tables", schemaRegistry.getTableCount());
            return true;
        }

        return false;
    }

    /**
     * Run a migration.
     */
    public MigrationResult migrate(String targetVersion) {
        if (targetVersion == null) {
            // Fails without touching the engine or diagnostics.
            return new MigrationResult(false, targetVersion, "version must not be null", 0);
        }

        // Creating the script right before applying it means applyMigration always finds it. The
        // result here therefore succeeds for any non-null version, and the current version becomes
        // targetVersion.
        migrationEngine.createMigration(targetVersion, "Migration to " + targetVersion, "SCRIPT");
        MigrationResult result = migrationEngine.applyMigration(targetVersion);
        diagnostics.recordMigration(result.success());

        return result;
    }

    /**
     * Perform a backup.
     */
    public boolean backup(String backupId) {
        if (backupId == null) {
            return false;
        }

        // The backup size follows from the table count; after initialize that is 3 tables, or 3072
        // bytes.
        List<String> tables = schemaRegistry.getAllTables();
        boolean result = backupCoordinator.createBackup(backupId, tables);
        diagnostics.recordBackup(result);

        return result;
    }

    /**
     * Restore a backup.
     */
    public boolean restore(String backupId) {
        if (backupId == null) {
            return false;
        }

        return backupCoordinator.restoreBackup(backupId);
    }

    /**
     * Get database status.
     */
    public DatabaseStatus getStatus() {
        // Uptime is the milliseconds since the last successful initialize, and 0 while not
        // initialized.
        return new DatabaseStatus(
            initialized.get() ? "connected" : "disconnected",
            migrationEngine.getCurrentVersion(),
            connectionPool.getActiveConnections(),
            schemaRegistry.getTableCount(),
            initialized.get() ? Instant.now().toEpochMilli() - startTime.get() : 0
        );
    }

    /**
     * Execute a query with optimization.
     */
    public QueryResult runQuery(String query, Map<String, Object> params) {
        if (query == null || query.isBlank()) {
            return new QueryResult(false, List.of(), 0, 0);
        }

        // The timing covers only the analysis call, and the analysis result itself is discarded.
        long start = Instant.now().toEpochMilli();

        // Analyze query
        queryOptimizer.analyzeQuery(query);

        // Simulate execution
        long slowQueryThreshold = 100; // ms
        long duration = Instant.now().toEpochMilli() - start;

        // Every non-blank query is recorded here, slow or not. Blank ones return an unsuccessful
        // empty result above and are not counted.
        diagnostics.recordQuery(duration);

        List<Map<String, Object>> rows = new ArrayList<>();
        // The result is always the single fixed row id=1, result=success, whatever the query and
        // params.
        rows.add(new ConcurrentHashMap<>(Map.of("id", 1, "result", "success")));

        // Only queries taking strictly more than 100 ms go to the optimizer's slow-query list,
        // with the table given as unknown and the start time as the timestamp.
        if (duration > slowQueryThreshold) {
            queryOptimizer.recordSlowQuery(new SlowQuery(query, duration, "unknown", start));
        }

        log.info("Executed query in {} ms: {}", duration, query);
        return new QueryResult(true, List.copyOf(rows), duration, rows.size());
    }

    /**
     * Shutdown the database manager.
     */
    public void shutdown() {
        // Only the flag changes; subsystem state is kept, so counts, backups and schemas survive a
        // later initialize.
        initialized.set(false);
        log.info("Database shut down");
    }

    // Subsystem accessors
    public SchemaRegistry schemaRegistry() {
        return schemaRegistry;
    }

    public MigrationEngine migrationEngine() {
        return migrationEngine;
    }

    public BackupCoordinator backupCoordinator() {
        return backupCoordinator;
    }

    public QueryOptimizer queryOptimizer() {
        return queryOptimizer;
    }

    public ReplicationManager replicationManager() {
        return replicationManager;
    }

    public ConnectionPool connectionPool() {
        return connectionPool;
    }

    public AuditStore auditStore() {
        return auditStore;
    }

    public DatabaseDiagnostics diagnostics() {
        return diagnostics;
    }
}
