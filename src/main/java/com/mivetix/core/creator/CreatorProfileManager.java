/*
 * Concurrent registry of creator profiles keyed by profile id, where verification is a flag on an
 * immutable record. Verifying stores a copy of the record with the flag set to true. Successful
 * registrations and verifications are reported to the shared diagnostics.
 */
package com.mivetix.core.creator;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class CreatorProfileManager {

    public record CreatorProfile(String id, String displayName, String email, boolean verified, long registeredAt) {}

    private final Map<String, CreatorProfile> profiles = new ConcurrentHashMap<>();
    private final CreatorDiagnostics diagnostics;

    public CreatorProfileManager(CreatorDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    public boolean register(CreatorProfile profile) {
        // putIfAbsent makes the first registration win. A duplicate id returns false, keeps the
        // old profile and is not counted.
        boolean added = profiles.putIfAbsent(profile.id(), profile) == null;
        if (added) diagnostics.recordRegistration();
        return added;
    }

    public boolean unregister(String creatorId) {
        // Unregistering is not reported to diagnostics, so totalRegistrations never decreases.
        return profiles.remove(creatorId) != null;
    }

    public CreatorProfile get(String creatorId) {
        return profiles.get(creatorId);
    }

    public boolean verify(String creatorId) {
        CreatorProfile p = profiles.get(creatorId);
        if (p == null) return false;
        // Verifying an already verified creator still returns true and counts another
        // verification.
        profiles.put(creatorId, new CreatorProfile(p.id(), p.displayName(), p.email(), true, p.registeredAt()));
        diagnostics.recordVerification();
        return true;
    }

    public boolean isVerified(String creatorId) {
        CreatorProfile p = profiles.get(creatorId);
        return p != null && p.verified();
    }

    public List<CreatorProfile> all() {
        return List.copyOf(profiles.values());
    }

    public int count() {
        return profiles.size();
    }

    public List<CreatorProfile> search(String query) {
        // Matches a case-insensitive substring of the display name or the email. An empty query
        // matches every profile.
        String q = query.toLowerCase();
        return profiles.values().stream()
            .filter(p -> p.displayName().toLowerCase().contains(q)
                      || p.email().toLowerCase().contains(q))
            .collect(Collectors.toList());
    }
}
