/*
 * Keeps incidents in a map keyed by a random UUID and treats each Incident record as immutable, so
 * a status change builds a replacement record that carries over the other fields. Status strings
 * drive the queries: OPEN and IN_PROGRESS count as active, and moving to RESOLVED sets resolvedAt,
 * which getResolvedToday compares with the start of the current UTC day.
 */
package com.mivetix.core.admindashboard;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Incident reporting, status tracking, and resolution management.
 */
public class IncidentManagementModule {

    private static final Logger log = LoggerFactory.getLogger(IncidentManagementModule.class);

    /**
     * resolvedAt is a boxed Long so that null can mark an incident that has never been resolved.
     */
    public record Incident(String id, String title, String description,
                           String severity, String status, long reportedAt, Long resolvedAt) {}

    private final Map<String, Incident> incidents = new ConcurrentHashMap<>();

    public Incident reportIncident(String title, String description, String severity) {
        String id = UUID.randomUUID().toString();
        Incident incident = new Incident(id, title, description, severity, "OPEN",
            System.currentTimeMillis(), null);
        incidents.put(id, incident);
        log.info("Incident {} reported: {}", id, title);
        return incident;
    }

    public Incident getIncident(String incidentId) { return incidents.get(incidentId); }

    /**
     * An unknown id is ignored. Any status string is accepted. Resolving again re-stamps
     * resolvedAt, and leaving RESOLVED keeps the old resolvedAt.
     */
    public void updateIncidentStatus(String incidentId, String status) {
        Incident existing = incidents.get(incidentId);
        if (existing != null) {
            Long resolvedAt = "RESOLVED".equals(status) ? Long.valueOf(System.currentTimeMillis()) : existing.resolvedAt();
            incidents.put(incidentId, new Incident(incidentId, existing.title(), existing.description(),
                existing.severity(), status, existing.reportedAt(), resolvedAt));
            log.info("Incident {} status updated to {}", incidentId, status);
        }
    }

    public List<Incident> getActiveIncidents() {
        return incidents.values().stream()
            .filter(i -> "OPEN".equals(i.status()) || "IN_PROGRESS".equals(i.status()))
            .collect(Collectors.toList());
    }

    /**
     * Newest-reported first; a negative limit makes Stream.limit throw IllegalArgumentException.
     */
    public List<Incident> getIncidentHistory(int limit) {
        return incidents.values().stream()
            .sorted(Comparator.comparingLong(Incident::reportedAt).reversed())
            .limit(limit)
            .collect(Collectors.toList());
    }

    public int getTotalIncidents() { return incidents.size(); }

    /** Returns the number of incidents resolved today. */
    public long getResolvedToday() {
        long now = System.currentTimeMillis();
        // Epoch millis count from UTC midnight, so this gives the start of the current UTC day:
        // now 90,000,000 leaves remainder 3,600,000 and dayStart 86,400,000.
        long dayStart = now - (now % 86400000L);
        // An incident reopened after resolution keeps its resolvedAt but is excluded here because
        // its status is no longer RESOLVED.
        return incidents.values().stream()
            .filter(i -> "RESOLVED".equals(i.status()) && i.resolvedAt() != null && i.resolvedAt() >= dayStart)
            .count();
    }

    /** Snapshot for dashboard consumption. */
    public record IncidentManagement(List<Incident> activeIncidents, int totalIncidents, int resolvedToday) {}
}
