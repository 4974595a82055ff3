package com.mivetix.core.admindashboard;

/** Top-level dashboard overview with key metrics. */
public record DashboardOverview(
    int totalUsers,
    int activeIncidents,
    int pendingApprovals,
    int openTickets,
    double revenueToday,
    double uptimePercent
) {}
