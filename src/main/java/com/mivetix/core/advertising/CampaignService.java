/*
 * Keeps campaigns in memory in a ConcurrentHashMap keyed by id and moves them through the status
 * strings draft, active, paused and ended. Every change builds a new AdCampaign and puts it under
 * the same key, so callers holding an earlier instance keep seeing the old values. The status
 * methods only check that the id exists: any status can move to any other, and nothing is ever
 * removed from the map.
 */
package com.mivetix.core.advertising;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class CampaignService {

    private static final Logger log = LoggerFactory.getLogger(CampaignService.class);

    private final Map<String, AdCampaign> campaigns = new ConcurrentHashMap<>();

    /**
     * New campaigns start as draft with 0 spent, empty targeting and schedule ids, and a random
     * UUID as id.
     */
    public AdCampaign create(String name, double budget) {
        String id = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        AdCampaign campaign = new AdCampaign(id, name, budget, 0.0, "draft", "", "", now);
        campaigns.put(id, campaign);
        log.info("Ad campaign created: {}", id);
        return campaign;
    }

    /**
     * Keeps the caller's id unless it is null or blank, in which case a UUID is used; status is
     * reset to draft whatever the input says. An existing entry with the same id is overwritten.
     */
    public AdCampaign create(AdCampaign given) {
        String id = given.id() == null || given.id().isBlank() ? UUID.randomUUID().toString() : given.id();
        AdCampaign campaign = new AdCampaign(id, given.name(), given.budget(), given.spent(), "draft",
            given.targetingJson(), given.scheduleId(), given.createdAt());
        campaigns.put(id, campaign);
        log.info("Ad campaign created: {}", id);
        return campaign;
    }

    public AdCampaign get(String campaignId) {
        return campaigns.get(campaignId);
    }

    /**
     * Replaces every field from updated but pins the id to campaignId; returns null and stores
     * nothing when the id is unknown.
     */
    public AdCampaign update(String campaignId, AdCampaign updated) {
        if (campaigns.containsKey(campaignId)) {
            AdCampaign campaign = new AdCampaign(
                campaignId, updated.name(), updated.budget(), updated.spent(),
                updated.status(), updated.targetingJson(), updated.scheduleId(), updated.createdAt());
            campaigns.put(campaignId, campaign);
            log.info("Ad campaign updated: {}", campaignId);
            return campaign;
        }
        return null;
    }

    /**
     * Only the status changes and false is returned for an unknown id; pause and end below follow
     * the same pattern.
     */
    public boolean publish(String campaignId) {
        AdCampaign c = campaigns.get(campaignId);
        if (c == null) return false;
        campaigns.put(campaignId, new AdCampaign(
            c.id(), c.name(), c.budget(), c.spent(), "active", c.targetingJson(), c.scheduleId(), c.createdAt()));
        log.info("Ad campaign published: {}", campaignId);
        return true;
    }

    public boolean pause(String campaignId) {
        AdCampaign c = campaigns.get(campaignId);
        if (c == null) return false;
        campaigns.put(campaignId, new AdCampaign(
            c.id(), c.name(), c.budget(), c.spent(), "paused", c.targetingJson(), c.scheduleId(), c.createdAt()));
        log.info("Ad campaign paused: {}", campaignId);
        return true;
    }

    public boolean end(String campaignId) {
        AdCampaign c = campaigns.get(campaignId);
        if (c == null) return false;
        campaigns.put(campaignId, new AdCampaign(
            c.id(), c.name(), c.budget(), c.spent(), "ended", c.targetingJson(), c.scheduleId(), c.createdAt()));
        log.info("Ad campaign ended: {}", campaignId);
        return true;
    }

    public List<AdCampaign> getActiveCampaigns() {
        return campaigns.values().stream()
            .filter(c -> "active".equals(c.status()))
            .collect(Collectors.toList());
    }

    /**
     * Case-insensitive substring match on the name; an empty query matches every campaign.
     */
    public List<AdCampaign> search(String query) {
        String q = query.toLowerCase();
        return campaigns.values().stream()
            .filter(c -> c.name().toLowerCase().contains(q))
            .collect(Collectors.toList());
    }
}
