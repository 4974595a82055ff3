/*
 * Keeps one InstallationRecord per session id in a concurrent map. The controller writes an entry
 * when it starts an install, and entries can be read by id or all at once. New records have status
 * "registered" and no completion time, and registering the same id again replaces the earlier
 * record.
 */
package com.mivetix.core.installationmanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class InstallationRegistry {
    private static final Logger log = LoggerFactory.getLogger(InstallationRegistry.class);
    private final ConcurrentHashMap<String, InstallationRecord> installations = new ConcurrentHashMap<>();

    public void registerInstallation(String sessionId, String manifestUrl, InstallManifest manifest) {
        // A null session id or manifest is dropped without any log; a null manifestUrl is still
        // stored.
        if (sessionId == null || manifest == null) return;
        InstallationRecord record = new InstallationRecord(
                sessionId, manifestUrl, "registered",
                System.currentTimeMillis(), null);
        installations.put(sessionId, record);
        log.info("Installation registered: {}", sessionId);
    }

    public void unregisterInstallation(String sessionId) {
        // remove returns the old record, so only ids that were present get logged.
        if (installations.remove(sessionId) != null) {
            log.info("Installation unregistered: {}", sessionId);
        }
    }

    public InstallationRecord getInstallation(String sessionId) {
        return installations.get(sessionId);
    }

    /**
     * Returns an unmodifiable snapshot in no set order; later changes to the map do not show in
     * it.
     */
    public List<InstallationRecord> allInstallations() {
        return List.copyOf(installations.values());
    }

    public int installationCount() {
        return installations.size();
    }

    public boolean isRegistered(String sessionId) {
        return installations.containsKey(sessionId);
    }
}
