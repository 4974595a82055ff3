/*
 * Keeps sample projects in memory keyed by id and answers lookups by id, level, SDK version and
 * free-text query. Each query streams over the live map values, so results reflect whatever
 * concurrent saves and deletes have landed by then. Saving an id that is already present replaces
 * the earlier project.
 */
package com.mivetix.core.sampleprojects;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ProjectRepository {
    private static final Logger log = LoggerFactory.getLogger(ProjectRepository.class);

    private final ConcurrentHashMap<String, SampleProject> store;
    /**
     * Counts saves minus successful deletes, so saving the same id twice raises it by two while
     * the map holds one entry; count() reports the map size, not this counter.
     */
    private final AtomicInteger counter;

    public ProjectRepository() {
        this.store = new ConcurrentHashMap<>();
        this.counter = new AtomicInteger(0);
    }

    public void save(SampleProject project) {
        store.put(project.id(), project);
        counter.incrementAndGet();
        log.debug("Project saved: {}", project.id());
    }

    public SampleProject findById(String projectId) {
        return store.get(projectId);
    }

    public List<SampleProject> findAll() {
        return List.copyOf(store.values());
    }

    /**
     * Exact, case-sensitive match; a project built with a null level has "beginner" here.
     */
    public List<SampleProject> findByLevel(String level) {
        return store.values().stream()
                .filter(p -> p.level().equals(level))
                .toList();
    }

    public List<SampleProject> findBySdkVersion(String sdkVersion) {
        return store.values().stream()
                .filter(p -> p.sdkVersion().equals(sdkVersion))
                .toList();
    }

    /**
     * A null or blank query gives an empty list, not every project. Matching is a case-insensitive
     * substring test over name, description, each tag and category, so "Net" matches a tag
     * "networking"; toLowerCase uses the default locale.
     */
    public List<SampleProject> search(String query) {
        if (query == null || query.isBlank()) return List.of();
        String lower = query.toLowerCase();
        return store.values().stream()
                .filter(p -> p.name().toLowerCase().contains(lower)
                        || p.description().toLowerCase().contains(lower)
                        || p.tags().stream().anyMatch(t -> t.toLowerCase().contains(lower))
                        || p.category().toLowerCase().contains(lower))
                .toList();
    }

    public void delete(String projectId) {
        SampleProject removed = store.remove(projectId);
        // Only an actual removal lowers the counter, so deleting an unknown id leaves it
        // unchanged.
        if (removed != null) {
            counter.decrementAndGet();
            log.debug("Project deleted: {}", projectId);
        }
    }

    public int count() {
        return store.size();
    }
}
