/*
 * Dashboard definition with panel names and millisecond creation and update times.
 */
package com.mivetix.core.monitoringservice;

import java.util.List;

public record DashboardConfig(
    String dashboardId, String name, List<String> panels,
    long createdAt, long updatedAt
) {}
