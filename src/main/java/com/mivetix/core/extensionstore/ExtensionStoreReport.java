/*
 * Snapshot of store activity totals produced by the diagnostics.
 */
package com.mivetix.core.extensionstore;

public record ExtensionStoreReport(
        long totalPublishes,
        long totalInstalls,
        long totalUpdates,
        long errorCount,
        String generatedAt
) {
    /**
     * Negative counts are clamped to 0 and a null timestamp becomes an empty string.
     */
    public ExtensionStoreReport {
        if (totalPublishes < 0) totalPublishes = 0;
        if (totalInstalls < 0) totalInstalls = 0;
        if (totalUpdates < 0) totalUpdates = 0;
        if (errorCount < 0) errorCount = 0;
        if (generatedAt == null) generatedAt = "";
    }
}
