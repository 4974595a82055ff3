/*
 * Keeps a list of checkpoints for each session id, in creation order, and gives each checkpoint
 * its own random id and timestamp. Checkpoints can be looked up by session, by newest, or by id
 * across all sessions, and can be trimmed to the newest few per session. The lists are
 * copy-on-write, so a reader iterates a stable snapshot while another thread adds or trims.
 */
package com.mivetix.core.installationmanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RollbackManager {
    private static final Logger log = LoggerFactory.getLogger(RollbackManager.class);
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<Checkpoint>> checkpoints = new ConcurrentHashMap<>();

    public Checkpoint createCheckpoint(String sessionId) {
        if (sessionId == null) return null;
        Checkpoint cp = new Checkpoint(
                UUID.randomUUID().toString(), sessionId,
                System.currentTimeMillis(), "Checkpoint for " + sessionId);
        // computeIfAbsent creates the list atomically, so two first checkpoints for the same
        // session end up in the same list.
        checkpoints.computeIfAbsent(sessionId, k -> new CopyOnWriteArrayList<>()).add(cp);
        log.info("Checkpoint created for session {}: {}", sessionId, cp.id());
        return cp;
    }

    /**
     * Scans every session's list. Returns true when some checkpoint has this id and false
     * otherwise, including for a null id.
     */
    public boolean rollbackToCheckpoint(String checkpointId) {
        for (Map.Entry<String, CopyOnWriteArrayList<Checkpoint>> entry : checkpoints.entrySet()) {
            for (Checkpoint cp : entry.getValue()) {
                if (cp.id().equals(checkpointId)) {
                    log.info("Rollback to checkpoint: {}", checkpointId);
                    return true;
                }
            }
        }
        log.warn("Checkpoint not found: {}", checkpointId);
        return false;
    }

    public List<Checkpoint> getCheckpoints(String sessionId) {
        CopyOnWriteArrayList<Checkpoint> cps = checkpoints.get(sessionId);
        // Unknown sessions get an empty list; known sessions get an unmodifiable copy.
        return cps == null ? List.of() : List.copyOf(cps);
    }

    public void cleanupOldCheckpoints(int keepCount) {
        for (Map.Entry<String, CopyOnWriteArrayList<Checkpoint>> entry : checkpoints.entrySet()) {
            CopyOnWriteArrayList<Checkpoint> list = entry.getValue();
            // Removes from the front, where the oldest checkpoints are: with five checkpoints and
            // keepCount 2, three are dropped. With keepCount 0 each list is emptied but stays in
            // the map.
            while (list.size() > keepCount) {
                list.remove(0);
            }
        }
        log.info("Cleaned up checkpoints, keeping {} per session", keepCount);
    }

    public Checkpoint getLatestCheckpoint(String sessionId) {
        CopyOnWriteArrayList<Checkpoint> cps = checkpoints.get(sessionId);
        if (cps == null || cps.isEmpty()) return null;
        // The last element is the newest, since createCheckpoint always appends.
        return cps.get(cps.size() - 1);
    }
}
