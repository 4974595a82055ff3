/*
 * Entry point for creative projects: it creates projects, puts them in the CreativeStore, and
 * applies later edits by looking a project up by id and changing it in place. Each update method
 * silently does nothing when the id is unknown, because store.get returns null, so callers get no
 * signal that the call failed. Asset and milestone ids are random UUIDs made here and are not
 * returned, so callers learn them only by reading the project back.
 */
package com.mivetix.core.creative;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.UUID;

public class CreativeManager {
    private static final Logger log = LoggerFactory.getLogger(CreativeManager.class);
    private final CreativeStore store;

    public CreativeManager(CreativeStore store) {
        this.store = store;
    }

    /**
     * The project draws its own random id in its constructor. Read it from the returned object to
     * address the project later.
     */
    public CreativeProject createProject(String name, String description, String ownerId) {
        CreativeProject project = new CreativeProject(name, description, ownerId);
        store.add(project);
        log.info("Creative project created: {} by {}", name, ownerId);
        return project;
    }

    public void deleteProject(String projectId) {
        // Removing an unknown id does nothing, but the deletion is still logged.
        store.remove(projectId);
        log.info("Creative project deleted: {}", projectId);
    }

    public void updateProject(String projectId, String name, String description) {
        CreativeProject p = store.get(projectId);
        if (p != null) {
            // A null argument means leave that field unchanged, so neither field can be cleared to
            // null through this method.
            if (name != null) p.setName(name);
            if (description != null) p.setDescription(description);
            log.info("Creative project updated: {}", p.name());
        }
    }

    public void addAsset(String projectId, String type, String name, String url, String tags) {
        CreativeProject p = store.get(projectId);
        if (p != null) {
            p.addAsset(new AssetReference(UUID.randomUUID().toString(), type, name, url, tags));
            log.info("Asset added to {}: {}", p.name(), name);
        }
    }

    public void addMilestone(String projectId, String title, String description) {
        CreativeProject p = store.get(projectId);
        if (p != null) {
            // New milestones always start incomplete and are stamped with the current time.
            p.addMilestone(new Milestone(UUID.randomUUID().toString(), title, description, false, Instant.now()));
            log.info("Milestone added to {}: {}", p.name(), title);
        }
    }

    public void completeMilestone(String projectId, String milestoneId) {
        CreativeProject p = store.get(projectId);
        if (p != null) {
            // An unknown milestone id changes nothing, but the completion is still logged.
            p.completeMilestone(milestoneId);
            log.info("Milestone completed in {}: {}", p.name(), milestoneId);
        }
    }

    public void setCollaboration(String projectId, CollaborationState state) {
        CreativeProject p = store.get(projectId);
        if (p != null) {
            p.setCollaboration(state);
            log.info("Collaboration updated for {}", p.name());
        }
    }
}
