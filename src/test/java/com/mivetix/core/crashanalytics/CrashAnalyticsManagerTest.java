/*
 * Tests crash submission in the analytics manager. It covers validation and refusal of repeated
 * ids, grouping of identical root causes into one issue and cluster, cluster merging, per-version
 * stats and the upload queue. Each submitted report is read back through the collector, the
 * clusterer and the issue list. Report ids share a crash-test prefix because the manager is shared
 * between tests.
 */
package com.mivetix.core.crashanalytics;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CrashAnalyticsManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static CrashAnalyticsManager cam() { return Hero.services().resolve(CrashAnalyticsManager.class); }

    /**
     * Builds a report in which only the id, version, stack trace and timestamp vary; every other
     * field is fixed.
     */
    private static CrashReport report(String id, String version, String stack, long ts) {
        return new CrashReport(id, ts, version, "pc", "linux", "main", stack, List.of(), "1G", "dev", "s", "c", List.of());
    }

    /**
     * Short form with a fixed version and the current time, so the timestamp never causes a
     * validation failure.
     */
    private static CrashReport report(String id, String stack) {
        return report(id, "crash-test-1.0", stack, System.currentTimeMillis());
    }

    @Test
    void crashesWithOneRootCauseShareAnIssueAndACluster() {
        String npe = "java.lang.NullPointerException: crash-test-npe\n  at a.B.c(B.java:1)";
        CrashResult first = cam().submitCrashReport(report("crash-test-n1", npe));
        assertEquals("Crash processed successfully", first.message());
        CrashIssue issue = cam().getIssueDetails(first.issueId());
        // The severity of a new one-crash issue is pinned exactly, and a second crash of the same
        // issue must raise it.
        assertEquals(7.11, issue.severityScore(), 1e-9);
        CrashResult second = cam().submitCrashReport(report("crash-test-n2", npe));
        // The second report has an identical stack trace, so it joins the first issue and is
        // reported as a duplicate.
        assertEquals(first.issueId(), second.issueId());
        assertEquals("Duplicate crash grouped into existing cluster", second.message());
        CrashIssue again = cam().getIssueDetails(first.issueId());
        assertEquals(2, again.crashCount());
        assertTrue(again.severityScore() > issue.severityScore());
        List<CrashCluster> clusters = cam().getCrashClusters().stream()
                .filter(c -> c.crashIds().contains("crash-test-n1")).toList();
        assertEquals(1, clusters.size());
        // The cluster keeps crash ids in submission order.
        assertEquals(List.of("crash-test-n1", "crash-test-n2"), clusters.get(0).crashIds());
        // A different exception type opens a new issue.
        assertNotEquals(first.issueId(), cam().submitCrashReport(report("crash-test-n3", "java.lang.OutOfMemoryError: crash-test-oom")).issueId());
        // assertSame shows that the stored report keeps the very stack trace string that was
        // passed in.
        assertSame(cam().getCrashReport("crash-test-n1").stackTrace(), npe);
        // A null id returns null rather than throwing.
        assertNull(cam().getCrashReport(null));
        assertNull(cam().getIssueDetails(null));
    }

    @Test
    void invalidOrRepeatedReportsAreRefused() {
        assertEquals("Report is null", cam().submitCrashReport(null).message());
        // A blank id, an empty stack trace and a timestamp of 0 each fail validation.
        assertEquals("Validation failed", cam().submitCrashReport(report(" ", "x")).message());
        assertEquals("Validation failed", cam().submitCrashReport(report("crash-test-v1", "")).message());
        assertEquals("Validation failed", cam().submitCrashReport(report("crash-test-v2", "v", "x", 0)).message());
        assertTrue(cam().submitCrashReport(report("crash-test-rep", "java.lang.IllegalArgumentException: crash-test-rep")).success());
        // Submitting an id that was already collected is refused, even though the content is the
        // same.
        CrashResult repeat = cam().submitCrashReport(report("crash-test-rep", "java.lang.IllegalArgumentException: crash-test-rep"));
        assertFalse(repeat.success());
        assertEquals("Already collected", repeat.message());
    }

    @Test
    void clustersMergeOnlyWhenDistinctAndKnown() {
        // These two reports have different messages and land in separate clusters, which gives two
        // distinct ids to merge.
        String a = cam().submitCrashReport(report("crash-test-m1", "java.lang.StackOverflowError: crash-test-m1")).crashId();
        cam().submitCrashReport(report("crash-test-m2", "java.lang.StackOverflowError: crash-test-m2"));
        CrashClusterer cl = cam().getClusterer();
        String c1 = clusterOf(cl, a);
        String c2 = clusterOf(cl, "crash-test-m2");
        // Merging a cluster with itself or with an unknown id fails. A real merge moves both
        // crashes into the first cluster and removes the second.
        assertFalse(cl.mergeClusters(c1, c1));
        assertFalse(cl.mergeClusters(c1, "no-such-cluster"));
        assertTrue(cl.mergeClusters(c1, c2));
        assertEquals(2, cl.getCrashCount(c1));
        assertNull(cl.getCluster(c2));
    }

    /**
     * Finds the id of the cluster that holds the given crash, and throws if no cluster does.
     */
    private static String clusterOf(CrashClusterer cl, String crashId) {
        return cl.getClusters().stream().filter(c -> c.crashIds().contains(crashId)).findFirst().orElseThrow().clusterId();
    }

    @Test
    void statsCountReportsByVersionAndUploadsDrain() {
        // getOrDefault covers a version not seen yet, and the count must rise by two.
        long before = cam().getStats().crashesByVersion().getOrDefault("crash-test-9.9", 0L);
        // A timestamp of 1 passes validation where 0 fails.
        cam().submitCrashReport(report("crash-test-s1", "crash-test-9.9", "java.lang.NullPointerException: crash-test-s1", 1));
        cam().submitCrashReport(report("crash-test-s2", "crash-test-9.9", "java.lang.NullPointerException: crash-test-s2", 1));
        assertEquals(before + 2, cam().getStats().crashesByVersion().get("crash-test-9.9"));
        // A submitted report waits in the pending uploads until markUploaded removes it.
        assertTrue(cam().getCollector().getPendingUploads().contains("crash-test-s1"));
        cam().getCollector().markUploaded("crash-test-s1");
        assertFalse(cam().getCollector().getPendingUploads().contains("crash-test-s1"));
        // The issue list is capped at the requested count and ordered from most to least severe;
        // the test checks the first against the last.
        List<CrashIssue> top = cam().getPrioritizedIssues(2);
        assertTrue(top.size() <= 2);
        assertTrue(top.get(0).severityScore() >= top.get(top.size() - 1).severityScore());
    }
}
