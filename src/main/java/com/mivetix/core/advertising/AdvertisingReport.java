/*
 * Point-in-time copy of the four advertising diagnostics counters.
 */
package com.mivetix.core.advertising;

public record AdvertisingReport(long totalCampaigns, long totalImpressions,
                                 long totalClicks, long errorCount) {
}
