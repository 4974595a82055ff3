/*
 * Runs each crash report through validation, collection, processing, symbolication, deduplication,
 * clustering and issue scoring, handing the report or its processed form from one collaborator to
 * the next and stopping at the first failing step. Only submitCrashReport writes the two local
 * maps, which index reports that finished the whole path. The query methods read either those maps
 * or the collaborators. The stats combine the engine's issues, the diagnostics crash counter and
 * the stored reports' versions.
 */
package com.mivetix.core.crashanalytics;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class CrashAnalyticsManager {

    private final CrashCollector collector;
    private final CrashProcessor processor;
    private final CrashClusterer clusterer;
    private final PrioritizationEngine prioritizationEngine;
    private final CrashAnalyticsDiagnostics diagnostics;

    /**
     * Keyed by crashId and filled only after every step succeeds, so it can hold fewer reports
     * than the collector.
     */
    private final Map<String, CrashReport> reports = new ConcurrentHashMap<>();
    /**
     * Maps each accepted crashId to the id of the issue it was counted against.
     */
    private final Map<String, String> reportToIssue = new ConcurrentHashMap<>();

    /**
     * Builds fresh collaborators that no other manager shares.
     */
    public CrashAnalyticsManager() {
        this.collector = new CrashCollector();
        this.processor = new CrashProcessor();
        this.clusterer = new CrashClusterer();
        this.prioritizationEngine = new PrioritizationEngine();
        this.diagnostics = new CrashAnalyticsDiagnostics();
    }

    /**
     * Collaborators are stored as given, so callers can share or substitute them; a null one fails
     * at its first use.
     */
    public CrashAnalyticsManager(CrashCollector collector, CrashProcessor processor,
                                 CrashClusterer clusterer, PrioritizationEngine prioritizationEngine,
                                 CrashAnalyticsDiagnostics diagnostics) {
        this.collector = collector;
        this.processor = processor;
        this.clusterer = clusterer;
        this.prioritizationEngine = prioritizationEngine;
        this.diagnostics = diagnostics;
    }

    /**
     * Submit a crash report through the full pipeline:
     * validate → collect → process → cluster → prioritize.
     *
     * @param report the crash report to submit
     * @return the result of processing
     */
    public CrashResult submitCrashReport(CrashReport report) {
        // Rejected before any collaborator or counter is touched.
        if (report == null) {
            return new CrashResult(false, null, null, "Report is null");
        }

        // 1. Validate
        ValidationOutcome outcome = processor.validate(report);
        // Records one diagnostics error with all messages joined, e.g. "Validation failed: crashId
        // is required, timestamp must be positive"; nothing is collected.
        if (!outcome.valid()) {
            diagnostics.recordError("CrashAnalyticsManager", "Validation failed: " + String.join(", ", outcome.errors()));
            return new CrashResult(false, report.crashId(), null, "Validation failed");
        }

        // 2. Collect
        boolean collected = collector.collect(report);
        // The collector refuses a crashId it already holds, so a resubmission returns here and the
        // crash counter below is not raised twice.
        if (!collected) {
            return new CrashResult(false, report.crashId(), null, "Already collected");
        }
        diagnostics.recordCrashSubmitted();

        // 3. Process
        ProcessedCrash processed = processor.process(report);
        // Reached after collection, so a crash failing here stays collected and counted as
        // submitted but not as processed.
        if (processed == null) {
            return new CrashResult(false, report.crashId(), null, "Processing failed");
        }
        diagnostics.recordCrashProcessed(true);

        // 4. Symbolicate
        processor.symbolicate(processed);

        // 5. Deduplicate
        boolean isDuplicate = processor.deduplicate(processed);

        // 6. Cluster
        CrashCluster cluster = clusterer.cluster(processed);
        // A count of 1 only comes from a newly created cluster, because the clusterer raises
        // existing counts to at least 2.
        if (cluster != null && cluster.crashCount() == 1) {
            diagnostics.recordClusterCreated();
        }

        // 7. Prioritize - create issue
        String crashType = processed.crashType() != null ? processed.crashType() : "unknown";
        // Null type or root cause becomes "unknown" so the equals match below cannot throw and
        // such crashes share one issue.
        String rootCause = processed.rootCause() != null ? processed.rootCause() : "unknown";

        // Scans every issue for the same type and root cause; when none matches, createIssue
        // registers a new open issue with zero counts.
        CrashIssue issue = prioritizationEngine.prioritize().stream()
                .filter(i -> crashType.equals(i.crashType()) && rootCause.equals(i.rootCause()))
                .findFirst().orElseGet(() -> prioritizationEngine.createIssue(crashType, rootCause));
        // Update issue stats
        CrashIssue counted = new CrashIssue(
                issue.issueId(), issue.crashType(), issue.rootCause(),
                issue.crashCount() + 1, issue.userCount() + 1,
                issue.severityScore(), issue.status(),
                issue.firstSeen(), System.currentTimeMillis()
        );
        // The score is taken from the already raised counts. Example: a new NullPointerException
        // issue reaches 1 crash and 1 user, giving 7 + 0.01*5 + 0.02*3 = 7.11.
        CrashIssue updatedIssue = new CrashIssue(
                counted.issueId(), counted.crashType(), counted.rootCause(),
                counted.crashCount(), counted.userCount(),
                prioritizationEngine.scoreIssue(counted), counted.status(),
                counted.firstSeen(), counted.lastSeen()
        );
        // Replaces the stored issue under the same id.
        prioritizationEngine.updateIssue(updatedIssue);

        // Written last, so a report that fails any earlier step never appears in either map.
        reportToIssue.put(report.crashId(), updatedIssue.issueId());
        reports.put(report.crashId(), report);

        // isDuplicate is true when another processed crash shares the root cause; it changes only
        // the message, and success stays true.
        String message = isDuplicate ? "Duplicate crash grouped into existing cluster" : "Crash processed successfully";
        return new CrashResult(true, report.crashId(), updatedIssue.issueId(), message);
    }

    /**
     * Get a crash report by ID.
     *
     * @param crashId crash identifier
     * @return crash report or null
     */
    public CrashReport getCrashReport(String crashId) {
        // ConcurrentHashMap.get throws on a null key, so null is answered here.
        if (crashId == null) {
            return null;
        }
        return reports.get(crashId);
    }

    /**
     * Get all crash clusters.
     *
     * @return list of clusters
     */
    public List<CrashCluster> getCrashClusters() {
        return clusterer.getClusters();
    }

    /**
     * Get details about a crash issue.
     *
     * @param issueId issue identifier
     * @return crash issue or null
     */
    public CrashIssue getIssueDetails(String issueId) {
        if (issueId == null) {
            return null;
        }
        return prioritizationEngine.getIssue(issueId);
    }

    /**
     * Get prioritized issues.
     *
     * @param limit max number of issues to return
     * @return list of top prioritized issues
     */
    public List<CrashIssue> getPrioritizedIssues(int limit) {
        // Limit must be zero or more; the engine clamps it to the issue count before taking that
        // many from the top.
        return prioritizationEngine.getTopIssues(limit);
    }

    /**
     * Get crash analytics statistics.
     *
     * @return stats
     */
    public CrashStats getStats() {
        List<CrashIssue> allIssues = prioritizationEngine.prioritize();
        int openCount = 0;
        int resolvedCount = 0;
        for (CrashIssue issue : allIssues) {
            // Any status other than exactly "resolved", null included, counts as open.
            if ("resolved".equals(issue.status())) {
                resolvedCount++;
            } else {
                openCount++;
            }
        }

        int totalIssues = allIssues.size();
        // Avoids 0/0 when no issues exist; e.g. 1 resolved of 4 gives 0.25.
        double resolutionRate = totalIssues > 0 ? (double) resolvedCount / totalIssues : 0.0;

        // totalCrashes counts every newly collected crash, while crashesByVersion counts only
        // stored reports with a null version under "unknown", so their totals can differ.
        return new CrashStats(
                diagnostics.totalCrashes(),
                totalIssues,
                openCount,
                resolvedCount,
                resolutionRate,
                reports.values().stream().collect(Collectors.groupingBy(
                        r -> Objects.toString(r.applicationVersion(), "unknown"), Collectors.counting()))
        );
    }

    /**
     * These getters hand out the live collaborators, so calls such as collector.clear() change the
     * state this manager depends on.
     */
    public CrashCollector getCollector() {
        return collector;
    }

    public CrashProcessor getProcessor() {
        return processor;
    }

    public CrashClusterer getClusterer() {
        return clusterer;
    }

    public PrioritizationEngine getPrioritizationEngine() {
        return prioritizationEngine;
    }

    public CrashAnalyticsDiagnostics getDiagnostics() {
        return diagnostics;
    }
}
