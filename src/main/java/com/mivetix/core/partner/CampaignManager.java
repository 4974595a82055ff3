package com.mivetix.core.partner;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Manages partner campaigns for co-marketing and promotions.
 */
public class CampaignManager {

    private static final Logger log = LoggerFactory.getLogger(CampaignManager.class);

    private final Map<String, CampaignRecord> campaigns = new ConcurrentHashMap<>();

    /**
     * Creates a new campaign for a partner.
     *
     * @param partnerId the partner identifier.
     * @param name the campaign name.
     * @param budget the campaign budget.
     * @return the created campaign record.
     */
    public CampaignRecord create(String partnerId, String name, double budget) {
        String id = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        CampaignRecord record = new CampaignRecord(id, partnerId, name, budget, 0.0, "active", now);
        campaigns.put(id, record);
        log.info("Campaign created: {} for partner {}", id, partnerId);
        return record;
    }

    /**
     * Gets a campaign by ID.
     *
     * @param campaignId the campaign identifier.
     * @return the campaign record, or null.
     */
    public CampaignRecord get(String campaignId) {
        return campaigns.get(campaignId);
    }

    /**
     * Updates the budget for a campaign.
     *
     * @param campaignId the campaign identifier.
     * @param newBudget the new budget amount.
     * @return the updated campaign record, or null if not found.
     */
    public CampaignRecord updateBudget(String campaignId, double newBudget) {
        CampaignRecord c = campaigns.get(campaignId);
        if (c == null) {
            return null;
        }
        CampaignRecord updated = new CampaignRecord(c.id(), c.partnerId(), c.name(),
                newBudget, c.spent(), c.status(), c.createdAt());
        campaigns.put(campaignId, updated);
        log.info("Campaign budget updated: {} -> {}", campaignId, newBudget);
        return updated;
    }

    /**
     * Gets all campaigns for a partner.
     *
     * @param partnerId the partner identifier.
     * @return list of campaign records.
     */
    public List<CampaignRecord> getPartnerCampaigns(String partnerId) {
        return campaigns.values().stream()
                .filter(c -> c.partnerId().equals(partnerId))
                .collect(Collectors.toList());
    }

    /**
     * Gets all active campaigns.
     *
     * @return list of active campaign records.
     */
    public List<CampaignRecord> getActiveCampaigns() {
        return campaigns.values().stream()
                .filter(c -> c.status().equals("active"))
                .collect(Collectors.toList());
    }
}
