/*
 * Immutable notification entry in a user's history, with read flag and creation time.
 */
package com.mivetix.core.companion;

public record CompanionNotification(
    String id,
    String title,
    String body,
    String type,
    boolean read,
    long createdAt
) {}
