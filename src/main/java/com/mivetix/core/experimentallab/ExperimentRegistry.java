/*
 * Keeps experiments in memory in a concurrent map keyed by a random UUID string. Each new
 * experiment starts in status "created" with 0% rollout. Updates store a rebuilt copy of the
 * record instead of changing it, so records handed out earlier keep their old values. Lookups,
 * listing and a case-insensitive text search all read the same map.
 */
package com.mivetix.core.experimentallab;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ExperimentRegistry {

    private static final Logger log = LoggerFactory.getLogger(ExperimentRegistry.class);

    private final Map<String, Experiment> experiments;

    public ExperimentRegistry() {
        this.experiments = new ConcurrentHashMap<>();
    }

    /**
     * Each call gets a fresh UUID, so two experiments with the same name are kept as separate
     * entries.
     */
    public Experiment create(String name, String owner, String description) {
        String id = UUID.randomUUID().toString();
        Experiment exp = new Experiment(id, name, owner, description, "created", 0, Instant.now());
        experiments.put(id, exp);
        log.info("Experiment created: {} ({})", name, id);
        return exp;
    }

    public Experiment get(String experimentId) {
        return experiments.get(experimentId);
    }

    /**
     * Returns null when the id is unknown; otherwise copies every field except status into a new
     * record.
     */
    public Experiment updateStatus(String experimentId, String status) {
        Experiment existing = experiments.get(experimentId);
        if (existing == null) return null;
        Experiment updated = new Experiment(experimentId, existing.name(), existing.owner(),
            existing.description(), status, existing.rolloutPercentage(), existing.createdAt());
        experiments.put(experimentId, updated);
        log.info("Experiment {} status updated to: {}", experimentId, status);
        return updated;
    }

    /**
     * Stores the percentage exactly as given, with no range check here; the lab manager passes a
     * value the flag service has already clamped.
     */
    public Experiment updateRollout(String experimentId, int rolloutPercentage) {
        Experiment existing = experiments.get(experimentId);
        if (existing == null) return null;
        Experiment updated = new Experiment(experimentId, existing.name(), existing.owner(),
            existing.description(), existing.status(), rolloutPercentage, existing.createdAt());
        experiments.put(experimentId, updated);
        log.info("Experiment {} rollout updated to: {}", experimentId, rolloutPercentage);
        return updated;
    }

    public List<Experiment> list() {
        // Snapshot copy, so later creates do not change the returned list; order follows the map,
        // not creation time.
        return List.copyOf(experiments.values());
    }

    /**
     * Matches when the query appears anywhere in the name or description, ignoring case, e.g.
     * "Render" matches the name "new renderer"; query must not be null.
     */
    public List<Experiment> search(String query) {
        String lower = query.toLowerCase();
        return experiments.values().stream()
            .filter(e -> e.name().toLowerCase().contains(lower) || e.description().toLowerCase().contains(lower))
            .toList();
    }

    public int count() {
        return experiments.size();
    }
}
