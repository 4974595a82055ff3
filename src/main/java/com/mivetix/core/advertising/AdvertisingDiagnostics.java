/*
 * Thread-safe counters for advertising activity, each an AtomicLong bumped by its record method;
 * recordError also logs the source and message.
 */
package com.mivetix.core.advertising;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicLong;

public class AdvertisingDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(AdvertisingDiagnostics.class);

    private final AtomicLong campaignCount = new AtomicLong();
    private final AtomicLong impressionCount = new AtomicLong();
    private final AtomicLong clickCount = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();

    public void recordCampaignCreated() { campaignCount.incrementAndGet(); }
    /**
     * The impression and click totals are what AdvertisingConsoleManager.getAnalytics reads for
     * every campaign.
     */
    public void recordImpression() { impressionCount.incrementAndGet(); }
    public void recordClick() { clickCount.incrementAndGet(); }

    public void recordError(String source, String message) {
        errorCount.incrementAndGet();
        log.error("Advertising error from {}: {}", source, message);
    }

    public long totalCampaigns() { return campaignCount.get(); }
    public long totalImpressions() { return impressionCount.get(); }
    public long totalClicks() { return clickCount.get(); }
    public long errorCount() { return errorCount.get(); }

    /**
     * Reads each counter separately, so under concurrent updates the report is not one atomic
     * snapshot across all four values.
     */
    public AdvertisingReport generateReport() {
        return new AdvertisingReport(
            campaignCount.get(), impressionCount.get(),
            clickCount.get(), errorCount.get());
    }
}
