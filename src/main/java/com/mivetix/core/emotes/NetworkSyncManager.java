package com.mivetix.core.emotes;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages network synchronization of emote playback.
 */
public class NetworkSyncManager {
    /**
     * Synced emote update.
     */
    public record ReceivedEmote(
        String playerId,
        String emoteId,
        int timestamp
    ) {}

    private static final Logger log = LoggerFactory.getLogger(NetworkSyncManager.class);
    private final Map<String, List<ReceivedEmote>> receivedEmotes = new ConcurrentHashMap<>();

    /**
     * Broadcast emote to network.
     */
    public void broadcastEmote(String playerId, String emoteId, int timestamp) {
        if (playerId == null || emoteId == null) return;

        // Records the emote in the player's local history
        ReceivedEmote emote = new ReceivedEmote(playerId, emoteId, timestamp);
        receivedEmotes.computeIfAbsent(playerId, k -> new ArrayList<>()).add(emote);
        log.info("Broadcast emote {} from player {} at {}", emoteId, playerId, timestamp);
    }

    /**
     * Get received emotes for a player.
     */
    public List<ReceivedEmote> receivedEmotes(String playerId) {
        if (playerId == null) return List.of();
        List<ReceivedEmote> emotes = receivedEmotes.get(playerId);
        return emotes != null ? List.copyOf(emotes) : List.of();
    }

    /**
     * Sync playback state with remote.
     */
    public void syncState(String playerId, String emoteId, int position) {
        log.info("Sync state for player {} emote {} at position {}", playerId, emoteId, position);
    }

    /**
     * Clear sync history for a player.
     */
    public void clearHistory(String playerId) {
        receivedEmotes.remove(playerId);
        log.info("Cleared sync history for player: {}", playerId);
    }

    /**
     * Clear all sync history.
     */
    public void clearAll() {
        receivedEmotes.clear();
        log.info("Cleared all sync history");
    }

    /**
     * Get total received emotes.
     */
    public int totalReceived() {
        return receivedEmotes.values().stream().mapToInt(List::size).sum();
    }

    /**
     * Get active players.
     */
    public int playerCount() {
        return receivedEmotes.size();
    }
}
