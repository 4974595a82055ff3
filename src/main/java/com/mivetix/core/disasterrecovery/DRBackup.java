/*
 * Immutable record of one backup: identity, environment, creation time, size, status, checksum,
 * metadata.
 */
package com.mivetix.core.disasterrecovery;

import java.util.Map;

public record DRBackup(
    String backupId,
    String environment,
    long createdAt,
    long sizeBytes,
    String status,
    String checksum,
    Map<String, String> metadata
) {}
