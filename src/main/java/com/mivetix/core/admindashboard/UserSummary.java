package com.mivetix.core.admindashboard;

/** User summary for management views. */
public record UserSummary(
    String userId,
    String username,
    String email,
    String role,
    String status,
    long registeredAt
) {}
