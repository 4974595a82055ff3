/*
 * Runs a fixed six-stage pipeline for a build and keeps each build's progress in four concurrent
 * maps keyed by build id. execute marks each stage as current before a short sleep. It fails at
 * the test stage when the branch name contains "broken", and it stores the measured duration only
 * on success. The getters read whatever the latest execute call for that build id left in the
 * maps.
 */
package com.mivetix.core.cicd;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PipelineExecutor {
    private static final Logger log = LoggerFactory.getLogger(PipelineExecutor.class);
    /**
     * Each execute call stores a new list, so a rerun with the same build id replaces the earlier
     * history instead of adding to it.
     */
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<String>> completedStages = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String> currentStages = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, String> failedStages = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Long> durations = new ConcurrentHashMap<>();

    private static final List<String> STAGES = List.of("checkout", "build", "test", "analyze", "package", "deploy");

    public StageResult execute(String buildId, String branch) {
        log.info("Executing pipeline for build {} on branch {}", buildId, branch);
        long startTime = System.currentTimeMillis();
        CopyOnWriteArrayList<String> stages = new CopyOnWriteArrayList<>();
        String failed = null;
        for (String stage : STAGES) {
            currentStages.put(buildId, stage);
            // On interrupt the flag is restored and the loop carries on; every later sleep then
            // throws at once, so the remaining stages run with no delay.
            try { Thread.sleep(10); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            // The stage name is checked first, so branch is read only at the test stage; a null
            // branch gets through checkout and build and then throws NullPointerException.
            if ("test".equals(stage) && branch.contains("broken")) {
                failedStages.put(buildId, stage);
                failed = stage;
                // The failing stage is also recorded as completed, e.g. a broken branch leaves
                // [checkout, build, test]; currentStages stays at test and no duration is stored.
                stages.add(stage);
                completedStages.put(buildId, stages);
                log.warn("Stage {} failed for build {}", stage, buildId);
                return new StageResult(stage, false, 100, "Tests failed on broken branch");
            }
            stages.add(stage);
        }
        completedStages.put(buildId, stages);
        currentStages.put(buildId, "completed");
        long duration = System.currentTimeMillis() - startTime;
        durations.put(buildId, duration);
        log.info("Pipeline completed for build {}", buildId);
        return new StageResult("deploy", true, 500, "Pipeline completed successfully");
    }

    public String getCurrentStage(String buildId) { return currentStages.getOrDefault(buildId, "unknown"); }
    public List<String> getCompletedStages(String buildId) {
        CopyOnWriteArrayList<String> stages = completedStages.get(buildId);
        return stages == null ? List.of() : List.copyOf(stages);
    }
    public String getFailedStage(String buildId) { return failedStages.getOrDefault(buildId, null); }
    public long getPipelineDuration(String buildId) { return durations.getOrDefault(buildId, 0L); }
}
