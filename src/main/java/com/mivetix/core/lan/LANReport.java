/*
 * Immutable snapshot of the four LAN diagnostics counters plus the time it was generated.
 */
package com.mivetix.core.lan;

import java.time.Instant;

public record LANReport(
        int totalDevices,
        int totalSessions,
        int totalTransfers,
        int totalErrors,
        Instant generatedAt
) {}
