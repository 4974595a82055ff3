/*
 * Compares what users have installed with what the registry now holds, and reinstalls to bring a
 * user's record to the current version. getAvailableUpdates reads installation records and the
 * registry but changes nothing, while applyUpdate replaces the user's record. checkForUpdate and
 * checkAll consult the registry alone and log each result into a per-extension history.
 */
package com.mivetix.core.extensionstore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdateChecker {
    private static final Logger log = LoggerFactory.getLogger(UpdateChecker.class);
    private final ExtensionRegistry registry;
    private final InstallationManager installationManager;
    /**
     * History per extension id, appended by checkForUpdate and read by getUpdateHistory.
     */
    private final ConcurrentHashMap<String, List<UpdateInfo>> updateHistory = new ConcurrentHashMap<>();

    public UpdateChecker(ExtensionRegistry registry, InstallationManager installationManager) {
        this.registry = registry;
        this.installationManager = installationManager;
    }

    public UpdateInfo checkForUpdate(String extensionId) {
        Extension ext = registry.get(extensionId);
        if (ext == null) {
            // Unknown ids yield empty versions and are not added to the history.
            return new UpdateInfo(extensionId, "", "", false, System.currentTimeMillis());
        }
        // Current and latest both come from the registry, so they are always equal here and
        // available is false.
        UpdateInfo info = new UpdateInfo(extensionId, ext.version(), ext.version(), false, System.currentTimeMillis());
        updateHistory.computeIfAbsent(extensionId, k -> new CopyOnWriteArrayList<>()).add(info);
        return info;
    }

    public List<UpdateInfo> checkAll() {
        List<UpdateInfo> updates = new ArrayList<>();
        // An empty query makes search return every registered extension, so each one is checked
        // and logged.
        registry.search("").forEach(ext -> updates.add(checkForUpdate(ext.id())));
        return updates;
    }

    public List<UpdateInfo> getAvailableUpdates(String userId) {
        List<InstallationRecord> installed = installationManager.getInstalledExtensions(userId);
        List<UpdateInfo> available = new ArrayList<>();
        for (InstallationRecord record : installed) {
            Extension ext = registry.get(record.extensionId());
            if (ext != null) {
                String current = record.version();
                String latest = ext.version();
                // Plain string inequality: "1.0.0" against "1.1.0" is an update, and so is "1.0"
                // against "1.0.0"; extensions missing from the registry are skipped.
                boolean hasUpdate = !current.equals(latest);
                available.add(new UpdateInfo(record.extensionId(), current, latest, hasUpdate, System.currentTimeMillis()));
            }
        }
        return available;
    }

    public boolean applyUpdate(String userId, String extensionId) {
        Extension ext = registry.get(extensionId);
        if (ext == null) return false;
        // Uninstall must come first, since install refuses an id the user already has; the new
        // record then carries the registry's current version.
        installationManager.uninstall(userId, extensionId);
        installationManager.install(userId, extensionId);
        log.info("Update applied for extension {} for user {}", extensionId, userId);
        return true;
    }

    public List<UpdateInfo> getUpdateHistory(String extensionId) {
        // Snapshot of the history; an id never checked gives an empty list.
        return List.copyOf(updateHistory.getOrDefault(extensionId, List.of()));
    }
}
