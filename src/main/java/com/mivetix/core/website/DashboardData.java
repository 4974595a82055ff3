/*
 * Immutable dashboard summary for one user. The compact constructor swaps null lists for empty
 * immutable lists, a null user id for an empty string and a negative unread count for zero, so
 * readers need no null checks.
 */
package com.mivetix.core.website;

import java.util.List;

public record DashboardData(String userId, List<String> installedProducts, List<String> purchases, List<String> licenses, int unreadNotifications) {

    public DashboardData {
        if (userId == null) userId = "";
        if (installedProducts == null) installedProducts = List.of();
        if (purchases == null) purchases = List.of();
        if (licenses == null) licenses = List.of();
        if (unreadNotifications < 0) unreadNotifications = 0;
    }
}
