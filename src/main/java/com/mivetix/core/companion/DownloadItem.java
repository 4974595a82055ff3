/*
 * Immutable description of one download with size, status and completion time.
 */
package com.mivetix.core.companion;

public record DownloadItem(
    String id,
    String name,
    long size,
    String status,
    long downloadedAt
) {}
