/*
 * Snapshot of one export's query, format, status and creation time; id and query are required,
 * format defaults to "json" and status to "pending".
 */
package com.mivetix.core.analyticsservice;

public record ExportRecord(
    String id, String query, String format,
    String status, long createdAt
) {
    public ExportRecord {
        if (id == null) throw new IllegalArgumentException("id must not be null");
        if (query == null) throw new IllegalArgumentException("query must not be null");
        if (format == null) format = "json";
        if (status == null) status = "pending";
    }
}
