/*
 * Routes console actions for campaigns to CampaignService and records counts and errors in the
 * shared AdvertisingDiagnostics. Campaign state lives only in CampaignService, so lookup,
 * publishing and ending all go through its get, publish and end. The targeting and scheduling
 * services are only handed out through getters. Analytics and creative uploads first check that
 * the campaign exists and, if not, record an error before throwing IllegalArgumentException.
 */
package com.mivetix.core.advertising;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.UUID;

public class AdvertisingConsoleManager {

    private static final Logger log = LoggerFactory.getLogger(AdvertisingConsoleManager.class);

    private final CampaignService campaignService;
    private final TargetingEngine targetingEngine;
    private final SchedulingService schedulingService;
    private final AdvertisingDiagnostics diagnostics;

    public AdvertisingConsoleManager(CampaignService campaignService, TargetingEngine targetingEngine,
                                     SchedulingService schedulingService, AdvertisingDiagnostics diagnostics) {
        this.campaignService = campaignService;
        this.targetingEngine = targetingEngine;
        this.schedulingService = schedulingService;
        this.diagnostics = diagnostics;
    }

    public CampaignService getCampaignService() { return campaignService; }
    public TargetingEngine getTargetingEngine() { return targetingEngine; }
    public SchedulingService getSchedulingService() { return schedulingService; }
    public AdvertisingDiagnostics getDiagnostics() { return diagnostics; }

    /**
     * Stores through CampaignService.create, which forces status draft and assigns a random id
     * when the given id is blank, then bumps the created counter.
     */
    public boolean createCampaign(AdCampaign campaign) {
        AdCampaign created = campaignService.create(campaign);
        diagnostics.recordCampaignCreated();
        log.info("Advertising: campaign created {}", created.id());
        return created != null;
    }

    public AdCampaign getCampaign(String campaignId) {
        return campaignService.get(campaignId);
    }

    public boolean publishCampaign(String campaignId) {
        boolean published = campaignService.publish(campaignId);
        if (published) {
            log.info("Advertising: campaign published {}", campaignId);
        }
        return published;
    }

    /**
     * Click-through rate is clicks over impressions and average cost per click is spent over
     * clicks, each 0 when its divisor is 0; impressions and clicks are read from the diagnostics
     * counters. Example: 1000 impressions, 50 clicks and spent 25.0 give ctr 0.05 and averageCpc
     * 0.5.
     */
    public CampaignAnalytics getAnalytics(String campaignId) {
        var c = campaignService.get(campaignId);
        if (c == null) {
            diagnostics.recordError("getAnalytics", "Campaign not found: " + campaignId);
            throw new IllegalArgumentException("Campaign not found: " + campaignId);
        }
        long impressions = diagnostics.totalImpressions();
        long clicks = diagnostics.totalClicks();
        double ctr = impressions > 0 ? (double) clicks / impressions : 0;
        return new CampaignAnalytics(campaignId, impressions, clicks, ctr,
            c.spent(), clicks > 0 ? c.spent() / clicks : 0);
    }

    /**
     * Builds an asset record with a fresh random id, the byte length as its size and the current
     * time; a null data array throws NullPointerException at data.length.
     */
    public CreativeAsset uploadCreative(String campaignId, String name, byte[] data) {
        if (campaignService.get(campaignId) == null) {
            diagnostics.recordError("uploadCreative", "Campaign not found: " + campaignId);
            throw new IllegalArgumentException("Campaign not found: " + campaignId);
        }
        String id = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        CreativeAsset asset = new CreativeAsset(id, campaignId, name, data.length, now);
        log.info("Advertising: creative uploaded {} for campaign {}", id, campaignId);
        return asset;
    }

    /**
     * Marks the campaign ended through end rather than removing it, so a later getCampaign still
     * returns it with status ended; returns false only for an unknown id.
     */
    public boolean deleteCampaign(String campaignId) {
        var removed = campaignService.get(campaignId);
        if (removed == null) return false;
        campaignService.end(campaignId);
        log.info("Advertising: campaign deleted {}", campaignId);
        return true;
    }
}
