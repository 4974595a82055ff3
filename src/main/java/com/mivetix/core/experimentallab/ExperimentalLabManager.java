/*
 * Routes lab operations to a registry, a flag service, a metrics collector and a feedback
 * collector. After each create, benchmark and feedback call it handles, it bumps the matching
 * diagnostics counter. The no-arg constructor builds fresh in-memory collaborators, while the
 * other takes them from outside so they can be shared or replaced. Counters only move for calls
 * made through this class, so work done directly on a collaborator taken from a getter is not
 * counted.
 */
package com.mivetix.core.experimentallab;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;

public class ExperimentalLabManager {

    private static final Logger log = LoggerFactory.getLogger(ExperimentalLabManager.class);

    private final ExperimentRegistry registry;
    private final FeatureFlagService featureFlagService;
    private final MetricsCollector metricsCollector;
    private final FeedbackCollector feedbackCollector;
    private final LabDiagnostics diagnostics;

    public ExperimentalLabManager() {
        this.registry = new ExperimentRegistry();
        this.featureFlagService = new FeatureFlagService();
        this.metricsCollector = new MetricsCollector();
        this.feedbackCollector = new FeedbackCollector();
        this.diagnostics = new LabDiagnostics();
    }

    /**
     * Stores the given instances as they are, with no null checks; every later call delegates to
     * them.
     */
    public ExperimentalLabManager(ExperimentRegistry registry,
                                  FeatureFlagService featureFlagService,
                                  MetricsCollector metricsCollector,
                                  FeedbackCollector feedbackCollector,
                                  LabDiagnostics diagnostics) {
        this.registry = registry;
        this.featureFlagService = featureFlagService;
        this.metricsCollector = metricsCollector;
        this.feedbackCollector = feedbackCollector;
        this.diagnostics = diagnostics;
    }

    public Experiment createExperiment(String name, String owner, String description) {
        Experiment exp = registry.create(name, owner, description);
        // Counted only after the registry call returns, so a create that throws leaves the counter
        // unchanged.
        diagnostics.recordExperimentCreated();
        log.info("Experimental lab experiment created: {}", name);
        return exp;
    }

    /**
     * Not checked against the registry: a flag can be set for an experiment id that does not
     * exist.
     */
    public void setFeatureFlag(String experimentId, String flagKey, boolean enabled) {
        featureFlagService.setFlag(experimentId, flagKey, enabled);
    }

    public List<Experiment> getExperiments() {
        return registry.list();
    }

    public Experiment getExperiment(String experimentId) {
        return registry.get(experimentId);
    }

    public FeedbackRecord recordFeedback(String experimentId, String userId, int rating, String comments) {
        FeedbackRecord record = feedbackCollector.recordFeedback(experimentId, userId, rating, comments);
        diagnostics.recordFeedback();
        return record;
    }

    /**
     * Benchmark values pass through unvalidated; diagnostics records only that a run happened.
     */
    public BenchmarkRun recordBenchmark(String experimentId, double fps, double cpu, double gpu, double ram) {
        BenchmarkRun run = metricsCollector.recordBenchmark(experimentId, fps, cpu, gpu, ram);
        diagnostics.recordBenchmark();
        return run;
    }

    /**
     * The flag service clamps the percentage, and its return value is what the registry stores, so
     * both agree, e.g. 150 becomes 100 in each. Returns false only when the experiment is unknown.
     */
    public boolean updateRolloutPercentage(String experimentId, int percentage) {
        if (registry.get(experimentId) == null) {
            log.warn("Experiment not found for rollout update: {}", experimentId);
            return false;
        }
        registry.updateRollout(experimentId, featureFlagService.setRolloutPercentage(experimentId, percentage));
        return true;
    }

    public ExperimentRegistry getRegistry() { return registry; }
    public FeatureFlagService getFeatureFlagService() { return featureFlagService; }
    public MetricsCollector getMetricsCollector() { return metricsCollector; }
    public FeedbackCollector getFeedbackCollector() { return feedbackCollector; }
    public LabDiagnostics getDiagnostics() { return diagnostics; }
}
