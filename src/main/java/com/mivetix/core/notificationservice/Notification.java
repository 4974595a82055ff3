/*
 * Immutable notification for a user, with its title, message, type, timestamp and read flag.
 */
package com.mivetix.core.notificationservice;

public record Notification(String id, String userId, String title, String message,
                           String type, long timestamp, boolean read) {}
