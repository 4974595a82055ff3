/*
 * Time window in epoch millis, inclusive at both ends; active false means unscheduled.
 */
package com.mivetix.core.advertising;

public record CampaignSchedule(String id, String campaignId, long startTime, long endTime, boolean active) {
}
