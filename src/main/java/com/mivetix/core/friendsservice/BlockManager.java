/*
 * Keeps, per user, the list of users they have blocked, as a map from blocker id to a
 * copy-on-write list, plus one running total of block entries across all users. blockUser and
 * unblockUser change both the list and the total, while isBlocked and getBlockedUsers only read
 * them. Blocking is one-way: an entry under A says nothing about B's list.
 */
package com.mivetix.core.friendsservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BlockManager {

    private static final Logger log = LoggerFactory.getLogger(BlockManager.class);

    /**
     * A list is created on a user's first block and stays in the map even after it empties.
     */
    private final ConcurrentMap<String, List<String>> blocks = new ConcurrentHashMap<>();
    /**
     * Goes up only when an add succeeds and down only when a remove succeeds, so it equals the
     * number of stored block entries.
     */
    private final AtomicInteger counter = new AtomicInteger();

    public boolean blockUser(String userId, String blockedUserId) {
        if (userId == null || blockedUserId == null) return false;
        // A user cannot block themselves, so a self-block returns false without touching the map.
        if (userId.equals(blockedUserId)) return false;

        List<String> blockedList = blocks.computeIfAbsent(userId, k -> new CopyOnWriteArrayList<>());
        // A repeat block returns false and leaves the total unchanged.
        if (blockedList.contains(blockedUserId)) return false;

        if (blockedList.add(blockedUserId)) {
            counter.incrementAndGet();
            log.info("User blocked: {} blocked {}", userId, blockedUserId);
            return true;
        }
        return false;
    }

    public boolean unblockUser(String userId, String blockedUserId) {
        if (userId == null || blockedUserId == null) return false;

        List<String> blockedList = blocks.get(userId);
        if (blockedList != null && blockedList.remove(blockedUserId)) {
            counter.decrementAndGet();
            log.info("User unblocked: {} unblocked {}", userId, blockedUserId);
            return true;
        }
        return false;
    }

    public boolean isBlocked(String userId, String otherUserId) {
        if (userId == null || otherUserId == null) return false;

        List<String> blockedList = blocks.get(userId);
        return blockedList != null && blockedList.contains(otherUserId);
    }

    public List<String> getBlockedUsers(String userId) {
        if (userId == null) return List.of();
        // Returns the stored list itself, so it reflects later changes; a user who never blocked
        // anyone gets an empty immutable list.
        return blocks.getOrDefault(userId, List.of());
    }

    public int blockCount() {
        return counter.get();
    }
}
