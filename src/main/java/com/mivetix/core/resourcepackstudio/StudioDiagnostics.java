/*
 * Counts project creations, merges, exports and previews with atomic counters. It also keeps a
 * list of error messages, guarded by synchronizing on that list. generateReport gathers the
 * counters and a copy of the errors into one record.
 */
package com.mivetix.core.resourcepackstudio;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class StudioDiagnostics {

    private final AtomicLong projects = new AtomicLong();
    private final AtomicLong merges = new AtomicLong();
    private final AtomicLong exports = new AtomicLong();
    private final AtomicLong previews = new AtomicLong();
    /**
     * A plain list; recordError, errorCount and the copy in generateReport each synchronize on it.
     */
    private final List<String> errors = new ArrayList<>();

    public record StudioReport(long totalProjects, long totalMerges,
                               long totalExports, long totalPreviews,
                               long errorCount, List<String> recentErrors) {}

    public void recordProjectCreate() { projects.incrementAndGet(); }
    public void recordMerge() { merges.incrementAndGet(); }
    public void recordExport() { exports.incrementAndGet(); }
    public void recordPreview() { previews.incrementAndGet(); }

    public void recordError(String source, String message) {
        synchronized (errors) {
            // Stored as "source: message", e.g. ("export", "timeout") becomes "export: timeout".
            errors.add(source + ": " + message);
        }
    }

    public long totalProjects() { return projects.get(); }
    public long totalMerges() { return merges.get(); }
    public long totalExports() { return exports.get(); }
    public long totalPreviews() { return previews.get(); }
    public long errorCount() { synchronized (errors) { return errors.size(); } }

    public StudioReport generateReport() {
        List<String> recent;
        synchronized (errors) {
            // Holds every recorded error, not a recent subset, and the copy stays fixed after it
            // is returned.
            recent = List.copyOf(errors);
        }
        return new StudioReport(
                projects.get(), merges.get(),
                exports.get(), previews.get(),
                errors.size(), recent
        );
    }
}
