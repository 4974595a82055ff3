/*
 * Counts sync outcomes and conflicts with atomic counters and keeps a bounded list of recent error
 * messages. The error list is an ArrayList guarded by synchronizing on itself. generateReport
 * copies it under that lock into the report.
 */
package com.mivetix.core.cloudsync;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class SyncDiagnostics {
    public record CloudSyncReport(long totalSyncs, long successfulSyncs, long failedSyncs,
                                  long totalConflicts, long conflictsResolved, long errorCount,
                                  List<String> errors) {}

    private final AtomicLong syncs = new AtomicLong();
    private final AtomicLong successful = new AtomicLong();
    private final AtomicLong failed = new AtomicLong();
    private final AtomicLong conflicts = new AtomicLong();
    private final AtomicLong resolved = new AtomicLong();
    private final List<String> errors = new ArrayList<>();

    public void recordSync(String dataType, boolean success) {
        // Each call raises the total and exactly one of successful or failed, so the total equals
        // their sum once calls finish.
        syncs.incrementAndGet();
        if (success) {
            successful.incrementAndGet();
        } else {
            failed.incrementAndGet();
        }
    }

    public void recordConflict() {
        conflicts.incrementAndGet();
    }

    public void recordConflictResolved() {
        resolved.incrementAndGet();
    }

    public void recordEncryption() {}

    public void recordError(String source, String message) {
        synchronized (errors) {
            errors.add(source + ": " + message);
            // Keeps at most 100 messages by dropping the oldest, so the 101st add removes the
            // first.
            if (errors.size() > 100) errors.remove(0);
        }
    }

    public long totalSyncs() {
        return syncs.get();
    }

    public long successfulSyncs() {
        return successful.get();
    }

    public long failedSyncs() {
        return failed.get();
    }

    public long totalConflicts() {
        return conflicts.get();
    }

    public long conflictsResolved() {
        return resolved.get();
    }

    /**
     * Counts retained messages, so it never exceeds 100 however many errors were recorded.
     */
    public long errorCount() {
        synchronized (errors) {
            return errors.size();
        }
    }

    public CloudSyncReport generateReport() {
        // The counters are read one by one outside any shared lock, so they can reflect slightly
        // different moments than the copied error list.
        synchronized (errors) {
            return new CloudSyncReport(
                    syncs.get(), successful.get(), failed.get(),
                    conflicts.get(), resolved.get(), errors.size(),
                    List.copyOf(errors)
            );
        }
    }
}
