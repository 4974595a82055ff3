/*
 * In-memory, concurrent map of projects keyed by each project's own projectId. Adding a project
 * whose id is already present replaces the stored one. Lookups return null for unknown ids, which
 * CreativeManager treats as no project.
 */
package com.mivetix.core.creative;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class CreativeStore {
    private final Map<String, CreativeProject> projects = new ConcurrentHashMap<>();

    public void add(CreativeProject project) {
        projects.put(project.projectId(), project);
    }

    public void remove(String projectId) {
        projects.remove(projectId);
    }

    public CreativeProject get(String projectId) {
        return projects.get(projectId);
    }

    public List<CreativeProject> getAll() {
        // Returns an immutable snapshot, so later adds or removes do not show in it.
        return List.copyOf(projects.values());
    }

    public List<CreativeProject> search(String query) {
        // Matches a case-insensitive substring of the name. An empty query matches every project,
        // and results come in map iteration order.
        String q = query.toLowerCase();
        return projects.values().stream()
            .filter(p -> p.name().toLowerCase().contains(q))
            .collect(Collectors.toList());
    }

    public int count() {
        return projects.size();
    }

    public void clear() {
        projects.clear();
    }
}
