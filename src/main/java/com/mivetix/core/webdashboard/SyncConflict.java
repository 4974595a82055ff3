/*
 * Immutable conflict between local and remote values for one data type.
 */
package com.mivetix.core.webdashboard;

public record SyncConflict(String id, String userId, String dataType, String localValue, String remoteValue) {}
