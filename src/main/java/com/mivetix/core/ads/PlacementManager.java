/*
 * Registry of ad placements keyed by id, with lookups and a simple pick of the first active
 * placement for a user and campaign.
 */
package com.mivetix.core.ads;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

public class PlacementManager {

    public record Placement(String id, String location, String format, boolean active) {}

    public record PlacementSelection(String placementId, String campaignId, String userId) {}

    private final ConcurrentMap<String, Placement> placements = new ConcurrentHashMap<>();

    /**
     * Rejects null or blank fields; putIfAbsent keeps the first registration for an id, so a
     * duplicate returns false and leaves the stored placement untouched. Placements are always
     * registered as active.
     */
    public boolean registerPlacement(String id, String location, String format) {
        if (id == null || location == null || format == null
                || id.isBlank() || location.isBlank() || format.isBlank()) {
            return false;
        }
        Placement existing = placements.putIfAbsent(id, new Placement(id, location, format, true));
        return existing == null;
    }

    /**
     * Returns true only if a placement with that id existed and was removed.
     */
    public boolean unregisterPlacement(String id) {
        if (id == null) return false;
        return placements.remove(id) != null;
    }

    public Placement getPlacement(String id) {
        return placements.get(id);
    }

    public List<Placement> availablePlacements() {
        return placements.values().stream()
                .filter(Placement::active)
                .collect(Collectors.toList());
    }

    /**
     * Picks whichever active placement the map iteration yields first; user and campaign are only
     * copied into the result, and null comes back when none is active.
     */
    public PlacementSelection selectPlacement(String userId, String campaignId) {
        Placement p = placements.values().stream()
                .filter(Placement::active)
                .findFirst()
                .orElse(null);
        if (p == null) return null;
        return new PlacementSelection(p.id(), campaignId, userId);
    }
}
