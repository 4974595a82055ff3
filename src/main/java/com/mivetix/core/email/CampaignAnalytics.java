package com.mivetix.core.email;

/**
 * Analytics metrics for a campaign.
 */
public record CampaignAnalytics(
    String campaignId,
    long totalSent,
    long totalOpens,
    long totalClicks,
    long totalBounces,
    long totalErrors,
    double openRate,
    double clickRate,
    double bounceRate
) {}
