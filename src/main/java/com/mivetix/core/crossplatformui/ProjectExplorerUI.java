/*
 * Holds six seeded projects in a map keyed by id and returns them newest first by updatedAt.
 * Listing, search and recents all apply the same descending sort, while a lookup by id reads the
 * map directly.
 */
package com.mivetix.core.crossplatformui;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class ProjectExplorerUI {
    private static final Logger log = LoggerFactory.getLogger(ProjectExplorerUI.class);

    public record UIProject(String id, String name, String type, long updatedAt, String thumbnail) {}

    private final Map<String, UIProject> projects = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<String> projectTypes = new CopyOnWriteArrayList<>();

    public ProjectExplorerUI() {
        projectTypes.addAll(List.of("mod", "resource_pack", "map", "addon", "script"));
        for (int i = 0; i < 6; i++) {
            String id = "proj_"+i;
            // i % 5 cycles through the types, so proj_5 reuses "mod".
            String type = projectTypes.get(i % projectTypes.size());
            // updatedAt steps back one hour (3,600,000 ms) per index, making proj_0 the newest and
            // proj_5 the oldest.
            projects.put(id, new UIProject(id, "Project "+(i+1), type, System.currentTimeMillis()-i*3600000L, type+"_thumb_"+i+".png"));
        }
    }

    public List<UIProject> getProjects() {
        return projects.values().stream()
            .sorted(Comparator.comparing(UIProject::updatedAt).reversed())
            .collect(Collectors.toUnmodifiableList());
    }

    public UIProject getProject(String projectId) {
        // Null and unknown ids both return null.
        if (projectId == null) return null;
        return projects.get(projectId);
    }

    public List<UIProject> searchProjects(String query) {
        // A null or blank query returns an empty list rather than every project.
        if (query == null || query.isBlank()) return List.of();
        String lower = query.toLowerCase();
        return projects.values().stream()
            .filter(p -> p.name().toLowerCase().contains(lower) || p.type().toLowerCase().contains(lower))
            .sorted(Comparator.comparing(UIProject::updatedAt).reversed())
            .collect(Collectors.toUnmodifiableList());
    }

    public List<String> getProjectTypes() {
        return List.copyOf(projectTypes);
    }

    public List<UIProject> getRecentProjects() {
        return projects.values().stream()
            .sorted(Comparator.comparing(UIProject::updatedAt).reversed())
            .limit(5)
            .collect(Collectors.toUnmodifiableList());
    }
}
