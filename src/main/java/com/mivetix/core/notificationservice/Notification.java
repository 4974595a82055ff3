package com.mivetix.core.notificationservice;

/** A notification in a user's inbox. */
public record Notification(String id, String userId, String title, String message,
                           String type, long timestamp, boolean read) {}
