/*
 * Immutable campaign value; CampaignService replaces the whole instance on each change.
 */
package com.mivetix.core.advertising;

public record AdCampaign(String id, String name, double budget, double spent, String status,
                         String targetingJson, String scheduleId, long createdAt) {
}
