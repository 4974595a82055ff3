/*
 * Tracks which extensions each user has installed, as a list of records per user id. Install looks
 * the extension up in the shared registry and stores its version at that moment, which the update
 * checker later compares against the registry. Each user holds at most one record per extension
 * id, because install refuses duplicates.
 */
package com.mivetix.core.extensionstore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class InstallationManager {
    private static final Logger log = LoggerFactory.getLogger(InstallationManager.class);
    /**
     * Lists are copy-on-write so iteration during checks is unaffected by concurrent adds or
     * removals.
     */
    private final ConcurrentHashMap<String, List<InstallationRecord>> userInstallations = new ConcurrentHashMap<>();
    private final ExtensionRegistry registry;

    public InstallationManager(ExtensionRegistry registry) {
        this.registry = registry;
    }

    public boolean install(String userId, String extensionId) {
        // Unknown extension ids are refused before any per-user list is created.
        Extension ext = registry.get(extensionId);
        if (ext == null) {
            log.warn("Cannot install extension {}: not found", extensionId);
            return false;
        }
        // The user's list is created on first successful lookup and is never removed, even after
        // its last uninstall.
        List<InstallationRecord> installs = userInstallations.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>());
        // Already installed for this user means false with no change; a different version in the
        // registry does not bypass this check.
        boolean alreadyInstalled = installs.stream().anyMatch(r -> r.extensionId().equals(extensionId));
        if (alreadyInstalled) {
            log.warn("Extension {} already installed for user {}", extensionId, userId);
            return false;
        }
        // The registry's current version is frozen into the record; later registry changes do not
        // alter it.
        installs.add(new InstallationRecord(userId, extensionId, ext.version(), System.currentTimeMillis()));
        log.info("Extension {} installed for user {}", extensionId, userId);
        return true;
    }

    public boolean uninstall(String userId, String extensionId) {
        List<InstallationRecord> installs = userInstallations.get(userId);
        if (installs == null) return false;
        // Removes every record with that id; false when the user is unknown or had none.
        boolean removed = installs.removeIf(r -> r.extensionId().equals(extensionId));
        if (removed) log.info("Extension {} uninstalled for user {}", extensionId, userId);
        return removed;
    }

    public List<InstallationRecord> getInstalledExtensions(String userId) {
        // Returns a snapshot; an unknown user gets an empty list rather than null.
        return List.copyOf(userInstallations.getOrDefault(userId, List.of()));
    }

    public boolean isInstalled(String userId, String extensionId) {
        List<InstallationRecord> installs = userInstallations.get(userId);
        return installs != null && installs.stream().anyMatch(r -> r.extensionId().equals(extensionId));
    }

    public int installationCount() {
        // Total records across all users: two users with 3 and 2 installs give 5.
        return userInstallations.values().stream().mapToInt(List::size).sum();
    }
}
