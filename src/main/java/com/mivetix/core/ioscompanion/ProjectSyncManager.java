package com.mivetix.core.ioscompanion;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Tracks cloud projects in local state.
 */
public class ProjectSyncManager {

    private static final Logger log = LoggerFactory.getLogger(ProjectSyncManager.class);

    private final ConcurrentHashMap<String, CloudProject> projects = new ConcurrentHashMap<>();
    private final AtomicLong lastSyncTime = new AtomicLong(0L);

    /**
     * Records a sync and reports all local projects as synced.
     * @return Sync result
     */
    public SyncResult syncProjects() {
        lastSyncTime.set(System.currentTimeMillis());

        int synced = projects.size();
        int conflicts = 0;

        log.info("Projects synced: {}", synced);
        return new SyncResult(true, synced, conflicts, "Sync completed");
    }

    /**
     * Gets all synced projects.
     * @return List of cloud projects
     */
    public List<CloudProject> getProjects() {
        return Collections.unmodifiableList(new ArrayList<>(projects.values()));
    }

    /**
     * Gets a project by ID.
     * @param projectId Project identifier
     * @return Cloud project or null
     */
    public CloudProject getProject(String projectId) {
        return projects.get(projectId);
    }

    /**
     * Updates a project in the local state.
     * @param projectId Project identifier
     * @param project Updated project
     */
    public void updateProject(String projectId, CloudProject project) {
        if (projectId == null || project == null) return;

        projects.put(projectId, project);
        log.info("Project updated: {}", projectId);
    }

    /**
     * Deletes a project from local state.
     * @param projectId Project identifier
     */
    public void deleteProject(String projectId) {
        if (projectId == null) return;

        projects.remove(projectId);
        log.info("Project deleted: {}", projectId);
    }

    /**
     * Resolves a sync conflict.
     * @param projectId Project identifier
     * @param resolution Resolution strategy
     * @return true if resolution was successful
     */
    public boolean resolveConflict(String projectId, String resolution) {
        if (projectId == null || resolution == null) return false;

        // Stub: only logs the resolution
        log.info("Conflict resolved for {}: {}", projectId, resolution);
        return true;
    }

    /**
     * Gets the last sync time.
     * @return Timestamp in millis, or 0 if never synced
     */
    public long lastSyncTime() {
        return lastSyncTime.get();
    }
}
