/*
 * Immutable snapshot of the dashboard diagnostics totals plus per-page view counts, as built by
 * generateReport.
 */
package com.mivetix.core.webdashboard;

import java.util.Map;

public record WebReport(
    long totalPageViews,
    long totalActions,
    long totalApiCalls,
    long successfulApiCalls,
    long failedApiCalls,
    long errorCount,
    Map<String, Long> pageViews
) {}
