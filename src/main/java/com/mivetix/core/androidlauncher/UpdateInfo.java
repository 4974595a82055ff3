package com.mivetix.core.androidlauncher;

/**
 * Update availability information.
 *
 * @param available     whether an update is available
 * @param latestVersion the latest available version
 * @param downloadUrl   URL to download the update
 * @param sizeBytes     size of the update in bytes
 */
public record UpdateInfo(boolean available, String latestVersion, String downloadUrl, long sizeBytes) {
}
