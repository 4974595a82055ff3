/*
 * Keeps communities in memory in a concurrent map keyed by community id, offering lookup, snapshot
 * listing and filtered queries.
 */
package com.mivetix.core.social.communities;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class CommunityStore {
    private final Map<String, Community> communities = new ConcurrentHashMap<>();

    /**
     * A community with an existing id replaces the earlier entry.
     */
    public void add(Community community) { communities.put(community.id(), community); }
    public void remove(String id) { communities.remove(id); }
    public Community get(String id) { return communities.get(id); }
    /**
     * Returns an unmodifiable copy; search and getByVisibility instead build new lists from the
     * current values.
     */
    public List<Community> getAll() { return List.copyOf(communities.values()); }

    public List<Community> search(String query) {
        // Matching is a case-insensitive substring test on the name only; a null query throws
        // NullPointerException.
        String q = query.toLowerCase();
        return communities.values().stream()
            .filter(c -> c.name().toLowerCase().contains(q))
            .collect(Collectors.toList());
    }

    public List<Community> getByVisibility(CommunityVisibility visibility) {
        return communities.values().stream()
            .filter(c -> c.visibility() == visibility)
            .collect(Collectors.toList());
    }

    public int count() { return communities.size(); }
    public void clear() { communities.clear(); }
}
