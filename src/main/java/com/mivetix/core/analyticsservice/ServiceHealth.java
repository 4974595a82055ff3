/*
 * Health snapshot with status, uptime, processed count, ingestion rate and warnings; a null status
 * becomes "unknown" and null warnings become an empty list.
 */
package com.mivetix.core.analyticsservice;

import java.util.List;

public record ServiceHealth(
    String status, long uptimeMs, int eventsProcessed,
    double ingestionRate, List<String> warnings
) {
    public ServiceHealth {
        if (status == null) status = "unknown";
        if (warnings == null) warnings = List.of();
    }
}
