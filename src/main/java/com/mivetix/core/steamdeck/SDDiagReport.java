/*
 * Snapshot of the diagnostics counters and recorded error strings, built by
 * SteamDeckDiagnostics.generateReport.
 */
package com.mivetix.core.steamdeck;

import java.util.List;

public record SDDiagReport(long totalBootstraps, long successfulBootstraps, long totalSyncs,
                           long successfulSyncs, long totalUpdates, long errorCount, List<String> errors) {}
