/*
 * Diagnostics totals: bootstrap, sync and update counts, error count and error messages.
 */
package com.mivetix.core.ios;

import java.util.List;

public record IOSDiagReport(long totalBootstraps, long successfulBootstraps,
                             long totalSyncs, long successfulSyncs,
                             long totalUpdates, long errorCount,
                             List<String> errors) {}
