/*
 * Lifecycle states that BackupManager assigns to backup records.
 */
package com.mivetix.core.backup;

public enum BackupState {
    CREATED,
    VERIFIED,
    RESTORED,
    FAILED,
    EXPIRED
}
