package com.mivetix.core.admindashboard;

/** Report summary for marketplace review. */
public record ReportSummary(
    String reportId,
    String reason,
    String status,
    long filedAt
) {}
