/*
 * Immutable notification; markRead swaps in a copy with read set true.
 */
package com.mivetix.core.ioscompanion;

public record IOSNotification(String id, String title, String body, String type, long timestamp, boolean read) {
}
