/*
 * Tracks health per component and a list of incidents, starting with four operational components.
 * Updates replace a component by name and incidents are appended. The read methods derive an
 * overall status and return copies of the components or of the most recent incidents.
 */
package com.mivetix.core.website;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatusPage {

    private static final Logger log = LoggerFactory.getLogger(StatusPage.class);

    private final ConcurrentHashMap<String, ComponentHealth> components = new ConcurrentHashMap<>();
    private final List<StatusIncident> incidents = new CopyOnWriteArrayList<>();

    public StatusPage() {
        components.put("api", new ComponentHealth("api", "operational", 12, "All systems normal"));
        components.put("cdn", new ComponentHealth("cdn", "operational", 8, "CDN healthy"));
        components.put("auth", new ComponentHealth("auth", "operational", 15, "Auth service running"));
        components.put("extensions", new ComponentHealth("extensions", "operational", 20, "Extension store online"));
    }

    public void updateComponent(ComponentHealth health) {
        // Keyed by the health's own name, so a new name adds a component rather than updating one.
        components.put(health.name(), health);
    }

    public void addIncident(StatusIncident incident) {
        incidents.add(incident);
    }

    public String getOverallStatus() {
        boolean allOperational = components.values().stream()
            .allMatch(c -> "operational".equals(c.status()));
        return allOperational ? "operational" : "degraded";
    }

    public ComponentHealth getComponentStatus(String component) {
        return components.get(component);
    }

    public List<ComponentHealth> getAllComponents() {
        return List.copyOf(components.values());
    }

    public List<StatusIncident> getIncidentHistory(int limit) {
        int size = incidents.size();
        // For example, 15 incidents with limit 10 returns entries 5 to 14, oldest first. A
        // negative limit makes subList throw.
        if (size <= limit) {
            return List.copyOf(incidents);
        }
        return List.copyOf(incidents.subList(size - limit, size));
    }
}
