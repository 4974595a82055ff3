/*
 * Outcome of a restore or rollback, identified by restore id, with the number of snapshots
 * covered.
 */
package com.mivetix.core.backuprestore;

public record RestoreResult(
        boolean success,
        String restoreId,
        int restoredCount,
        String message
) {}
