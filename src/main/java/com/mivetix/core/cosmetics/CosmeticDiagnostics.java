/*
 * Counts cosmetic equips, unequips, unlocks, previews and errors in atomic counters that callers
 * bump through the record methods and read back through the total getters. Each counter increments
 * on its own, so concurrent callers never lose a count, and generateReport copies a subset of the
 * counters into a timestamped CosmeticReport.
 */
package com.mivetix.core.cosmetics;

import java.util.concurrent.atomic.AtomicLong;

public class CosmeticDiagnostics {

    private final AtomicLong equips = new AtomicLong(0);
    private final AtomicLong unequips = new AtomicLong(0);
    private final AtomicLong unlocks = new AtomicLong(0);
    private final AtomicLong previews = new AtomicLong(0);
    private final AtomicLong errors = new AtomicLong(0);

    public void recordEquip() {
        equips.incrementAndGet();
    }

    public void recordUnequip() {
        unequips.incrementAndGet();
    }

    public void recordUnlock() {
        unlocks.incrementAndGet();
    }

    public void recordPreview() {
        previews.incrementAndGet();
    }

    public void recordError() {
        errors.incrementAndGet();
    }

    public long totalEquipped() {
        return equips.get();
    }

    public long totalUnequipped() {
        return unequips.get();
    }

    public long totalUnlocked() {
        return unlocks.get();
    }

    public long totalPreviews() {
        return previews.get();
    }

    public long errorCount() {
        return errors.get();
    }

    /**
     * Each counter is read separately, so a report built while other threads record events may mix
     * values from slightly different moments. The unequip count is not part of the report, and
     * generatedAt is wall-clock epoch milliseconds.
     */
    public CosmeticReport generateReport() {
        return new CosmeticReport(
            equips.get(),
            unlocks.get(),
            previews.get(),
            errors.get(),
            System.currentTimeMillis()
        );
    }
}
