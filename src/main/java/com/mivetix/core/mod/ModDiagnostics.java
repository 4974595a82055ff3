/*
 * Counts mod lifecycle events in independent atomic counters and snapshots them into a ModReport.
 * Callers invoke the record methods themselves, and the counters are raised whether or not the
 * event changed anything.
 */
package com.mivetix.core.mod;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicLong;

public class ModDiagnostics {
    private static final Logger log = LoggerFactory.getLogger(ModDiagnostics.class);
    private final AtomicLong registrations = new AtomicLong();
    private final AtomicLong enables = new AtomicLong();
    private final AtomicLong disables = new AtomicLong();
    private final AtomicLong updates = new AtomicLong();
    private final AtomicLong errors = new AtomicLong();

    public void recordRegistration() { registrations.incrementAndGet(); }
    public void recordEnable() { enables.incrementAndGet(); }
    public void recordDisable() { disables.incrementAndGet(); }
    public void recordUpdate() { updates.incrementAndGet(); }
    /**
     * Only errors are also logged. The source and message are not stored.
     */
    public void recordError(String source, String message) {
        errors.incrementAndGet();
        log.warn("Mod error from {}: {}", source, message);
    }

    public long totalRegistrations() { return registrations.get(); }
    public long totalEnables() { return enables.get(); }
    public long totalDisables() { return disables.get(); }
    public long totalUpdates() { return updates.get(); }
    public long errorCount() { return errors.get(); }

    /**
     * Each counter is read separately, so under concurrent writes the report need not reflect a
     * single instant.
     */
    public ModReport generateReport() {
        return new ModReport(
            registrations.get(),
            enables.get(),
            disables.get(),
            updates.get(),
            errors.get()
        );
    }
}
