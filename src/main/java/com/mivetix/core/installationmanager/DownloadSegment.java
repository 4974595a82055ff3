/*
 * Per-file download state; DownloadCoordinator keys segments by url and creates them as pending.
 */
package com.mivetix.core.installationmanager;

public record DownloadSegment(String url, String destination, String status, long downloadedBytes, long totalBytes) {}
