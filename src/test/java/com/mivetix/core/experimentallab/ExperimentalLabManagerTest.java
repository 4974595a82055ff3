/*
 * Exercises the experimental lab through one ExperimentalLabManager, resolved after
 * HeroBootstrap.start() and kept in a static field for every test in the class. Experiments are
 * created on the manager, and their flags, rollout, feedback and benchmarks are also changed
 * through it. The stored values are then read back from the registry, feature flag service,
 * feedback collector, metrics collector and diagnostics that the manager exposes. Because the
 * manager outlives each test, names carry a lab- prefix, whole-registry checks use containment or
 * filtering, and report totals are compared as differences between two reports.
 */
package com.mivetix.core.experimentallab;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class ExperimentalLabManagerTest {

    private static ExperimentalLabManager lab;

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
        lab = Hero.services().resolve(ExperimentalLabManager.class);
    }

    @Test
    void experimentsAreCreatedFoundAndUpdated() {
        ExperimentRegistry registry = lab.getRegistry();
        Experiment renderer = lab.createExperiment("lab-NewRenderer", "lab-u1", "Vulkan path");
        Experiment audio = lab.createExperiment("lab-Audio", "lab-u1", "Spatial sound");
        // A new experiment starts in status "created" with a rollout of 0, before any flag or
        // rollout call.
        assertEquals("created", renderer.status());
        assertEquals(0, renderer.rolloutPercentage());
        assertEquals(audio, lab.getExperiment(audio.experimentId()));
        assertTrue(lab.getExperiments().containsAll(java.util.List.of(renderer, audio)));
        // updateStatus returns the changed experiment, so its status can be checked without a
        // second lookup.
        assertEquals("running", registry.updateStatus(renderer.experimentId(), "running").status());
        // The search is case-insensitive: "VULKAN" matches the description "Vulkan path". The
        // result is filtered to this experiment's id because experiments from other tests could
        // match as well.
        assertEquals(java.util.List.of(renderer.experimentId()), registry.search("VULKAN").stream()
                .map(Experiment::experimentId).filter(id -> id.equals(renderer.experimentId())).toList());
        // Unknown ids give null from both the lookup and updateStatus, not an exception.
        assertNull(lab.getExperiment("lab-no-such-exp"));
        assertNull(registry.updateStatus("lab-no-such-exp", "x"));
    }

    @Test
    void flagsAndRolloutAreClampedAndKept() {
        FeatureFlagService flags = lab.getFeatureFlagService();
        String id = lab.createExperiment("lab-Flags", "lab-u1", "d").experimentId();
        lab.setFeatureFlag(id, "vulkan", true);
        lab.setFeatureFlag(id, "hdr", false);
        assertTrue(flags.getFlag(id, "vulkan"));
        assertEquals(Map.of("vulkan", true, "hdr", false), flags.getAllFlags(id));
        // With flags set but no rollout update yet, the flag service reports 100 for this
        // experiment.
        assertEquals(100, flags.getRolloutPercentage(id));
        // 150 is clamped to 100 and the call still returns true. The clamped value reaches both
        // the flag service and the experiment record.
        assertTrue(lab.updateRolloutPercentage(id, 150));
        assertEquals(100, flags.getRolloutPercentage(id));
        assertEquals(100, lab.getExperiment(id).rolloutPercentage());
        // -5 is clamped to 0 in both places.
        assertTrue(lab.updateRolloutPercentage(id, -5));
        assertEquals(0, flags.getRolloutPercentage(id));
        assertEquals(0, lab.getExperiment(id).rolloutPercentage());
        // An unknown experiment is refused with false. The flag service then reports 0 for an id
        // it never saw, not the 100 it reports for a flagged experiment at 47.
        assertFalse(lab.updateRolloutPercentage("lab-no-such-exp", 50));
        assertEquals(0, flags.getRolloutPercentage("lab-no-such-exp"));
    }

    @Test
    void rolloutSetBeforeTheFirstFlagAppliesToIt() {
        FeatureFlagService flags = lab.getFeatureFlagService();
        String id = lab.createExperiment("lab-Early", "lab-u1", "d").experimentId();
        // The rollout is set before any flag exists for this experiment.
        assertTrue(lab.updateRolloutPercentage(id, 25));
        assertEquals(25, lab.getExperiment(id).rolloutPercentage());
        assertEquals(25, flags.getRolloutPercentage(id));
        lab.setFeatureFlag(id, "early", true);
        // Adding the first flag keeps the earlier 25 and does not replace it with the 100 seen in
        // the previous test.
        assertEquals(25, flags.getRolloutPercentage(id));
    }

    @Test
    void feedbackRatingsAreClamped() {
        FeedbackCollector feedback = lab.getFeedbackCollector();
        String id = lab.createExperiment("lab-Feedback", "lab-u1", "d").experimentId();
        // A rating of 9 is clamped to 5 and -3 to 1. With the 3 recorded next, the average is (5 +
        // 1 + 3) / 3 = 3.0.
        assertEquals(5, lab.recordFeedback(id, "lab-u2", 9, "great").rating());
        assertEquals(1, lab.recordFeedback(id, "lab-u3", -3, "bad").rating());
        lab.recordFeedback(id, "lab-u4", 3, "ok");
        assertEquals(3.0, feedback.getAverageRating(id));
        assertEquals(3, feedback.getFeedback(id).size());
        // An experiment with no feedback averages 0.0.
        assertEquals(0.0, feedback.getAverageRating("lab-no-such-exp"));
    }

    @Test
    void benchmarksAverageAndCrashesCount() {
        MetricsCollector metrics = lab.getMetricsCollector();
        String id = lab.createExperiment("lab-Bench", "lab-u1", "d").experimentId();
        // The arguments appear to be fps, cpu, gpu and ram, in the order the averages below are
        // checked.
        lab.recordBenchmark(id, 100, 10, 20, 1000);
        BenchmarkRun latest = lab.recordBenchmark(id, 200, 30, 40, 3000);
        BenchmarkRun avg = metrics.getAverageBenchmarks(id);
        // Each field is the mean of the two runs: fps (100+200)/2 = 150, cpu (10+30)/2 = 20, gpu
        // (20+40)/2 = 30, ram (1000+3000)/2 = 2000.
        assertEquals(150, avg.fps());
        assertEquals(20, avg.cpu());
        assertEquals(30, avg.gpu());
        assertEquals(2000, avg.ram());
        // The latest metrics equal the last run recorded.
        assertEquals(latest, metrics.getLatestMetrics(id));
        metrics.recordCrash(id);
        metrics.recordCrash(id);
        // Each recordCrash call adds one to the count.
        assertEquals(2, metrics.getCrashes(id));
        // Unknown experiments give null for both the average and the latest run.
        assertNull(metrics.getAverageBenchmarks("lab-no-such-exp"));
        assertNull(metrics.getLatestMetrics("lab-no-such-exp"));
    }

    @Test
    void reportCountsExperimentsBenchmarksAndFeedback() {
        // The baseline report absorbs whatever earlier tests left in the shared manager.
        LabReport before = lab.getDiagnostics().generateReport();
        String id = lab.createExperiment("lab-Report", "lab-u1", "d").experimentId();
        lab.recordBenchmark(id, 60, 1, 1, 1);
        lab.recordFeedback(id, "lab-u5", 4, "fine");
        lab.recordFeedback(id, "lab-u6", 2, "meh");
        LabReport after = lab.getDiagnostics().generateReport();
        assertEquals(before.totalExperiments() + 1, after.totalExperiments());
        assertEquals(before.totalBenchmarks() + 1, after.totalBenchmarks());
        assertEquals(before.totalFeedback() + 2, after.totalFeedback());
        // The "feedback" entry of the metrics summary carries the same total as totalFeedback.
        assertEquals(after.totalFeedback(), after.metricsSummary().get("feedback"));
    }
}
