package com.mivetix.core.partner;

/**
 * Represents a partner campaign.
 *
 * @param id the campaign identifier.
 * @param partnerId the partner identifier.
 * @param name the campaign name.
 * @param budget the campaign budget.
 * @param spent the amount spent so far.
 * @param status the campaign status (e.g. active).
 * @param createdAt the creation timestamp.
 */
public record CampaignRecord(String id, String partnerId, String name, double budget,
                               double spent, String status, long createdAt) {
}
