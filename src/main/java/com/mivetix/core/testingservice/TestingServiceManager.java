/*
 * Runs a test suite through the executor, stores the run under its run id, and then builds one
 * TestCaseResult per test the run reports, so that diagnostics, per-test history and the flaky
 * detector each get per-test records. The per-test outcomes are built here from the run's counts:
 * the first passed() indices count as passes and the rest as failures, each with a fixed 100 ms
 * duration and a fresh random id. History is keyed by the built name "test-i", so repeated runs
 * append to the same lists. Coverage and flaky queries go straight to their collaborators.
 */
package com.mivetix.core.testingservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TestingServiceManager {
    private static final Logger log = LoggerFactory.getLogger(TestingServiceManager.class);

    private final TestExecutor testExecutor;
    private final TestDataManager testDataManager;
    private final CoverageReporter coverageReporter;
    private final FlakyDetector flakyDetector;
    private final TestingDiagnostics diagnostics;
    /**
     * Keyed by the built test name such as "test-0"; each list holds one entry per run that
     * reached that index.
     */
    private final ConcurrentHashMap<String, List<TestCaseResult>> testHistory = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, TestRunResult> runResults = new ConcurrentHashMap<>();

    public TestingServiceManager(
            TestExecutor testExecutor,
            TestDataManager testDataManager,
            CoverageReporter coverageReporter,
            FlakyDetector flakyDetector,
            TestingDiagnostics diagnostics
    ) {
        this.testExecutor = testExecutor;
        this.testDataManager = testDataManager;
        this.coverageReporter = coverageReporter;
        this.flakyDetector = flakyDetector;
        this.diagnostics = diagnostics;
    }

    public TestRunResult runTestSuite(String suiteId, String environment) {
        diagnostics.recordTestRun();
        TestRunResult runResult = testExecutor.execute(suiteId, environment);
        runResults.put(runResult.runId(), runResult);
        for (int i = 0; i < runResult.totalTests(); i++) {
            // With totalTests 5 and passed 3, indices 0 to 2 are recorded as passed and 3 to 4 as
            // failed with the message "Assertion failed".
            boolean passed = i < runResult.passed();
            diagnostics.recordTestResult(passed);
            String testId = UUID.randomUUID().toString();
            TestCaseResult tcr = new TestCaseResult(testId, "test-" + i, passed, 100L, passed ? null : "Assertion failed");
            // The random testId is what getTestResult searches for, while this map key is the
            // stable name that getTestHistory uses.
            testHistory.computeIfAbsent("test-" + i, k -> new ArrayList<>()).add(tcr);
            flakyDetector.record(tcr);
        }
        log.info("Test suite {} completed with status {}", suiteId, runResult.status());
        return runResult;
    }

    /**
     * Scans every stored result in every list and returns null when no id matches, so the cost
     * grows with the total history.
     */
    public TestCaseResult getTestResult(String testId) {
        for (Map.Entry<String, List<TestCaseResult>> entry : testHistory.entrySet()) {
            for (TestCaseResult tcr : entry.getValue()) {
                if (tcr.testId().equals(testId)) return tcr;
            }
        }
        return null;
    }

    public CoverageReport getCoverageReport(String runId) {
        return coverageReporter.getCoverage(runId);
    }

    public List<FlakyTest> getFlakyTests(int limit) {
        return flakyDetector.getFlakyTests(limit);
    }

    public List<TestCaseResult> getTestHistory(String testName) {
        // An unknown name yields an immutable empty list rather than null.
        return testHistory.getOrDefault(testName, List.of());
    }
}
