/*
 * Snapshot of diagnostic counters plus its creation time in milliseconds.
 */
package com.mivetix.core.cosmetics;

public record CosmeticReport(
    long totalEquipped,
    long totalUnlocked,
    long totalPreviews,
    long errorCount,
    long generatedAt
) {
}
