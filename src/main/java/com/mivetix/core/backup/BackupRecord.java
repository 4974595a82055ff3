/*
 * Immutable metadata for one backup. The state is changed by creating a copy with withState.
 */
package com.mivetix.core.backup;

import java.time.Instant;

public record BackupRecord(
        String backupId,
        String name,
        BackupState state,
        Instant created,
        long sizeBytes,
        boolean encrypted,
        boolean incremental,
        Instant expires
) {
    /**
     * Copies every other field unchanged, so the id stays the same and store.add overwrites the
     * previous version.
     */
    public BackupRecord withState(BackupState s) {
        return new BackupRecord(backupId, name, s, created, sizeBytes, encrypted, incremental, expires);
    }

    /**
     * Compares against the clock on each call, so a record turns expired with no write. It is true
     * only strictly after the expires instant.
     */
    public boolean isExpired() {
        return Instant.now().isAfter(expires);
    }
}
