/*
 * Counter totals copied from ReplayDiagnostics at the moment a report is generated.
 */
package com.mivetix.core.replaystudio;

public record ReplayReport(long totalRecordings, long totalPlaybacks,
                           long totalExports, long errorCount) {}
