package com.mivetix.core.dedicatedcloud;

import java.time.Instant;

/**
 * Represents a backup/snapshot of a tenant.
 *
 * @param snapshotId unique snapshot identifier
 * @param tenantId   the tenant this belongs to
 * @param createdAt  snapshot creation timestamp
 * @param sizeBytes  backup size in bytes
 * @param status     snapshot status (created, restored, etc.)
 */
public record DCSnapshot(
        String snapshotId,
        String tenantId,
        Instant createdAt,
        long sizeBytes,
        String status
) {}
