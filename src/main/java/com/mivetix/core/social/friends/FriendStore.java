/*
 * In-memory, concurrent store of relationship records keyed by relationshipId and of groups keyed
 * by id, held in two independent maps. Lookups other than get scan every record, and list results
 * are fresh lists that do not follow later changes.
 */
package com.mivetix.core.social.friends;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class FriendStore {

    private final Map<String, FriendRecord> friends = new ConcurrentHashMap<>();
    private final Map<String, FriendGroup> groups = new ConcurrentHashMap<>();

    /**
     * Replaces any record with the same relationshipId, which is how status and group updates are
     * applied.
     */
    public void add(FriendRecord record) {
        friends.put(record.relationshipId(), record);
    }

    public void remove(String relationshipId) {
        friends.remove(relationshipId);
    }

    public Optional<FriendRecord> get(String relationshipId) {
        return Optional.ofNullable(friends.get(relationshipId));
    }

    /**
     * Linear scan; if several records share a userId, which one comes first is unspecified because
     * map iteration order is not defined.
     */
    public Optional<FriendRecord> findByUser(String userId) {
        return friends.values().stream()
                .filter(r -> r.userId().equals(userId))
                .findFirst();
    }

    public List<FriendRecord> getFriends() {
        return friends.values().stream()
                .filter(r -> r.status() == RelationshipStatus.FRIEND)
                .collect(Collectors.toList());
    }

    public List<FriendRecord> getPendingIncoming() {
        return friends.values().stream()
                .filter(r -> r.status() == RelationshipStatus.PENDING_INCOMING)
                .collect(Collectors.toList());
    }

    public List<FriendRecord> getPendingOutgoing() {
        return friends.values().stream()
                .filter(r -> r.status() == RelationshipStatus.PENDING_OUTGOING)
                .collect(Collectors.toList());
    }

    /**
     * Compares against groupName, not a group id; a null groupName simply fails to match, but a
     * null argument throws.
     */
    public List<FriendRecord> getByGroup(String groupId) {
        return friends.values().stream()
                .filter(r -> groupId.equals(r.groupName()))
                .collect(Collectors.toList());
    }

    /**
     * Case-insensitive substring match on displayName; an empty query matches every record.
     */
    public List<FriendRecord> search(String query) {
        String q = query.toLowerCase();
        return friends.values().stream()
                .filter(r -> r.displayName().toLowerCase().contains(q))
                .collect(Collectors.toList());
    }

    public List<FriendRecord> getAll() {
        return List.copyOf(friends.values());
    }

    public int count() { return friends.size(); }
    /**
     * Empties records only; groups stay.
     */
    public void clear() { friends.clear(); }

    public void addGroup(FriendGroup group) {
        groups.put(group.id(), group);
    }

    public void removeGroup(String id) {
        groups.remove(id);
    }

    public FriendGroup getGroup(String id) {
        return groups.get(id);
    }

    public List<FriendGroup> getGroups() {
        return List.copyOf(groups.values());
    }
}
