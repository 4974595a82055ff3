/*
 * Result of one sync: success flag, number of items synced and number of conflicts.
 */
package com.mivetix.core.steamdeck;

public record SyncOutcome(boolean success, int synced, int conflicts) {}
