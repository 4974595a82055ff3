/*
 * Summary of what a restore would cover: data types, total size and the creation time of the first
 * snapshot.
 */
package com.mivetix.core.backuprestore;

import java.util.List;

public record RestorePreview(
        String backupId,
        List<String> dataTypes,
        long totalSize,
        long createdAt
) {}
