/*
 * Immutable status page view. A null overall status becomes "unknown" and null lists become empty.
 */
package com.mivetix.core.website;

import java.util.List;

public record StatusPageData(String overallStatus, List<ComponentHealth> components, List<StatusIncident> incidents) {

    public StatusPageData {
        if (overallStatus == null) overallStatus = "unknown";
        if (components == null) components = List.of();
        if (incidents == null) incidents = List.of();
    }
}
