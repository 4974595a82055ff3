/*
 * Summary totals with a generation time string. Negative counts are clamped to zero and a null
 * time becomes an empty string.
 */
package com.mivetix.core.website;

public record WebsiteReport(long totalPageViews, long totalDownloads, long errorCount, String generatedAt) {

    public WebsiteReport {
        if (totalPageViews < 0) totalPageViews = 0;
        if (totalDownloads < 0) totalDownloads = 0;
        if (errorCount < 0) errorCount = 0;
        if (generatedAt == null) generatedAt = "";
    }
}
