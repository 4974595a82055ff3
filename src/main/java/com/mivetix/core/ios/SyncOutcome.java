/*
 * Result of a sync run: success, item and conflict counts, message.
 */
package com.mivetix.core.ios;

public record SyncOutcome(boolean success, int syncedItems, int conflicts, String message) {}
