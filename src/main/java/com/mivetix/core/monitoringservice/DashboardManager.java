/*
 * Stores dashboard configurations in a concurrent map keyed by id. Create overwrites any existing
 * entry with the same id, while update only replaces an entry that already exists.
 */
package com.mivetix.core.monitoringservice;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DashboardManager {

    private final Map<String, DashboardConfig> dashboards = new ConcurrentHashMap<>();

    public DashboardConfig createDashboard(String dashboardId, String name,
                                            List<String> panels) {
        if (dashboardId == null || name == null) return null;
        long now = System.currentTimeMillis();
        // Both timestamps start equal; a null panel list becomes empty, and a given list is
        // copied, so later changes to the caller's list are not seen here.
        DashboardConfig config = new DashboardConfig(
                dashboardId, name,
                panels != null ? List.copyOf(panels) : List.of(),
                now, now);
        dashboards.put(dashboardId, config);
        return config;
    }

    public DashboardConfig getDashboard(String dashboardId) {
        if (dashboardId == null) return null;
        return dashboards.get(dashboardId);
    }

    public boolean updateDashboard(String dashboardId, DashboardConfig config) {
        if (dashboardId == null || config == null) return false;
        if (!dashboards.containsKey(dashboardId)) return false;
        // The id is kept and updatedAt is stamped now, but name, panels and createdAt come from
        // the supplied config, not from the stored entry.
        DashboardConfig updated = new DashboardConfig(
                dashboardId, config.name(), config.panels(),
                config.createdAt(), System.currentTimeMillis());
        dashboards.put(dashboardId, updated);
        return true;
    }

    public boolean deleteDashboard(String dashboardId) {
        if (dashboardId == null) return false;
        return dashboards.remove(dashboardId) != null;
    }

    public List<DashboardConfig> listDashboards() {
        // Returns a copy in no defined order.
        return List.copyOf(dashboards.values());
    }
}
