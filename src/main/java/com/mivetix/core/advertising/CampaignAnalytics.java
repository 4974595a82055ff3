/*
 * Computed campaign metrics; ctr and averageCpc are 0 when their divisors are zero.
 */
package com.mivetix.core.advertising;

public record CampaignAnalytics(String campaignId, long impressions, long clicks,
                                 double ctr, double totalSpend, double averageCpc) {
}
