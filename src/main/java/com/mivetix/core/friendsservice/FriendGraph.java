/*
 * Stores friendships as an undirected graph: each user id maps to a list of friend ids, and every
 * link is written on both sides, so A listing B implies B lists A. Adding and removing update both
 * lists, while the queries read only the first user's list and rely on that symmetry.
 */
package com.mivetix.core.friendsservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FriendGraph {

    private static final Logger log = LoggerFactory.getLogger(FriendGraph.class);

    /**
     * Entries are never removed from the map, so a user whose friends were all removed keeps an
     * empty list.
     */
    private final ConcurrentMap<String, List<String>> adjacency = new ConcurrentHashMap<>();

    public boolean addFriend(String userId, String friendId) {
        if (userId == null || friendId == null) return false;
        // Self-links are refused.
        if (userId.equals(friendId)) return false;

        List<String> userFriends = adjacency.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>());
        if (!userFriends.contains(friendId)) {
            userFriends.add(friendId);
        }
        List<String> friendFriends = adjacency.computeIfAbsent(friendId, k -> new CopyOnWriteArrayList<>());
        if (!friendFriends.contains(userId)) {
            friendFriends.add(userId);
        }
        log.info("Friend added: {} <-> {}", userId, friendId);
        // Returns true even when the pair was already linked; the contains checks only stop
        // duplicate entries.
        return true;
    }

    public boolean removeFriend(String userId, String friendId) {
        if (userId == null || friendId == null) return false;

        List<String> userFriends = adjacency.get(userId);
        List<String> friendFriends = adjacency.get(friendId);

        boolean removed = false;
        if (userFriends != null) {
            removed = userFriends.remove(friendId);
        }
        if (friendFriends != null) {
            friendFriends.remove(userId);
        }

        if (removed) {
            log.info("Friend removed: {} <-> {}", userId, friendId);
        }
        // The result reflects only the first user's list, but the reverse side is cleaned either
        // way.
        return removed;
    }

    public boolean areFriends(String userId, String otherUserId) {
        if (userId == null || otherUserId == null) return false;

        List<String> userFriends = adjacency.get(userId);
        return userFriends != null && userFriends.contains(otherUserId);
    }

    public List<String> getFriends(String userId) {
        if (userId == null) return List.of();
        // Returns the live stored list, not a snapshot.
        return adjacency.getOrDefault(userId, List.of());
    }

    public List<String> getMutualFriends(String userId, String otherUserId) {
        if (userId == null || otherUserId == null) return List.of();

        List<String> userFriends = adjacency.getOrDefault(userId, List.of());
        List<String> otherFriends = adjacency.getOrDefault(otherUserId, List.of());

        // Putting the other list into a hash set makes each lookup constant time, and the stream
        // keeps the first user's order; for example, friends [B, C, D] and [C, D, F] give [C, D].
        Set<String> otherSet = new HashSet<>(otherFriends);
        return userFriends.stream().filter(otherSet::contains).toList();
    }

    public int getFriendCount(String userId) {
        if (userId == null) return 0;
        return adjacency.getOrDefault(userId, List.of()).size();
    }

    public Map<String, List<String>> getAllRelationships() {
        // The map view is read-only, but the lists inside it are the stored mutable ones.
        return Collections.unmodifiableMap(adjacency);
    }
}
