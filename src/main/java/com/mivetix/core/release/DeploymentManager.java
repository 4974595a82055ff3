/*
 * Registers release manifests in a ReleaseStore and tracks a deployment state per release id in
 * its own concurrent map. deploy stores the manifest and moves its state through STAGING and
 * ROLLING_OUT to COMPLETED in one call. rollback only marks a tracked release as ROLLED_BACK.
 */
package com.mivetix.core.release;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Manages release deployment and rollback. */
public class DeploymentManager {
    private static final Logger log = LoggerFactory.getLogger(DeploymentManager.class);

    public enum DeploymentState { PENDING, STAGING, ROLLING_OUT, COMPLETED, ROLLED_BACK, FAILED }

    private final ReleaseStore store;
    /**
     * The store holds the manifests, and this map holds their lifecycle state under the same id.
     */
    private final Map<String, DeploymentState> deployments = new ConcurrentHashMap<>();

    public DeploymentManager(ReleaseStore store) {
        this.store = store;
    }

    /**
     * The store's add rejects an id it already holds, so deploying the same id again returns false
     * and leaves its state unchanged.
     */
    public boolean deploy(ReleaseManifest manifest) {
        String id = manifest.id();
        if (!store.add(manifest)) {
            log.warn("Release {} is already deployed", id);
            return false;
        }
        // The states are set one after another on the calling thread, so a concurrent reader of
        // state() may see an intermediate value.
        deployments.put(id, DeploymentState.STAGING);
        log.info("Deploying release {} to staging", manifest.version());

        deployments.put(id, DeploymentState.ROLLING_OUT);
        log.info("Rolling out release {} to {}%", manifest.version(), 100);
        deployments.put(id, DeploymentState.COMPLETED);
        log.info("Deployment completed for {}", manifest.version());
        return true;
    }

    public boolean rollback(String releaseId) {
        DeploymentState state = deployments.get(releaseId);
        // Unknown ids and releases already rolled back return false; any other state, including
        // COMPLETED, is moved to ROLLED_BACK.
        if (state == null || state == DeploymentState.ROLLED_BACK) return false;
        // Only the state changes; the manifest stays in the store, so deploy still rejects this id
        // afterwards.
        deployments.put(releaseId, DeploymentState.ROLLED_BACK);
        log.info("Rolled back release: {}", releaseId);
        return true;
    }

    /**
     * Returns null for an id that was never deployed.
     */
    public DeploymentState state(String releaseId) { return deployments.get(releaseId); }
}
