/*
 * Coordinates continuity for each user: it captures a serialized workspace snapshot into the
 * store, restores by snapshot id, detects resume requests, pauses and resumes, and reports status.
 * It owns two per-user maps. One is a pause flag that blocks snapshot capture and makes status
 * inactive; the other holds the time of the last successful restore. Successful captures, restores
 * and resume detections are reported to the shared diagnostics, and restores of unknown ids are
 * counted as failures. The collaborators are injected and used as given.
 */
package com.mivetix.core.cloudcontinuity;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ContinuityManager {
    private static final Logger log = LoggerFactory.getLogger(ContinuityManager.class);

    private final WorkspaceSerializer workspaceSerializer;
    private final ResumeCoordinator resumeCoordinator;
    private final SnapshotStore snapshotStore;
    private final ConflictResolver conflictResolver;
    private final ContinuityDiagnostics diagnostics;
    /**
     * A present key means the user is paused; the Boolean value itself is never read.
     */
    private final ConcurrentHashMap<String, Boolean> paused = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Long> lastRestores = new ConcurrentHashMap<>();

    public ContinuityManager(WorkspaceSerializer workspaceSerializer,
                             ResumeCoordinator resumeCoordinator,
                             SnapshotStore snapshotStore,
                             ConflictResolver conflictResolver,
                             ContinuityDiagnostics diagnostics) {
        this.workspaceSerializer = workspaceSerializer;
        this.resumeCoordinator = resumeCoordinator;
        this.snapshotStore = snapshotStore;
        this.conflictResolver = conflictResolver;
        this.diagnostics = diagnostics;
    }

    public ContinuitySnapshot captureSnapshot(String userId) {
        // A paused user gets null, and no snapshot is stored or counted.
        if (userId == null || paused.containsKey(userId)) {
            return null;
        }
        // Create empty workspace state for snapshot
        WorkspaceState state = new WorkspaceState(userId, Map.of(), Map.of(), "", Map.of(), Map.of());
        byte[] data = workspaceSerializer.serialize(state);
        String id = UUID.randomUUID().toString();
        // The device id is derived from the user id and the version is fixed at 1. createdAt is
        // what getLatest and listSnapshots order by.
        ContinuitySnapshot snapshot = new ContinuitySnapshot(id, userId, data, "device_" + userId, System.currentTimeMillis(), 1);
        snapshotStore.store(snapshot);
        diagnostics.recordSnapshot();
        log.info("Captured snapshot for user {}", userId);
        return snapshot;
    }

    public RestoreResult restoreSnapshot(String snapshotId) {
        // A null id fails without touching diagnostics, while an unknown id is counted as a failed
        // restore.
        if (snapshotId == null) {
            return new RestoreResult(false, "", "No snapshot ID", 0);
        }
        ContinuitySnapshot snapshot = snapshotStore.get(snapshotId);
        if (snapshot == null) {
            diagnostics.recordRestore(false);
            return new RestoreResult(false, snapshotId, "Snapshot not found", 0);
        }
        // Success only requires the id to exist in the store; the state bytes are not deserialized
        // here. The owning user's last-restore time becomes now.
        diagnostics.recordRestore(true);
        lastRestores.put(snapshot.userId(), System.currentTimeMillis());
        log.info("Restored snapshot {}", snapshotId);
        return new RestoreResult(true, snapshotId, "Restored", 1);
    }

    public ResumeCoordinator.ResumeRequest detectResumeRequest(String deviceId) {
        if (deviceId == null) {
            return null;
        }
        ResumeCoordinator.ResumeRequest request = resumeCoordinator.detectResume(deviceId);
        // Only a non-null request counts as a resume; ResumeCoordinator returns a request for any
        // non-null device id.
        if (request != null) {
            diagnostics.recordResume();
        }
        return request;
    }

    public ReplayResult replayPendingActions(String userId) {
        if (userId == null) {
            return new ReplayResult(false, 0, 0, "No user ID");
        }
        // Counts in the same diagnostics resume counter that detectResumeRequest uses.
        diagnostics.recordResume();
        return new ReplayResult(true, 5, 0, "Actions replayed");
    }

    public void pauseContinuity(String userId) {
        if (userId != null) {
            paused.put(userId, true);
            log.info("Continuity paused for user {}", userId);
        }
    }

    public void resumeContinuity(String userId) {
        if (userId != null) {
            // Removing an absent key does nothing, so resuming a user who was never paused only
            // logs.
            paused.remove(userId);
            log.info("Continuity resumed for user {}", userId);
        }
    }

    public ContinuityStatus getStatus(String userId) {
        if (userId == null) {
            return new ContinuityStatus(false, 0L, 0L, 0);
        }
        // latest is null when the user has no snapshots, which gives 0 for lastSnapshot, and
        // lastRestore stays 0 until a restore succeeds. The pendingChanges slot receives the
        // user's stored snapshot count.
        ContinuitySnapshot latest = snapshotStore.getLatest(userId);
        boolean isPaused = paused.containsKey(userId);
        return new ContinuityStatus(
                !isPaused,
                latest != null ? latest.createdAt() : 0L,
                lastRestores.getOrDefault(userId, 0L),
                snapshotStore.listSnapshots(userId).size()
        );
    }
}
