/*
 * Reports sync results and keeps the latest sync status in an atomic reference; syncAll moves the
 * status to "syncing" and back to "idle", while the other calls only check for null and log.
 */
package com.mivetix.core.ios;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Cloud sync adapter stub.
 */
public class CloudSyncAdapter {
    private static final Logger log = LoggerFactory.getLogger(CloudSyncAdapter.class);
    private final AtomicReference<SyncStatus> currentStatus =
            new AtomicReference<>(new SyncStatus("idle", 0, 0, 0));

    public SyncOutcome syncAll() {
        log.debug("Syncing all data", new Object[0]);
        // A concurrent getSyncStatus can see this "syncing" state only in the short window before
        // the status is set back to "idle".
        SyncStatus updated = new SyncStatus("syncing", System.currentTimeMillis(), 0, 0);
        currentStatus.set(updated);
        // The outcome is fixed: success with 42 items and no conflicts, whatever the data.
        SyncOutcome outcome = new SyncOutcome(true, 42, 0, "Sync completed successfully");
        currentStatus.set(new SyncStatus("idle", System.currentTimeMillis(), 0, 0));
        return outcome;
    }

    public boolean syncDataType(String dataType) {
        if (dataType == null) return false;
        log.debug("Syncing data type: {}", dataType);
        return true;
    }

    public SyncStatus getSyncStatus() {
        return currentStatus.get();
    }

    public boolean resolveConflict(String conflictId, String resolution) {
        if (conflictId == null || resolution == null) return false;
        log.debug("Conflict resolved: {} with {}", conflictId, resolution);
        return true;
    }
}
