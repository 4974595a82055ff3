/*
 * Coordinates a migration run by delegating to an engine, a compatibility analyzer, a transformer,
 * a verifier and a diagnostics recorder, each built here or injected. It keeps its own job map
 * apart from the engine's: startMigration puts the engine's new job into both, while
 * rollbackMigration replaces the job only here with a "rolled-back" copy. Status lookups read the
 * job state from this map and the progress fields from the engine, so a job must have been started
 * through this manager to be fully visible.
 */
package com.mivetix.core.migrationtools;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MigrationManager {

    private static final Logger log = LoggerFactory.getLogger(MigrationManager.class);

    private final MigrationEngine engine;
    private final CompatibilityAnalyzer compatibilityAnalyzer;
    private final DataTransformer dataTransformer;
    private final VerificationEngine verificationEngine;
    private final MigrationDiagnostics diagnostics;
    private final Map<String, MigrationJob> jobs;

    public MigrationManager() {
        this.engine = new MigrationEngine();
        this.compatibilityAnalyzer = new CompatibilityAnalyzer();
        this.dataTransformer = new DataTransformer();
        this.verificationEngine = new VerificationEngine();
        this.diagnostics = new MigrationDiagnostics();
        this.jobs = new ConcurrentHashMap<>();
    }

    /**
     * Arguments are stored without null checks, so a null component fails with
     * NullPointerException on its first use.
     */
    public MigrationManager(MigrationEngine engine,
                            CompatibilityAnalyzer compatibilityAnalyzer,
                            DataTransformer dataTransformer,
                            VerificationEngine verificationEngine,
                            MigrationDiagnostics diagnostics) {
        this.engine = engine;
        this.compatibilityAnalyzer = compatibilityAnalyzer;
        this.dataTransformer = dataTransformer;
        this.verificationEngine = verificationEngine;
        this.diagnostics = diagnostics;
        this.jobs = new ConcurrentHashMap<>();
    }

    public MigrationJob startMigration(String sourcePath, String targetPath, List<String> assetTypes) {
        // Counted before the engine runs, so the start is recorded even if execute throws.
        diagnostics.recordMigrationStarted();
        MigrationJob job = engine.execute(sourcePath, targetPath, assetTypes);
        jobs.put(job.jobId(), job);
        log.info("Migration started: {} -> {}", sourcePath, targetPath);
        return job;
    }

    public CompatibilityReport analyzeSource(String sourcePath) {
        // The fixed versions differ, so every report from here carries the "Version mismatch
        // detected" warning and is incompatible only for a null or blank path.
        return compatibilityAnalyzer.analyze(sourcePath, "1.0", "2.0");
    }

    public MigrationStatus getMigrationStatus(String jobId) {
        MigrationStatus status = engine.getStatus(jobId);
        MigrationJob job = jobs.get(jobId);
        // Returns null when the engine has no job, and the engine's own status unchanged when only
        // this map lacks it.
        if (status == null || job == null) {
            return status;
        }
        // Takes the status from this map, so a rolled-back job reports "rolled-back" while the
        // engine's copy still holds "executing".
        return new MigrationStatus(jobId, job.status(), status.progressPercent(), status.currentOperation(), status.lastUpdated());
    }

    public boolean rollbackMigration(String jobId) {
        MigrationJob job = jobs.get(jobId);
        if (job == null) {
            log.warn("Migration job not found for rollback: {}", jobId);
            return false;
        }
        // Rolling back an already rolled-back job succeeds again and counts another rollback.
        diagnostics.recordRollback();
        MigrationJob rolled = new MigrationJob(jobId, job.sourcePath(), job.targetPath(), job.assetTypes(), "rolled-back", Instant.now());
        jobs.put(jobId, rolled);
        log.info("Migration rolled back: {}", jobId);
        return true;
    }

    public MigrationReport getMigrationReport(String jobId) {
        MigrationJob job = jobs.get(jobId);
        if (job == null) {
            return null;
        }
        // success is false only for a job in the "rolled-back" state.
        return new MigrationReport(jobId, job.sourcePath(), job.targetPath(), 100, 0, 0L, !"rolled-back".equals(job.status()), Instant.now());
    }

    public MigrationEngine getEngine() {
        return engine;
    }

    public CompatibilityAnalyzer getCompatibilityAnalyzer() {
        return compatibilityAnalyzer;
    }

    public DataTransformer getDataTransformer() {
        return dataTransformer;
    }

    public VerificationEngine getVerificationEngine() {
        return verificationEngine;
    }

    public MigrationDiagnostics getDiagnostics() {
        return diagnostics;
    }
}
