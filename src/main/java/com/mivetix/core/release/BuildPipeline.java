/*
 * Runs a release manifest through a fixed sequence of build stages and stops at the first stage
 * that reports failure. execute walks the stage list in order, and processStage dispatches each
 * stage to its check method. No per-run state is kept, so one instance can run several manifests.
 */
package com.mivetix.core.release;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/** Build pipeline for creating release artifacts. */
public class BuildPipeline {
    private static final Logger log = LoggerFactory.getLogger(BuildPipeline.class);

    public enum BuildStage { VALIDATE, SIGN, PACKAGE, PUBLISH }

    private final List<BuildStage> stages = new ArrayList<>();

    /**
     * Stages are added in enum declaration order, VALIDATE, SIGN, PACKAGE, PUBLISH, and execute
     * runs them in that order.
     */
    public BuildPipeline() {
        stages.addAll(List.of(BuildStage.values()));
    }

    /**
     * Returns false as soon as one stage fails and skips the rest; e.g. a manifest with no
     * signature passes VALIDATE, fails SIGN and never reaches PACKAGE.
     */
    public boolean execute(ReleaseManifest manifest) {
        log.info("Build pipeline started for {}", manifest.version());
        for (var stage : stages) {
            log.info("Executing stage: {}", stage);
            if (!processStage(stage, manifest)) {
                log.error("Stage failed: {}", stage);
                return false;
            }
        }
        log.info("Build pipeline completed for {}", manifest.version());
        return true;
    }

    private boolean processStage(BuildStage stage, ReleaseManifest manifest) {
        // A switch expression over the enum must be exhaustive, so a new BuildStage constant
        // without a case here does not compile.
        return switch (stage) {
            case VALIDATE -> validate(manifest);
            case SIGN -> sign(manifest);
            case PACKAGE -> packageArtifacts(manifest);
            case PUBLISH -> publish(manifest);
        };
    }

    private boolean validate(ReleaseManifest manifest) {
        // Passes only when a version is set and the artifact list has at least one entry.
        return manifest.version() != null && !manifest.artifacts().isEmpty();
    }

    private boolean sign(ReleaseManifest manifest) {
        // Requires a non-null, non-empty signature; its content is not checked.
        return manifest.signature() != null && !manifest.signature().isEmpty();
    }

    private boolean packageArtifacts(ReleaseManifest manifest) {
        return true;
    }

    private boolean publish(ReleaseManifest manifest) {
        return true;
    }

    /**
     * Returns an unmodifiable copy, so callers cannot change the stage order.
     */
    public List<BuildStage> stages() { return List.copyOf(stages); }
}
