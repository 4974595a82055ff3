/*
 * Manages workspace profiles, each backed by a directory under a root path, and tracks which one
 * is active. Creating a profile makes its directory and registers it by id. Activating picks a
 * registered profile and refreshes its timestamp. Deleting unregisters it and clears the active
 * slot if it was active, leaving the directory on disk. resolve places relative paths under the
 * active profile's directory, or under the root when none is active.
 */
package com.mivetix.core.workspace;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class WorkspaceManager {
    private static final Logger log = LoggerFactory.getLogger(WorkspaceManager.class);

    private final Map<String, WorkspaceProfile> profiles = new ConcurrentHashMap<>();
    private volatile WorkspaceProfile activeProfile;
    private final Path workspaceRoot;

    public WorkspaceManager(Path workspaceRoot) {
        this.workspaceRoot = workspaceRoot;
        try {
            // A failure here is only logged; the manager is still built, so later file operations
            // may fail instead.
            Files.createDirectories(workspaceRoot);
        } catch (Exception e) {
            log.error(e, "Failed to create workspace root: {}", workspaceRoot);
        }
    }

    public WorkspaceProfile createProfile(String id, String name) {
        // The id is used directly as the directory name under the root.
        Path profilePath = workspaceRoot.resolve(id);
        try {
            Files.createDirectories(profilePath);
        } catch (Exception e) {
            log.error(e, "Failed to create profile directory: {}", profilePath);
        }
        // Registered even if directory creation failed; an existing id is overwritten.
        WorkspaceProfile profile = new WorkspaceProfile(id, name, profilePath);
        profiles.put(id, profile);
        log.info("Created workspace profile: {} ({})", name, id);
        return profile;
    }

    public void activateProfile(String id) {
        WorkspaceProfile profile = profiles.get(id);
        // An unknown id is ignored and the active profile stays as it was.
        if (profile != null) {
            this.activeProfile = profile;
            profile.touch();
            log.info("Activated workspace profile: {} ({})", profile.name(), id);
        }
    }

    public Optional<WorkspaceProfile> getProfile(String id) {
        return Optional.ofNullable(profiles.get(id));
    }

    public WorkspaceProfile activeProfile() {
        return activeProfile;
    }

    public List<WorkspaceProfile> listProfiles() {
        return List.copyOf(profiles.values());
    }

    public void deleteProfile(String id) {
        WorkspaceProfile removed = profiles.remove(id);
        if (removed != null) {
            // Compares by reference, so the active slot is cleared only when the removed object is
            // the active one.
            if (activeProfile == removed) {
                activeProfile = null;
            }
            log.info("Deleted workspace profile: {} ({})", removed.name(), id);
        }
    }

    public Path resolve(String subPath) {
        // For example, resolve("config") gives root/<id>/config with a profile active, and
        // root/config otherwise.
        if (activeProfile != null) {
            return activeProfile.basePath().resolve(subPath);
        }
        return workspaceRoot.resolve(subPath);
    }

    public Path workspaceRoot() {
        return workspaceRoot;
    }
}
