/*
 * A stored notification: router-assigned id, title, body and creation time in epoch milliseconds.
 */
package com.mivetix.core.steamdeck;

public record SDNotification(int id, String title, String body, long timestamp) {}
