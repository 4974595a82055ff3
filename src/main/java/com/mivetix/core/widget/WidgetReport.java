/*
 * Snapshot of WidgetDiagnostics counters with a copy of its error messages.
 */
package com.mivetix.core.widget;

import java.util.List;

public record WidgetReport(long totalWidgets, long activeWidgets, long totalRenderCalls, long errorCount, List<String> errors) {
}
