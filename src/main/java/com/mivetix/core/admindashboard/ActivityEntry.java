package com.mivetix.core.admindashboard;

/** User activity entry. */
public record ActivityEntry(
    String id,
    String userId,
    String action,
    String details,
    long timestamp
) {}
