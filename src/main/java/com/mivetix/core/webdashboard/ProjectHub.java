/*
 * An in-memory project catalog seeded with two projects, timestamped when the hub is built.
 * Renaming swaps in a copy of the summary, and search matches names case-insensitively. Listing
 * and counting cover every stored project, with no per-user scoping.
 */
package com.mivetix.core.webdashboard;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class ProjectHub {
    private static final Logger log = LoggerFactory.getLogger(ProjectHub.class);

    /**
     * Keyed by project id.
     */
    private final ConcurrentHashMap<String, ProjectSummary> projects = new ConcurrentHashMap<>();

    public ProjectHub() {
        projects.put("proj_1", new ProjectSummary("proj_1", "Castle Build", "building", System.currentTimeMillis(), "castle.png"));
        projects.put("proj_2", new ProjectSummary("proj_2", "Redstone Lab", "redstone", System.currentTimeMillis(), "lab.png"));
    }

    public List<ProjectSummary> getProjects(String userId) {
        // userId is ignored, so all projects come back as a read-only snapshot.
        return Collections.unmodifiableList(new ArrayList<>(projects.values()));
    }

    public ProjectSummary getProject(String projectId) {
        return projects.get(projectId);
    }

    public void renameProject(String projectId, String name) {
        if (projectId == null || name == null) {
            return;
        }
        // The rename keeps updatedAt unchanged. An unknown id is a no-op, but the log line is
        // still written.
        projects.computeIfPresent(projectId, (k, p) -> new ProjectSummary(
                p.id(), name, p.type(), p.updatedAt(), p.thumbnailUrl()));
        log.info("Project renamed: {} -> {}", projectId, name);
    }

    public boolean deleteProject(String projectId) {
        if (projectId == null) {
            return false;
        }
        // True only when a project was removed.
        return projects.remove(projectId) != null;
    }

    public List<ProjectSummary> searchProjects(String query) {
        // A blank query gives an empty list; "lab" matches "Redstone Lab" after lowercasing.
        if (query == null || query.isBlank()) {
            return List.of();
        }
        return projects.values().stream()
                .filter(p -> p.name().toLowerCase().contains(query.toLowerCase()))
                .collect(Collectors.toList());
    }

    public int getProjectCount() {
        return projects.size();
    }
}
