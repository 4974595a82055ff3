package com.mivetix.core.androidlauncher;

/**
 * Download task record with progress tracking.
 *
 * @param id          task identifier
 * @param url         source URL
 * @param destination target path
 * @param status      current status (downloading, paused, completed, failed, cancelled)
 * @param progress    download progress
 * @param totalBytes  total file size in bytes
 */
public record DownloadTask(String id, String url, String destination, String status, double progress, long totalBytes) {
}
