package com.mivetix.core.androidlauncher;

/**
 * Storage information snapshot.
 *
 * @param totalBytes total storage in bytes
 * @param freeBytes  free storage in bytes
 * @param usedBytes  used storage in bytes
 */
public record StorageInfo(long totalBytes, long freeBytes, long usedBytes) {
}
