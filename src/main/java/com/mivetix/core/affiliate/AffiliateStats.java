/*
 * Per-affiliate figures built and cached by AffiliateManager.getStats; conversionRate is
 * conversions over clicks.
 */
package com.mivetix.core.affiliate;

public record AffiliateStats(
        String affiliateId,
        int totalClicks,
        int totalConversions,
        double conversionRate,
        double totalEarned,
        double pendingBalance,
        int activeLinks,
        int totalPayouts) {
}
