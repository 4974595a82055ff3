/*
 * Runs runtime tamper detection only while monitoring is switched on through startMonitoring.
 * checkIntegrity consults both detectors and turns their results into a RuntimeVerdict whose risk
 * level rises with the number of detections. With monitoring off it returns an untampered,
 * low-risk verdict at once.
 */
package com.mivetix.core.antitamper;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class RuntimeGuard {

    private static final Logger log = LoggerFactory.getLogger(RuntimeGuard.class);

    /**
     * An atomic flag, so start, stop and checks running on different threads see the current
     * state.
     */
    private final AtomicBoolean monitoring;
    private final CopyOnWriteArrayList<SecurityViolation> violations;

    public RuntimeGuard() {
        this.monitoring = new AtomicBoolean(false);
        this.violations = new CopyOnWriteArrayList<>();
    }

    public void startMonitoring() {
        monitoring.set(true);
        log.info("Runtime monitoring started");
    }

    public void stopMonitoring() {
        monitoring.set(false);
        log.info("Runtime monitoring stopped");
    }

    public RuntimeVerdict checkIntegrity() {
        if (!monitoring.get()) {
            return new RuntimeVerdict(false, List.of(), "low", System.currentTimeMillis());
        }
        boolean codeInjection = detectCodeInjection();
        boolean memoryMod = detectMemoryModification();
        List<String> activeViolations = new ArrayList<>();
        if (codeInjection) activeViolations.add("Code injection detected");
        if (memoryMod) activeViolations.add("Memory modification detected");
        // No detection gives "low", exactly one gives "high", and both give "critical".
        String riskLevel = activeViolations.isEmpty() ? "low" :
                (codeInjection && memoryMod) ? "critical" : "high";
        return new RuntimeVerdict(!activeViolations.isEmpty(), activeViolations, riskLevel,
                System.currentTimeMillis());
    }

    public boolean detectCodeInjection() {
        return false;
    }

    public boolean detectMemoryModification() {
        return false;
    }

    public List<SecurityViolation> getViolations() {
        // Returns an unmodifiable copy of the recorded violations.
        return List.copyOf(violations);
    }
}
