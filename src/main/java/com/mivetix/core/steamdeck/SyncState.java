/*
 * Sync status text, time of the last state change in epoch milliseconds, and pending item count.
 */
package com.mivetix.core.steamdeck;

public record SyncState(String status, long lastSync, int pending) {}
