/*
 * Stores campaigns in memory under random ids and moves them through a one-way lifecycle: draft,
 * then active, optionally paused, then ended. Campaign records are immutable, so each transition
 * replaces the stored record with a copy carrying the new status.
 */
package com.mivetix.core.ads;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class CampaignManager {

    public record Campaign(String id, String name, String advertiser,
                           double budget, double spent, String status,
                           long createdAt) {}

    private final ConcurrentMap<String, Campaign> campaigns = new ConcurrentHashMap<>();
    /**
     * Counts campaigns ever created; nothing here decrements it.
     */
    private final AtomicInteger count = new AtomicInteger();

    /**
     * New campaigns start as draft with nothing spent and must be activated before listActive
     * returns them.
     */
    public Campaign createCampaign(String name, String advertiser, double budget) {
        String id = UUID.randomUUID().toString();
        Campaign c = new Campaign(id, name, advertiser, budget, 0.0, "draft", System.currentTimeMillis());
        campaigns.put(id, c);
        count.incrementAndGet();
        return c;
    }

    public Campaign getCampaign(String campaignId) {
        return campaigns.get(campaignId);
    }

    /**
     * Only a draft can become active; a paused campaign cannot return to active through this
     * method.
     */
    public void activate(String campaignId) {
        Campaign c = campaigns.get(campaignId);
        if (c != null && "draft".equals(c.status())) {
            campaigns.put(campaignId, new Campaign(c.id(), c.name(), c.advertiser(),
                    c.budget(), c.spent(), "active", c.createdAt()));
        }
    }

    /**
     * Only an active campaign can be paused; any other state is left unchanged without notice.
     */
    public void pause(String campaignId) {
        Campaign c = campaigns.get(campaignId);
        if (c != null && "active".equals(c.status())) {
            campaigns.put(campaignId, new Campaign(c.id(), c.name(), c.advertiser(),
                    c.budget(), c.spent(), "paused", c.createdAt()));
        }
    }

    /**
     * Active or paused campaigns end; drafts and already ended ones are ignored.
     */
    public void end(String campaignId) {
        Campaign c = campaigns.get(campaignId);
        if (c != null && ("active".equals(c.status()) || "paused".equals(c.status()))) {
            campaigns.put(campaignId, new Campaign(c.id(), c.name(), c.advertiser(),
                    c.budget(), c.spent(), "ended", c.createdAt()));
        }
    }

    public List<Campaign> listActive() {
        return campaigns.values().stream()
                .filter(c -> "active".equals(c.status()))
                .collect(Collectors.toList());
    }

    /**
     * Budget minus spent, e.g. 500.0 and 120.0 give 380.0; an unknown id gives 0, same as a fully
     * spent campaign.
     */
    public double budgetRemaining(String campaignId) {
        Campaign c = campaigns.get(campaignId);
        if (c == null) return 0;
        return c.budget() - c.spent();
    }

    public int campaignCount() {
        return count.get();
    }
}
