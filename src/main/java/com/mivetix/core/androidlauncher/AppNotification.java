package com.mivetix.core.androidlauncher;

/**
 * App notification entry.
 *
 * @param id        notification identifier
 * @param title     notification title
 * @param message   notification message
 * @param type      notification type
 * @param timestamp notification timestamp
 * @param read      whether read
 */
public record AppNotification(String id, String title, String message, String type, long timestamp, boolean read) {
}
