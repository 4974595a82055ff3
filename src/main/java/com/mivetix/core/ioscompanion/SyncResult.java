/*
 * Sync outcome; CompanionManager records success and copies synced and conflicts counts.
 */
package com.mivetix.core.ioscompanion;

public record SyncResult(boolean success, int synced, int conflicts, String message) {
}
