/*
 * Keeps named dashboards in memory, each holding its widgets keyed by widget ID in insertion
 * order. Adding or removing a widget builds a new widget map and a new Dashboard record, then
 * swaps it in. A Dashboard obtained earlier therefore keeps showing its old widgets.
 */
package com.mivetix.core.monitoring;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DashboardService {
    public record Widget(String widgetId, String widgetType, String metricId) {}
    public record Dashboard(String name, String description, Map<String, Widget> widgets) {}

    private final Map<String, Dashboard> dashboards = new ConcurrentHashMap<>();

    public Dashboard createDashboard(String name, String description) {
        Dashboard db = new Dashboard(name, description, new LinkedHashMap<>());
        // A second dashboard with the same name replaces the first, widgets included.
        dashboards.put(name, db);
        return db;
    }

    public void addWidget(String dashboardName, String widgetId, String widgetType, String metricId) {
        Dashboard db = dashboards.get(dashboardName);
        // An unknown dashboard name is ignored silently.
        if (db == null) return;
        Map<String, Widget> updatedWidgets = new LinkedHashMap<>(db.widgets());
        // Reusing a widget ID replaces that widget but keeps its original position in the map.
        updatedWidgets.put(widgetId, new Widget(widgetId, widgetType, metricId));
        dashboards.put(dashboardName, new Dashboard(db.name(), db.description(), updatedWidgets));
    }

    public void removeWidget(String dashboardName, String widgetId) {
        Dashboard db = dashboards.get(dashboardName);
        if (db == null) return;
        Map<String, Widget> updatedWidgets = new LinkedHashMap<>(db.widgets());
        updatedWidgets.remove(widgetId);
        dashboards.put(dashboardName, new Dashboard(db.name(), db.description(), updatedWidgets));
    }

    public Dashboard getDashboard(String name) { return dashboards.get(name); }
    public List<Dashboard> getAllDashboards() { return List.copyOf(dashboards.values()); }
    public void deleteDashboard(String name) { dashboards.remove(name); }
}
