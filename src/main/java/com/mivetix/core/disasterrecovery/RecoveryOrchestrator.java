/*
 * Runs restores by validating the request, then producing a RestoreResult whose timing is
 * computed, not measured. Each outcome overwrites the backup's status and is appended to history.
 */
package com.mivetix.core.disasterrecovery;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class RecoveryOrchestrator {

    private final ConcurrentHashMap<String, String> restoreStatus = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<RestoreResult> recoveryHistory = new CopyOnWriteArrayList<>();
    private final AtomicLong restoreCounter = new AtomicLong(0);

    public RestoreResult restoreFromBackup(String backupId, String environment) {
        long start = Instant.now().toEpochMilli();
        // Checks only that both strings are non-blank; the backup id is not looked up among stored
        // backups.
        boolean valid = validateRestore(backupId, environment);
        if (!valid) {
            // A failure carries the start time and a zero duration.
            RestoreResult failed = new RestoreResult(backupId, environment, false,
                    start, 0, "Validation failed for backup " + backupId);
            restoreStatus.put(backupId, "FAILED");
            recoveryHistory.add(failed);
            return failed;
        }
        // Duration is 1000 to 5999 ms; restoredAt adds it to the start, so it can lie in the
        // future.
        long duration = (long) (Math.random() * 5000 + 1000);
        long restoredAt = start + duration;
        String status = "COMPLETED";
        restoreStatus.put(backupId, status);
        RestoreResult result = new RestoreResult(backupId, environment, true,
                restoredAt, duration, "Restore completed successfully from " + backupId);
        recoveryHistory.add(result);
        return result;
    }

    public String getRestoreStatus(String backupId) {
        // Status is keyed by backup id alone, so restoring one backup into two environments keeps
        // only the later result.
        return restoreStatus.getOrDefault(backupId, "NOT_STARTED");
    }

    public boolean validateRestore(String backupId, String environment) {
        return backupId != null && !backupId.isBlank()
                && environment != null && !environment.isBlank();
    }

    public List<RestoreResult> getRecoveryHistory() {
        // Newest first, as a copy.
        List<RestoreResult> history = new ArrayList<>(recoveryHistory);
        Collections.reverse(history);
        return history;
    }
}
