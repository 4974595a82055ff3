/*
 * Drives a three-step recovery dialogue: startWizard builds the steps, getCurrentStep shows the
 * step at the cursor, and executeStep advances the cursor. The step list, cursor and active flag
 * are shared state. startWizard must run first, and it resets all three. The wizard turns inactive
 * once the cursor passes the last step or cancelWizard is called.
 */
package com.mivetix.core.repair;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class RecoveryWizard {
    private static final Logger log = LoggerFactory.getLogger(RecoveryWizard.class);
    private final CopyOnWriteArrayList<RecoveryStep> steps = new CopyOnWriteArrayList<>();
    private final AtomicInteger currentStep = new AtomicInteger(0);
    private volatile boolean wizardActive = false;

    public void startWizard(String problem) {
        // A null problem is ignored, which leaves any wizard already running unchanged.
        if (problem == null) return;
        steps.clear();
        // Step numbers run 0 to 2 with totalSteps 3, and they match the list indexes that
        // getCurrentStep uses.
        steps.add(new RecoveryStep("step-0", "Analyzing problem: " + problem, List.of("Run diagnostics", "Skip"), 0, 3));
        steps.add(new RecoveryStep("step-1", "Select recovery option", List.of("Auto-repair", "Manual", "Restore snapshot"), 1, 3));
        steps.add(new RecoveryStep("step-2", "Confirm recovery", List.of("Apply", "Cancel"), 2, 3));
        currentStep.set(0);
        wizardActive = true;
        log.info("Recovery wizard started for: {}", problem);
    }

    public RecoveryStep getCurrentStep() {
        // Returns null both when inactive and when the cursor is past the end, so callers cannot
        // tell the two apart.
        if (!wizardActive || currentStep.get() >= steps.size()) return null;
        return steps.get(currentStep.get());
    }

    public StepResult executeStep(String stepId, Map<String, String> params) {
        if (stepId == null) return new StepResult(false, "No step ID", Map.of());
        // The cursor advances for any non-null stepId, whether or not it matches the current
        // step's id. After three calls from a fresh start the cursor is 3 and the wizard turns
        // inactive.
        currentStep.incrementAndGet();
        if (currentStep.get() >= steps.size()) wizardActive = false;
        log.info("Step executed: {}", stepId);
        // nextStep holds the new cursor value as text; after the first step it is "1".
        return new StepResult(true, "Step " + stepId + " completed", Map.of("nextStep", String.valueOf(currentStep.get())));
    }

    public List<String> getRecommendations(String problem) {
        if (problem == null) return List.of();
        // Any non-null problem gets the same three recommendations.
        return List.of("Restore from latest backup", "Run integrity scan", "Reinstall affected components");
    }

    public void cancelWizard() {
        wizardActive = false;
        steps.clear();
        currentStep.set(0);
        log.info("Recovery wizard cancelled");
    }
}
