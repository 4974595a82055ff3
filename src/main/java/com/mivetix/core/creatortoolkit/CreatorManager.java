/*
 * Creates, edits and deletes creator projects held in a CreatorStore, and attaches assets and
 * milestones to them by project id. Each operation hands storage to the store and logs on success.
 * Updates and deletes for unknown ids end silently with no change. Projects are changed in place,
 * while a completed milestone is replaced by a new object.
 */
package com.mivetix.core.creatortoolkit;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Optional;

public class CreatorManager {

    private static final Logger log = LoggerFactory.getLogger(CreatorManager.class);
    private final CreatorStore store;

    public CreatorManager(CreatorStore store) {
        this.store = store;
    }

    /**
     * The project starts in DRAFT with a fresh UUID id, and the store also creates empty asset and
     * milestone lists for it.
     */
    public CreatorProject createProject(String name, String description, String ownerId) {
        CreatorProject project = new CreatorProject(name, description, ownerId);
        store.put(project);
        log.info("Created creator project: {} ({})", name, project.projectId());
        return project;
    }

    public Optional<CreatorProject> getProject(String projectId) {
        return store.get(projectId);
    }

    /**
     * Overwrites both name and description, including with null; an unknown id changes nothing and
     * logs nothing.
     */
    public void updateProject(String projectId, String name, String description) {
        store.get(projectId).ifPresent(p -> {
            p.setName(name);
            p.setDescription(description);
            log.info("Updated creator project: {} ({})", name, projectId);
        });
    }

    public void deleteProject(String projectId) {
        CreatorProject removed = store.remove(projectId);
        if (removed != null) {
            log.info("Deleted creator project: {} ({})", removed.name(), projectId);
        }
    }

    public void setWorkflow(String projectId, CreatorWorkflow workflow) {
        store.get(projectId).ifPresent(p -> {
            p.setWorkflow(workflow);
            log.info("Set workflow for project {} to {}", projectId, workflow);
        });
    }

    /**
     * The project id is not checked against the store, so an asset can be filed under an id that
     * has no project.
     */
    public CreatorAsset addAsset(String projectId, String type, String label,
                                 String uri, String tag) {
        CreatorAsset asset = new CreatorAsset(projectId, type, label, uri, tag);
        store.addAsset(projectId, asset);
        log.info("Added asset {} to project {}", asset.assetId(), projectId);
        return asset;
    }

    public java.util.List<CreatorAsset> getAssets(String projectId) {
        return store.getAssets(projectId);
    }

    public ProjectMilestone addMilestone(String projectId, String title, String description) {
        ProjectMilestone milestone = new ProjectMilestone(projectId, title, description);
        store.addMilestone(projectId, milestone);
        log.info("Added milestone {} to project {}", milestone.milestoneId(), projectId);
        return milestone;
    }

    /**
     * Finds the milestone in the store's copy of the list, then stores a new milestone with the
     * same id, project, title, description and creation time but with completed set to true. If no
     * milestone matches, nothing is updated or logged.
     */
    public void completeMilestone(String projectId, String milestoneId) {
        store.getMilestones(projectId).stream()
            .filter(m -> m.milestoneId().equals(milestoneId))
            .findFirst()
            .ifPresent(m -> {
                ProjectMilestone updated = new ProjectMilestone(m.milestoneId(),
                    m.projectId(), m.title(), m.description(), true, m.created());
                store.updateMilestone(projectId, milestoneId, updated);
                log.info("Completed milestone {} in project {}", milestoneId, projectId);
            });
    }

    public java.util.List<CreatorProject> listProjects() {
        return store.list();
    }

    public java.util.List<CreatorProject> searchProjects(String query) {
        return store.search(query);
    }
}
