/*
 * Stores projects by generated id alongside a list of source pack paths for each. createProject
 * registers both entries, which is what lets addSourcePack accept paths later, and deleteProject
 * removes both. Creation is counted in the shared diagnostics, and deletion leaves that count
 * unchanged.
 */
package com.mivetix.core.resourcepackstudio;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ProjectManager {

    private static final Logger log = LoggerFactory.getLogger(ProjectManager.class);

    private final Map<String, Project> projects = new ConcurrentHashMap<>();
    private final Map<String, List<String>> sourcePacks = new ConcurrentHashMap<>();
    private final StudioDiagnostics diagnostics;

    public ProjectManager(StudioDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    public record Project(String id, String name, String mcVersion, long createdAt, long updatedAt) {}

    public Project createProject(String name, String mcVersion) {
        // Random UUID ids keep projects with the same name apart.
        String id = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        // createdAt and updatedAt start out equal.
        Project project = new Project(id, name, mcVersion, now, now);
        projects.put(id, project);
        diagnostics.recordProjectCreate();
        // Without this empty list, addSourcePack would silently ignore the new project.
        sourcePacks.put(id, new ArrayList<>());
        log.info("Project created: {} ({})", name, id);
        return project;
    }

    public Project getProject(String projectId) {
        return projects.get(projectId);
    }

    public void updateProject(String projectId, Project project) {
        // Only existing ids are replaced. The given record is stored as is, so its id and
        // timestamps are not checked or refreshed here.
        if (projects.containsKey(projectId)) {
            projects.put(projectId, project);
            log.info("Project updated: {}", projectId);
        }
    }

    public boolean deleteProject(String projectId) {
        Project removed = projects.remove(projectId);
        sourcePacks.remove(projectId);
        if (removed != null) {
            log.info("Project deleted: {}", projectId);
        }
        return removed != null;
    }

    public List<Project> listProjects() {
        return List.copyOf(projects.values());
    }

    public void addSourcePack(String projectId, String packPath) {
        List<String> packs = sourcePacks.get(projectId);
        // Unknown projects are ignored without error, and the same path can be added more than
        // once.
        if (packs != null) {
            packs.add(packPath);
            log.info("Source pack added to {}: {}", projectId, packPath);
        }
    }

    public List<String> getSourcePacks(String projectId) {
        List<String> packs = sourcePacks.get(projectId);
        return packs != null ? List.copyOf(packs) : List.of();
    }

    public int projectCount() {
        return projects.size();
    }
}
