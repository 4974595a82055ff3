/*
 * One incident record. Null text fields get defaults ("info", "investigating"), while resolvedAt
 * is kept as given and may be null.
 */
package com.mivetix.core.website;

public record StatusIncident(String id, String title, String severity, String status, long reportedAt, Long resolvedAt) {

    public StatusIncident {
        if (id == null) id = "";
        if (title == null) title = "";
        if (severity == null) severity = "info";
        if (status == null) status = "investigating";
    }
}
