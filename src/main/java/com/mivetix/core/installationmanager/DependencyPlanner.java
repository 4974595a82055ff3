/*
 * Turns an InstallManifest into an ordered list of steps, placing all packages before all assets.
 * The steps are held in shared state that each planning call replaces. The other methods read that
 * last plan: the step list, its size, a size estimate and a validity check.
 */
package com.mivetix.core.installationmanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plans installation steps for a manifest's packages and assets.
 */
public class DependencyPlanner {
    private static final Logger log = LoggerFactory.getLogger(DependencyPlanner.class);

    private final CopyOnWriteArrayList<Step> steps = new CopyOnWriteArrayList<>();

    public InstallPlan planDependencies(InstallManifest manifest) {
        if (manifest == null) {
            log.warn("Cannot plan null manifest");
            return null;
        }

        steps.clear();
        // Numbering runs on across both loops. Two packages and one asset give step-0 and step-1
        // for the packages and step-2 for the asset.
        int stepNum = 0;
        for (String pkg : manifest.packages()) {
            steps.add(new Step("step-" + stepNum++, "package", "Install package: " + pkg));
        }
        for (String asset : manifest.assets()) {
            steps.add(new Step("step-" + stepNum++, "asset", "Install asset: " + asset));
        }

        List<String> stepStrings = steps.stream().map(Step::description).toList();
        log.info("Planned {} dependencies for manifest version {}", steps.size(), manifest.version());
        // The size comes from the manifest's totalSize, not from getEstimatedSize.
        return new InstallPlan("manifest", manifest.packages(), manifest.assets(),
                manifest.totalSize(), stepStrings);
    }

    public List<Step> getSteps() {
        return List.copyOf(steps);
    }

    public long getEstimatedSize() {
        // Assumes one mebibyte per step, so three steps give 3 × 1024 × 1024 = 3,145,728.
        return steps.stream()
                .count() * 1024L * 1024L;
    }

    public int getDependencyCount() {
        return steps.size();
    }

    public PlanValidity validatePlan() {
        List<String> errors = new ArrayList<>();
        if (steps.isEmpty()) {
            errors.add("No steps in plan");
        }
        boolean valid = errors.isEmpty();
        return new PlanValidity(valid, errors);
    }
}
