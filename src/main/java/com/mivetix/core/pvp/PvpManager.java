/*
 * Coordinates per-user PvP profiles held in a PvpStore: each mutator fetches or creates the user's
 * profile, builds a new immutable profile with the change, and writes it back under the same user
 * id. The write replaces the previous entry. Reads go straight to the store.
 */
package com.mivetix.core.pvp;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.UUID;

/** Manages PvP configuration, combat tracking, and training. */
public class PvpManager {
    private static final Logger log = LoggerFactory.getLogger(PvpManager.class);
    private final PvpStore store;

    public PvpManager(PvpStore store) { this.store = store; }

    /**
     * On first access, creates a profile with a random id, the default config and empty lists, so
     * the update methods never work on a missing profile.
     */
    public PvpProfile getOrCreateProfile(String userId) {
        PvpProfile profile = store.get(userId);
        if (profile != null) return profile;
        profile = new PvpProfile(UUID.randomUUID().toString(), userId, PvpConfig.DEFAULT, new ArrayList<>(), new ArrayList<>());
        store.add(profile);
        return profile;
    }

    public void updateConfig(String userId, PvpConfig config) {
        PvpProfile profile = getOrCreateProfile(userId);
        // The profile is immutable, so the store must be given the new copy; without this put the
        // change would be lost.
        store.add(profile.withConfig(config));
        log.info("PvP config updated for {}", userId);
    }

    public CombatSession recordSession(String userId, CombatSession session) {
        PvpProfile profile = getOrCreateProfile(userId);
        store.add(profile.addSession(session));
        log.info("Combat session recorded for {}: {} hits, {} misses", userId, session.hits(), session.misses());
        return session;
    }

    public void recordMetric(String userId, TrainingMetric metric) {
        PvpProfile profile = getOrCreateProfile(userId);
        store.add(profile.addMetric(metric));
        log.info("Training metric recorded for {}: {} = {}", userId, metric.name(), metric.value());
    }

    /**
     * Unlike getOrCreateProfile, this returns null for a user with no profile and creates nothing.
     */
    public PvpProfile getProfile(String userId) { return store.get(userId); }
}
