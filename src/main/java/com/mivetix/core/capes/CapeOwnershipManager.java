/*
 * Records cape ownership in two maps: a per-player list of cape IDs and a reverse map from cape ID
 * to owning player. Assignment writes both maps, removal updates the player's list and clears the
 * reverse entry only if it still names that player, and each query reads one map or the other. A
 * null ID makes every method do nothing or return an empty, null or false answer.
 */
package com.mivetix.core.capes;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Tracks which players own which capes.
 */
public class CapeOwnershipManager {

    private static final Logger log = LoggerFactory.getLogger(CapeOwnershipManager.class);

    private final ConcurrentMap<String, List<String>> playerCapes = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, String> capeToOwner = new ConcurrentHashMap<>();

    public void assignCape(String playerId, String capeId) {
        if (playerId == null || capeId == null) {
            return;
        }
        // computeIfAbsent creates a player's list on the first assignment, so later calls append
        // to that same list.
        playerCapes.computeIfAbsent(playerId, k -> new ArrayList<>()).add(capeId);
        capeToOwner.put(capeId, playerId);
        log.info("Cape {} assigned to player {}", capeId, playerId);
    }

    public boolean removeCape(String playerId, String capeId) {
        if (playerId == null || capeId == null) {
            return false;
        }
        var capes = playerCapes.get(playerId);
        if (capes != null && capes.remove(capeId)) {
            // The two-argument remove deletes the owner entry only while it still maps to this
            // player, leaving it intact if the cape was since assigned to someone else.
            capeToOwner.remove(capeId, playerId);
            log.info("Cape {} removed from player {}", capeId, playerId);
            return true;
        }
        return false;
    }

    public List<String> getPlayerCapes(String playerId) {
        if (playerId == null) {
            return List.of();
        }
        var capes = playerCapes.get(playerId);
        if (capes == null) {
            return List.of();
        }
        // The copy gives callers an immutable snapshot that later assignments do not change.
        return List.copyOf(capes);
    }

    public boolean hasCape(String playerId, String capeId) {
        if (playerId == null || capeId == null) {
            return false;
        }
        var capes = playerCapes.get(playerId);
        return capes != null && capes.contains(capeId);
    }

    public String capeOwner(String capeId) {
        if (capeId == null) {
            return null;
        }
        return capeToOwner.get(capeId);
    }

    public int playerCount() {
        return playerCapes.size();
    }

    public int totalAssignments() {
        return capeToOwner.size();
    }
}
