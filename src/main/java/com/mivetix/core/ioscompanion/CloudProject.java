/*
 * Immutable project entry that ProjectSyncManager stores under a caller-given key and lists.
 */
package com.mivetix.core.ioscompanion;

public record CloudProject(String id, String name, String type, long updatedAt, String thumbnailUrl) {
}
