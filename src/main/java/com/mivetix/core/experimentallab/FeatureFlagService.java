/*
 * Holds per-experiment feature flags keyed by "experimentId:flagKey", plus a separate rollout
 * percentage for each experiment. Setting a rollout stores the clamped value and rewrites every
 * flag of that experiment with it. New flags take the stored rollout when one exists. Reads return
 * false or a default when nothing is stored.
 */
package com.mivetix.core.experimentallab;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeatureFlagService {

    private static final Logger log = LoggerFactory.getLogger(FeatureFlagService.class);

    private final Map<String, FeatureFlagState> flags;
    /**
     * Last clamped rollout for each experiment, kept even when the experiment has no flags yet, so
     * flags created later inherit it.
     */
    private final Map<String, Integer> rollouts = new ConcurrentHashMap<>();

    public FeatureFlagService() {
        this.flags = new ConcurrentHashMap<>();
    }

    public void setFlag(String experimentId, String flagKey, boolean enabled) {
        FeatureFlagState current = flags.get(experimentId + ":" + flagKey);
        // An existing flag keeps its rollout; a new one takes the experiment's stored rollout, or
        // 100 when none was set.
        int rollout = current != null ? current.rolloutPercentage() : rollouts.getOrDefault(experimentId, 100);
        FeatureFlagState state = new FeatureFlagState(experimentId, flagKey, enabled, rollout);
        flags.put(experimentId + ":" + flagKey, state);
        log.info("Feature flag {} for experiment {} set to {}", flagKey, experimentId, enabled);
    }

    public boolean getFlag(String experimentId, String flagKey) {
        FeatureFlagState state = flags.get(experimentId + ":" + flagKey);
        return state != null && state.enabled();
    }

    public int setRolloutPercentage(String experimentId, int percentage) {
        // Clamps into 0..100, e.g. -5 becomes 0 and 250 becomes 100.
        int clamped = Math.max(0, Math.min(100, percentage));
        rollouts.put(experimentId, clamped);
        // Update the rollout on every flag of this experiment
        for (Map.Entry<String, FeatureFlagState> entry : flags.entrySet()) {
            if (entry.getKey().startsWith(experimentId + ":")) {
                FeatureFlagState old = entry.getValue();
                FeatureFlagState updated = new FeatureFlagState(old.experimentId(), old.flagKey(), old.enabled(), clamped);
                // Replacing the value of an existing key while iterating a ConcurrentHashMap entry
                // set is allowed and does not throw.
                flags.put(entry.getKey(), updated);
            }
        }
        log.info("Rollout percentage set to {} for experiment {}", clamped, experimentId);
        return clamped;
    }

    public int getRolloutPercentage(String experimentId) {
        // Takes the rollout of whichever matching flag the stream meets first, then falls back to
        // the stored rollout, then to 0.
        return flags.values().stream()
            .filter(f -> f.experimentId().equals(experimentId))
            .findFirst()
            .map(FeatureFlagState::rolloutPercentage)
            .orElse(rollouts.getOrDefault(experimentId, 0));
    }

    public boolean isEnabledForUser(String experimentId, String userId) {
        FeatureFlagState state = flags.get(experimentId + ":" + userId);
        if (state == null) return false;
        return state.enabled();
    }

    /**
     * Returns an immutable map from flag key to enabled for one experiment; it is empty when the
     * experiment has no flags.
     */
    public Map<String, Boolean> getAllFlags(String experimentId) {
        Map<String, Boolean> result = new ConcurrentHashMap<>();
        for (Map.Entry<String, FeatureFlagState> entry : flags.entrySet()) {
            if (entry.getValue().experimentId().equals(experimentId)) {
                result.put(entry.getValue().flagKey(), entry.getValue().enabled());
            }
        }
        return Map.copyOf(result);
    }
}
