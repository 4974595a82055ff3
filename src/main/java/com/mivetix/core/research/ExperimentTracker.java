/*
 * Keeps research experiments in a concurrent in-memory map keyed by generated id. createExperiment
 * stores each one with no result and the current time. updateResult swaps in a copy carrying the
 * result, since the records are immutable. Lookups go by id, by proposal, or newest-first.
 */
package com.mivetix.core.research;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Tracks research experiments with creation, result updates, and queries.
 */
public class ExperimentTracker {

    private static final Logger log = LoggerFactory.getLogger(ExperimentTracker.class);

    private final ConcurrentHashMap<String, ResearchExperiment> experiments = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();

    public ExperimentTracker() {
        // no-op
    }

    public ResearchExperiment createExperiment(String proposalId, String description) {
        // The counter starts at 0 and incrementAndGet runs before use, so ids run "exp-1", "exp-2"
        // and so on, unique within this tracker instance.
        String id = "exp-" + counter.incrementAndGet();
        ResearchExperiment experiment = new ResearchExperiment(
                id, proposalId, description, null, System.currentTimeMillis());
        experiments.put(id, experiment);
        log.info("Experiment created: {}", id);
        return experiment;
    }

    public ResearchExperiment getExperiment(String experimentId) {
        return experiments.get(experimentId);
    }

    public boolean updateResult(String experimentId, String result) {
        ResearchExperiment existing = experiments.get(experimentId);
        if (existing == null) return false;
        // Copies every field except result, keeping createdAt so the experiment's place in
        // getLatestExperiments does not change.
        ResearchExperiment updated = new ResearchExperiment(
                existing.experimentId(), existing.proposalId(),
                existing.description(), result, existing.createdAt());
        experiments.put(experimentId, updated);
        log.info("Experiment {} result updated", experimentId);
        return true;
    }

    public List<ResearchExperiment> getProposalExperiments(String proposalId) {
        List<ResearchExperiment> results = new ArrayList<>();
        for (ResearchExperiment e : experiments.values()) {
            // Exact, case-sensitive match; returns an empty list when nothing matches, in map
            // iteration order rather than creation order.
            if (e.proposalId().equals(proposalId)) {
                results.add(e);
            }
        }
        return results;
    }

    public List<ResearchExperiment> getLatestExperiments(int limit) {
        // Sorts by createdAt descending, so with three experiments and limit 2 the two newest are
        // returned; a negative limit makes Stream.limit throw IllegalArgumentException.
        return experiments.values().stream()
                .sorted(Comparator.comparingLong(ResearchExperiment::createdAt).reversed())
                .limit(limit)
                .collect(Collectors.toList());
    }

    public int count() {
        return experiments.size();
    }
}
