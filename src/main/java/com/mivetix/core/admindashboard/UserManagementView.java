package com.mivetix.core.admindashboard;

import java.util.List;

/** User management view with user list and counts. */
public record UserManagementView(
    List<UserSummary> users,
    int totalCount,
    int activeCount,
    int suspendedCount
) {}
