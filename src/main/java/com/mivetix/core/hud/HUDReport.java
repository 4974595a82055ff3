/*
 * Snapshot of HUDDiagnostics counters and error messages, built by generateReport.
 */
package com.mivetix.core.hud;

import java.util.List;

public record HUDReport(long totalElements, long visibleElements, long totalLayouts,
                        long errorCount, List<String> errors) {}
