/*
 * Immutable value holding one notification's id, title, message, type, timestamp and read flag.
 */
package com.mivetix.core.webdashboard;

public record WebNotification(
    String id,
    String title,
    String message,
    String type,
    long timestamp,
    boolean read
) {}
