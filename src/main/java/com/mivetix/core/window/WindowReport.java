/*
 * Snapshot of WindowDiagnostics counters with a copy of its error messages.
 */
package com.mivetix.core.window;

import java.util.List;

public record WindowReport(long totalWindows, long openWindows, long totalLayoutChanges, long errorCount, List<String> errors) {
}
