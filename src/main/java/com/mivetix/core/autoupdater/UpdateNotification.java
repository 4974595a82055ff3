/*
 * One user-facing update notification; read is false when it is created.
 */
package com.mivetix.core.autoupdater;

public record UpdateNotification(String id, String title, String message,
                                   long timestamp, boolean read) {}
