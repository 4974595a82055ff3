/*
 * Traffic figures for one page. The compact constructor raises any negative count, time or rate to
 * zero.
 */
package com.mivetix.core.website;

public record PageAnalytics(long totalViews, long uniqueVisitors, double avgTimeOnPage, double bounceRate) {

    public PageAnalytics {
        if (totalViews < 0) totalViews = 0;
        if (uniqueVisitors < 0) uniqueVisitors = 0;
        if (avgTimeOnPage < 0) avgTimeOnPage = 0;
        if (bounceRate < 0) bounceRate = 0;
    }
}
