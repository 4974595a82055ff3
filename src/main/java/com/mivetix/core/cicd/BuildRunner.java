/*
 * Runs build steps for a build id without invoking any external process. Each step appends
 * timestamped lines to that build's log and returns a fixed or counter-based result. Logs are kept
 * per build id in concurrent queues that are created on first write, and getBuildLog returns a
 * copy of them.
 */
package com.mivetix.core.cicd;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class BuildRunner {

    private static final Logger log = LoggerFactory.getLogger(BuildRunner.class);

    /**
     * Per-build log queues, filled in call order by addLog.
     */
    private final ConcurrentHashMap<String, ConcurrentLinkedQueue<String>> buildLogs = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Boolean> buildResults = new ConcurrentHashMap<>();
    private final AtomicInteger testTotal = new AtomicInteger(0);
    private final AtomicInteger testPassed = new AtomicInteger(0);
    private final AtomicInteger testFailed = new AtomicInteger(0);
    private final AtomicInteger testSkipped = new AtomicInteger(0);

    /**
     * Always reports success; the source URL is only written to the log.
     */
    public boolean runBuild(String buildId, String sourceUrl) {
        log.info("Running build {} from {}", new Object[]{buildId, sourceUrl});
        addLog(buildId, "Cloning from " + sourceUrl);
        addLog(buildId, "Compiling source code");
        addLog(buildId, "Build completed");
        buildResults.put(buildId, true);
        return true;
    }

    public TestResults runTests(String buildId) {
        log.info("Running tests for build {}", new Object[]{buildId});
        addLog(buildId, "Executing test suite");
        // The test counters belong to the runner, not to a build. Each call adds one to total and
        // to passed, and failed and skipped are not raised here, so a third call on any build
        // reports 3 total, 3 passed, 0 failed and 0 skipped.
        int total = testTotal.incrementAndGet();
        int passed = testPassed.incrementAndGet();
        int failed = testFailed.get();
        int skipped = testSkipped.get();
        addLog(buildId, "Tests: " + total + " total, " + passed + " passed, " + failed + " failed, " + skipped + " skipped");
        return new TestResults(total, passed, failed, skipped, 1500L);
    }

    public AnalysisReport runStaticAnalysis(String buildId) {
        log.info("Running static analysis for build {}", new Object[]{buildId});
        addLog(buildId, "Running static analysis");
        addLog(buildId, "Analysis complete");
        // Fixed report: 5 issues split into 1 critical and 4 warnings, with no blockers.
        return new AnalysisReport(5, 0, 1, 4, "Found 5 issues, 1 critical");
    }

    public boolean packageArtifact(String buildId) {
        log.info("Packaging artifact for build {}", new Object[]{buildId});
        addLog(buildId, "Packaging artifact");
        addLog(buildId, "Artifact packaged successfully");
        return true;
    }

    public List<String> getBuildLog(String buildId) {
        ConcurrentLinkedQueue<String> logs = buildLogs.get(buildId);
        return logs == null ? List.of() : List.copyOf(logs);
    }

    private void addLog(String buildId, String entry) {
        // Each entry is prefixed with the ISO-8601 form of the current Instant.
        buildLogs.computeIfAbsent(buildId, k -> new ConcurrentLinkedQueue<>())
                .add("[" + Instant.now() + "] " + entry);
    }
}
