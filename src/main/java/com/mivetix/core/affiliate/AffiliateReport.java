/*
 * Snapshot of affiliate counters; totalRevenue is in currency units, converted from cents.
 */
package com.mivetix.core.affiliate;

public record AffiliateReport(
        int totalAffiliates,
        int totalConversions,
        int totalPayouts,
        double totalRevenue,
        int errorCount,
        String generatedAt) {
}
