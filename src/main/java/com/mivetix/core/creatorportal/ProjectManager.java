/*
 * Stores projects in an in-memory concurrent map keyed by random UUID strings. New projects start
 * in draft status with equal created and updated times; updates swap in a new immutable record,
 * and listing and search scan every stored project.
 */
package com.mivetix.core.creatorportal;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class ProjectManager {
    private static final Logger log = LoggerFactory.getLogger(ProjectManager.class);
    private final Map<String, CreatorProject> projects = new ConcurrentHashMap<>();

    public CreatorProject create(String creatorId, String name, String type) {
        String id = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        CreatorProject project = new CreatorProject(id, creatorId, name, type, "draft", now, now);
        projects.put(id, project);
        log.info("Project created: {} by {}", id, creatorId);
        return project;
    }

    public CreatorProject get(String projectId) {
        return projects.get(projectId);
    }

    /**
     * The id argument wins over project.id(), createdAt is copied from the passed record, and
     * updatedAt is reset to now; an unknown id returns null and stores nothing.
     */
    public CreatorProject update(String projectId, CreatorProject project) {
        if (projects.containsKey(projectId)) {
            CreatorProject updated = new CreatorProject(
                    projectId, project.creatorId(), project.name(),
                    project.type(), project.status(),
                    project.createdAt(), System.currentTimeMillis());
            projects.put(projectId, updated);
            log.info("Project updated: {}", projectId);
            return updated;
        }
        return null;
    }

    public boolean delete(String projectId) {
        CreatorProject removed = projects.remove(projectId);
        if (removed != null) {
            log.info("Project deleted: {}", projectId);
            return true;
        }
        return false;
    }

    public List<CreatorProject> listByCreator(String creatorId) {
        return projects.values().stream()
                .filter(p -> p.creatorId().equals(creatorId))
                .collect(Collectors.toList());
    }

    /**
     * Case-insensitive substring match on name or type: query "MAP" matches a project named
     * "Castle map" or typed "map". A null query throws NullPointerException.
     */
    public List<CreatorProject> search(String query) {
        String q = query.toLowerCase();
        return projects.values().stream()
                .filter(p -> p.name().toLowerCase().contains(q) ||
                        p.type().toLowerCase().contains(q))
                .collect(Collectors.toList());
    }

    /**
     * Size of the map, which may already be stale while other threads add or delete.
     */
    public int count() {
        return projects.size();
    }
}
