/*
 * Takes a build from trigger to deployment. triggerBuild runs the build, the pipeline and
 * packaging on the caller's thread, and stores a BuildRecord that is replaced whenever the status
 * changes. The recorded status gates later calls: only a success build can be promoted, and only a
 * build not yet success or failed can be cancelled. Promotions and rollbacks go through
 * EnvironmentPromoter. Each one that succeeds appends that environment's current deployment to a
 * per-environment history, while diagnostics counts triggers, outcomes and promotions along the
 * way.
 */
package com.mivetix.core.cicd;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CICDManager {

    private static final Logger log = LoggerFactory.getLogger(CICDManager.class);

    private final PipelineExecutor pipelineExecutor;
    private final BuildRunner buildRunner;
    private final ArtifactSigner artifactSigner;
    private final EnvironmentPromoter environmentPromoter;
    private final CICDDiagnostics diagnostics;
    /**
     * Holds the latest record per build id; records are immutable, so each status change puts a
     * new one.
     */
    private final ConcurrentHashMap<String, BuildRecord> builds = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, List<DeploymentRecord>> deploymentHistory = new ConcurrentHashMap<>();
    /**
     * Stores the pipeline's failure message, set only when the pipeline fails, so getBuildStatus
     * reports null otherwise.
     */
    private final ConcurrentHashMap<String, String> errorMessages = new ConcurrentHashMap<>();

    public CICDManager(PipelineExecutor pipelineExecutor, BuildRunner buildRunner,
                        ArtifactSigner artifactSigner, EnvironmentPromoter environmentPromoter,
                        CICDDiagnostics diagnostics) {
        this.pipelineExecutor = pipelineExecutor;
        this.buildRunner = buildRunner;
        this.artifactSigner = artifactSigner;
        this.environmentPromoter = environmentPromoter;
        this.diagnostics = diagnostics;
    }

    public BuildRecord triggerBuild(String branch, String commitHash) {
        diagnostics.recordBuildTriggered();
        String buildId = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        BuildRecord record = new BuildRecord(buildId, branch, commitHash, "triggered", now, null);
        builds.put(buildId, record);
        log.info("Triggered build {} on branch {}", new Object[]{buildId, branch});

        // The source URL is a fixed prefix followed by the branch name.
        boolean buildOk = buildRunner.runBuild(buildId, "https://repo/" + branch);
        if (!buildOk) {
            diagnostics.recordBuildFailure(branch);
            BuildRecord failed = new BuildRecord(buildId, branch, commitHash, "failed", now, System.currentTimeMillis());
            builds.put(buildId, failed);
            return failed;
        }

        // The pipeline runs only after a successful build, and its success decides the final
        // status.
        StageResult stageResult = pipelineExecutor.execute(buildId, branch);
        if (stageResult.success()) {
            buildRunner.packageArtifact(buildId);
            diagnostics.recordBuildSuccess(branch);
            BuildRecord success = new BuildRecord(buildId, branch, commitHash, "success", now, System.currentTimeMillis());
            builds.put(buildId, success);
            return success;
        }

        diagnostics.recordBuildFailure(branch);
        errorMessages.put(buildId, stageResult.message());
        BuildRecord failed = new BuildRecord(buildId, branch, commitHash, "failed", now, System.currentTimeMillis());
        builds.put(buildId, failed);
        return failed;
    }

    public BuildStatus getBuildStatus(String buildId) {
        BuildRecord record = builds.get(buildId);
        if (record == null) {
            // An unknown id still gets a status object, with status not_found and zero duration,
            // instead of null.
            return new BuildStatus(buildId, "not_found", "unknown", null, "Build not found", 0);
        }
        String currentStage = pipelineExecutor.getCurrentStage(buildId);
        String failedStage = pipelineExecutor.getFailedStage(buildId);
        // Duration exists only for finished records: triggered at 1000 and completed at 3500 gives
        // 2500 ms, otherwise 0.
        long duration = record.completedAt() != null ? record.completedAt() - record.triggeredAt() : 0;
        return new BuildStatus(buildId, record.status(), currentStage, failedStage, errorMessages.get(buildId), duration);
    }

    public boolean cancelBuild(String buildId) {
        BuildRecord record = builds.get(buildId);
        // Only a record with some other status, such as triggered or cancelled, can be cancelled,
        // and cancelling again resets completedAt.
        if (record == null || "success".equals(record.status()) || "failed".equals(record.status())) {
            return false;
        }
        BuildRecord cancelled = new BuildRecord(buildId, record.branch(), record.commitHash(),
                "cancelled", record.triggeredAt(), System.currentTimeMillis());
        builds.put(buildId, cancelled);
        log.info("Cancelled build {}", new Object[]{buildId});
        return true;
    }

    public boolean promoteArtifact(String buildId, String environment) {
        BuildRecord record = builds.get(buildId);
        if (record == null || !"success".equals(record.status())) {
            return false;
        }
        // Checked here as well as inside promote, so an invalid name returns false before anything
        // else is called.
        if (!environmentPromoter.validateEnvironment(environment)) {
            return false;
        }
        PromotionResult result = environmentPromoter.promote(buildId, environment);
        if (result.success()) {
            diagnostics.recordPromotion(environment);
            DeploymentRecord dep = environmentPromoter.getCurrentDeployment(environment);
            // Appends the deployment that promote just stored for this environment.
            deploymentHistory.computeIfAbsent(environment, k -> new ArrayList<>()).add(dep);
            return true;
        }
        return false;
    }

    public boolean rollbackDeployment(String environment) {
        boolean result = environmentPromoter.rollback(environment);
        if (result) {
            // The appended record is the rolled_back copy, so the history shows the rollback as
            // its own entry.
            DeploymentRecord dep = environmentPromoter.getCurrentDeployment(environment);
            deploymentHistory.computeIfAbsent(environment, k -> new ArrayList<>()).add(dep);
            log.info("Rolled back deployment in {}", new Object[]{environment});
        }
        return result;
    }

    public List<String> getPipelineLog(String buildId) {
        return buildRunner.getBuildLog(buildId);
    }

    public List<DeploymentRecord> getDeploymentHistory(String environment) {
        return deploymentHistory.getOrDefault(environment, List.of());
    }
}
