package com.mivetix.core.replaystudio;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps and manages replay files in memory. Provides save, load, delete,
 * list replays, compute total storage size, and return replay count.
 */
public class ReplayStorage {

    private static final Logger log = LoggerFactory.getLogger(ReplayStorage.class);

    private final Map<String, ReplayFile> replays = new ConcurrentHashMap<>();
    private final AtomicLong totalStorageBytes = new AtomicLong();

    /**
     * Save a replay file to storage.
     *
     * @param replay The replay file to save
     */
    public void saveReplay(ReplayFile replay) {
        replays.put(replay.replayId(), replay);
        totalStorageBytes.addAndGet(replay.sizeBytes());
        log.info("Saved replay '{}'", replay.replayId());
    }

    /**
     * Load a replay file by ID.
     *
     * @param replayId The replay ID to load
     * @return The replay file, or null if not found
     */
    public ReplayFile loadReplay(String replayId) {
        return replays.get(replayId);
    }

    /**
     * Delete a replay file.
     *
     * @param replayId The replay ID to delete
     * @return true if deleted, false if not found
     */
    public boolean deleteReplay(String replayId) {
        ReplayFile removed = replays.remove(replayId);
        if (removed != null) {
            totalStorageBytes.addAndGet(-removed.sizeBytes());
            log.info("Deleted replay '{}'", replayId);
            return true;
        }
        return false;
    }

    /**
     * List all replay metadata.
     *
     * @return List of replay metadata
     */
    public List<ReplayMetadata> listReplays() {
        var result = new ArrayList<ReplayMetadata>();
        for (var entry : replays.entrySet()) {
            ReplayFile rf = entry.getValue();
            result.add(new ReplayMetadata(rf.replayId(), rf.worldId(),
                    rf.durationMs(), rf.frameCount(), rf.sizeBytes(), rf.exportedAt()));
        }
        return List.copyOf(result);
    }

    /**
     * Get the total size of all stored replays in bytes.
     *
     * @return Total storage size
     */
    public long getStorageSizeBytes() {
        return totalStorageBytes.get();
    }

    /**
     * Get the number of stored replays.
     *
     * @return Replay count
     */
    public int getReplayCount() {
        return replays.size();
    }
}
