package com.mivetix.core.crashanalytics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PrioritizationEngine {

    private final Map<String, CrashIssue> issues = new ConcurrentHashMap<>();
    private final List<RegressionRecord> regressionHistory = new CopyOnWriteArrayList<>();
    private final AtomicInteger issueCounter = new AtomicInteger(0);

    /**
     * Get all issues sorted by severity score (highest first).
     *
     * @return sorted issues
     */
    public List<CrashIssue> prioritize() {
        List<CrashIssue> sorted = new ArrayList<>(issues.values());
        sorted.sort(Comparator.comparingDouble(CrashIssue::severityScore).reversed());
        return List.copyOf(sorted);
    }

    /**
     * Calculate a severity score for an issue.
     *
     * @param issue the crash issue
     * @return severity score
     */
    public double scoreIssue(CrashIssue issue) {
        if (issue == null) {
            return 0.0;
        }

        double crashWeight = Math.min(issue.crashCount() / 100.0, 1.0);
        double userWeight = Math.min(issue.userCount() / 50.0, 1.0);
        double severityBase = switch (issue.crashType() != null ? issue.crashType() : "") {
            case "OutOfMemoryError", "StackOverflowError" -> 10.0;
            case "NullPointerException" -> 7.0;
            default -> 3.0;
        };

        return severityBase + (crashWeight * 5.0) + (userWeight * 3.0);
    }

    /**
     * Get the top N issues by severity.
     *
     * @param limit maximum number of issues
     * @return top issues
     */
    public List<CrashIssue> getTopIssues(int limit) {
        List<CrashIssue> sorted = prioritize();
        int to = Math.min(limit, sorted.size());
        return List.copyOf(sorted.subList(0, to));
    }

    /**
     * Get regression history.
     *
     * @return list of regression records
     */
    public List<RegressionRecord> getRegressionHistory() {
        return List.copyOf(regressionHistory);
    }

    /**
     * Create a new open issue.
     *
     * @param crashType crash type
     * @param rootCause root cause
     * @return created issue
     */
    public CrashIssue createIssue(String crashType, String rootCause) {
        String issueId = "ISSUE-" + issueCounter.incrementAndGet();
        long now = System.currentTimeMillis();
        CrashIssue issue = new CrashIssue(
                issueId, crashType, rootCause,
                0, 0, 0.0, "open",
                now, now
        );
        issues.put(issueId, issue);
        return issue;
    }

    /**
     * Get an issue by ID.
     *
     * @param issueId issue identifier
     * @return issue or null
     */
    public CrashIssue getIssue(String issueId) {
        if (issueId == null) {
            return null;
        }
        return issues.get(issueId);
    }

    /**
     * Update an issue.
     *
     * @param issue the issue to update
     * @return updated issue
     */
    public CrashIssue updateIssue(CrashIssue issue) {
        if (issue == null) {
            return null;
        }
        issues.put(issue.issueId(), issue);
        return issue;
    }

    /**
     * Add a regression record.
     *
     * @param version       version string
     * @param crashCount    number of crashes
     * @param newIssues     number of new issues
     */
    public void recordRegression(String version, int crashCount, int newIssues) {
        regressionHistory.add(new RegressionRecord(version, crashCount, newIssues, System.currentTimeMillis()));
    }
}
