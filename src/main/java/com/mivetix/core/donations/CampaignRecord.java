/*
 * Immutable campaign data: goal, amount raised, start and end times, and an active flag.
 */
package com.mivetix.core.donations;

import java.time.Instant;

public record CampaignRecord(String campaignId, String name, String description, double goal, double raised, Instant startDate, Instant endDate, boolean active) {}
