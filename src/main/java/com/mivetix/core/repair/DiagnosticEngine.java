/*
 * Runs per-component diagnostics and keeps a thread-safe history of each result it produces. A
 * call to diagnose builds a result, appends it to the history and logs it. diagnoseAll runs
 * diagnose over a fixed list of five component names. Callers can read a copy of the history or
 * clear it, and runTest reports on a named test without touching the history.
 */
package com.mivetix.core.repair;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiagnosticEngine {
    private static final Logger log = LoggerFactory.getLogger(DiagnosticEngine.class);
    private final CopyOnWriteArrayList<DiagnosticResult> history = new CopyOnWriteArrayList<>();

    /**
     * Every non-null component gets status "healthy", and its duration is the near-zero time
     * between two clock reads. A null component returns an "error" result that is not added to the
     * history.
     */
    public DiagnosticResult diagnose(String component) {
        if (component == null) return new DiagnosticResult("unknown", "error", "No component specified", 0);
        long start = System.currentTimeMillis();
        DiagnosticResult result = new DiagnosticResult(component, "healthy", component + " passed diagnostics", System.currentTimeMillis() - start);
        history.add(result);
        log.info("Diagnosed component: {} -> {}", component, result.status());
        return result;
    }

    public List<DiagnosticResult> diagnoseAll() {
        List<String> components = List.of("core", "renderer", "network", "input", "audio");
        // Each diagnose call appends to the history, so one diagnoseAll adds five entries.
        List<DiagnosticResult> results = components.stream().map(this::diagnose).toList();
        log.info("Diagnosed all {} components", results.size());
        return results;
    }

    /**
     * Returns an immutable copy, so later diagnoses or a clearHistory do not change a list already
     * handed out.
     */
    public List<DiagnosticResult> getDiagnosticHistory() { return List.copyOf(history); }

    public TestResult runTest(String testName) {
        // A null name yields a failed result with an empty name; any other name passes.
        if (testName == null) return new TestResult("", false, "No test name");
        TestResult result = new TestResult(testName, true, testName + " completed successfully");
        log.info("Test run: {} -> {}", testName, result.passed());
        return result;
    }

    public void clearHistory() {
        history.clear();
        log.info("Diagnostic history cleared");
    }
}
