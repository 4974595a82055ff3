/*
 * A notification addressed to a user, with a read flag and a creation time.
 */
package com.mivetix.core.wearables;

public record WearableNotification(String id, String userId, String title, String body, String type, boolean read, long createdAt) {}
