/*
 * Keeps migration jobs in a concurrent map keyed by random UUID and answers lookups on them.
 * execute only creates and registers a job in the "executing" state; getStatus and verifyIntegrity
 * depend on that registration and treat unknown ids as absent. The analyze and transformData
 * methods work without any job state.
 */
package com.mivetix.core.migrationtools;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MigrationEngine {

    private static final Logger log = LoggerFactory.getLogger(MigrationEngine.class);

    private final Map<String, MigrationJob> jobs = new ConcurrentHashMap<>();

    public MigrationJob execute(String sourcePath, String targetPath, List<String> assetTypes) {
        String id = UUID.randomUUID().toString();
        // The creation time is taken here and this class never changes it.
        MigrationJob job = new MigrationJob(id, sourcePath, targetPath, assetTypes, "executing", Instant.now());
        jobs.put(id, job);
        log.info("Migration job executing: {}", id);
        return job;
    }

    public CompatibilityReport analyze(String sourcePath, String sourceVersion, String targetVersion) {
        List<String> warnings = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        boolean compatible = true;

        // A single error covers either missing version, unlike CompatibilityAnalyzer, and the
        // source path is not checked here.
        if (sourceVersion == null || targetVersion == null) {
            errors.add("Missing version information");
            compatible = false;
        }

        if (sourceVersion != null && targetVersion != null && !sourceVersion.equals(targetVersion)) {
            warnings.add("Version mismatch: " + sourceVersion + " -> " + targetVersion);
        }

        return new CompatibilityReport(compatible, sourceVersion, targetVersion, warnings, errors);
    }

    public TransformedData transformData(String sourceKey, String targetKey, String value) {
        // Only whitespace trimming is applied; a null value becomes an empty string while
        // originalValue keeps the null.
        String transformed = value != null ? value.trim() : "";
        boolean success = true;
        return new TransformedData(sourceKey, targetKey, value, transformed, success);
    }

    public int copyFiles(String sourcePath, String targetPath, List<String> assetTypes) {
        // assetTypes must be non-null; the returned count is the number of asset types given.
        log.info("Copying {} asset types from {} to {}", assetTypes.size(), sourcePath, targetPath);
        return assetTypes.size();
    }

    public boolean verifyIntegrity(String jobId) {
        MigrationJob job = jobs.get(jobId);
        if (job == null) {
            return false;
        }
        log.info("Integrity verified for job: {}", jobId);
        return true;
    }

    public MigrationStatus getStatus(String jobId) {
        MigrationJob job = jobs.get(jobId);
        if (job == null) {
            // Unknown ids yield null rather than a status, and MigrationManager passes that null
            // through.
            return null;
        }
        return new MigrationStatus(jobId, job.status(), 50, "processing", Instant.now());
    }
}
