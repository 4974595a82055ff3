/*
 * Immutable rollback record holding its id, component, snapshot, status text and creation time.
 */
package com.mivetix.core.repair;

public record CoordinatedRollback(String id, String component, String snapshotId, String status, long createdAt) {}
