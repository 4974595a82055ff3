/*
 * In-memory map of PvP profiles keyed by user id, backed by a ConcurrentHashMap.
 */
package com.mivetix.core.pvp;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Thread-safe PvP profile store. */
public class PvpStore {
    private final Map<String, PvpProfile> profiles = new ConcurrentHashMap<>();

    /**
     * Keyed by the profile's userId, so adding a profile for an existing user replaces the old
     * one; PvpManager relies on this to save updates.
     */
    public void add(PvpProfile profile) { profiles.put(profile.userId(), profile); }
    public void remove(String userId) { profiles.remove(userId); }
    public PvpProfile get(String userId) { return profiles.get(userId); }
    /**
     * Returns an unmodifiable snapshot, so later adds or removes do not show in it.
     */
    public List<PvpProfile> getAll() { return List.copyOf(profiles.values()); }
    public int count() { return profiles.size(); }
    public void clear() { profiles.clear(); }
}
