/*
 * Records an install lifecycle for each component id in a concurrent map: install passes through
 * STAGING and INSTALLING to ACTIVE or FAILED, and rollback marks an entry ROLLED_BACK.
 * Installation succeeds whenever the integrity hash is non-null, so an empty hash installs here
 * even though it fails in DownloadPipeline.
 */
package com.mivetix.core.update;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstallationEngine {

    private static final Logger log = LoggerFactory.getLogger(InstallationEngine.class);
    private final Map<String, InstallState> installations = new ConcurrentHashMap<>();

    public enum InstallState { STAGING, INSTALLING, ACTIVE, FAILED, ROLLED_BACK }

    /**
     * The two intermediate states are written back to back with no work between them, so other
     * threads rarely see STAGING, and the final state replaces anything recorded earlier for that
     * id.
     */
    public boolean install(UpdateComponent component) {
        String id = component.id();
        installations.put(id, InstallState.STAGING);
        log.info("Staging installation: {}", component.name());
        installations.put(id, InstallState.INSTALLING);
        log.info("Installing: {}", component.name());
        boolean success = performInstall(component);
        if (success) {
            installations.put(id, InstallState.ACTIVE);
            log.info("Installation active: {}", component.name());
            return true;
        }
        installations.put(id, InstallState.FAILED);
        log.warn("Installation failed: {}", component.name());
        return false;
    }

    /**
     * Returns false for an id that was never installed or is already rolled back. ACTIVE and
     * FAILED entries are rolled back the same way, and a later install overwrites ROLLED_BACK.
     */
    public boolean rollback(String componentId) {
        InstallState state = installations.get(componentId);
        if (state == null || state == InstallState.ROLLED_BACK) {
            return false;
        }
        installations.put(componentId, InstallState.ROLLED_BACK);
        log.info("Rolled back installation: {}", componentId);
        return true;
    }

    public InstallState state(String componentId) {
        return installations.get(componentId);
    }

    private boolean performInstall(UpdateComponent component) {
        return component.integrityHash() != null;
    }
}
