/*
 * Immutable per-user PvP profile; each change method returns a new profile and leaves this one
 * untouched.
 */
package com.mivetix.core.pvp;

import java.util.ArrayList;
import java.util.List;

/** A user's PvP profile. */
public record PvpProfile(String profileId, String userId, PvpConfig config,
                          List<TrainingMetric> metrics, List<CombatSession> sessions) {
    /**
     * Swaps only the config; the metric and session lists are reused as they are.
     */
    public PvpProfile withConfig(PvpConfig c) { return new PvpProfile(profileId, userId, c, metrics, sessions); }
    /**
     * Copies the current sessions into a mutable list, appends, then freezes the result with
     * List.copyOf, so the returned profile's session list is unmodifiable.
     */
    public PvpProfile addSession(CombatSession s) {
        ArrayList<CombatSession> newSessions = new ArrayList<>(sessions);
        newSessions.add(s);
        return new PvpProfile(profileId, userId, config, metrics, List.copyOf(newSessions));
    }
    /**
     * Same copy, append and freeze steps as addSession, applied to metrics.
     */
    public PvpProfile addMetric(TrainingMetric m) {
        ArrayList<TrainingMetric> newMetrics = new ArrayList<>(metrics);
        newMetrics.add(m);
        return new PvpProfile(profileId, userId, config, List.copyOf(newMetrics), sessions);
    }
}
