/*
 * Immutable sync history entry with status and timestamp in milliseconds.
 */
package com.mivetix.core.webdashboard;

public record SyncLog(String id, String dataType, String status, long timestamp) {}
