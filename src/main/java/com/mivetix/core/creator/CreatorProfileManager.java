package com.mivetix.core.creator;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class CreatorProfileManager {

    public record CreatorProfile(String id, String displayName, String email, boolean verified, long registeredAt) {}

    private final Map<String, CreatorProfile> profiles = new ConcurrentHashMap<>();

    public boolean register(CreatorProfile profile) {
        return profiles.putIfAbsent(profile.id(), profile) == null;
    }

    public boolean unregister(String creatorId) {
        return profiles.remove(creatorId) != null;
    }

    public CreatorProfile get(String creatorId) {
        return profiles.get(creatorId);
    }

    public boolean verify(String creatorId) {
        CreatorProfile p = profiles.get(creatorId);
        if (p == null) return false;
        profiles.put(creatorId, new CreatorProfile(p.id(), p.displayName(), p.email(), true, p.registeredAt()));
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
        String q = query.toLowerCase();
        return profiles.values().stream()
            .filter(p -> p.displayName().toLowerCase().contains(q)
                      || p.email().toLowerCase().contains(q))
            .collect(Collectors.toList());
    }
}
