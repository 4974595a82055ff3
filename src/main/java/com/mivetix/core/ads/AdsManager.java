/*
 * Serves ads by combining the injected managers: it checks a placement, picks a campaign, counts
 * the impression and hands back a delivery, and it routes later impressions, clicks and reward
 * claims to the analytics, diagnostics and reward stores. The collaborators come from the caller,
 * so their state is shared with any other holder of the same instances. Failures return null
 * rather than throwing.
 */
package com.mivetix.core.ads;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.UUID;

public class AdsManager {

    private static final Logger log = LoggerFactory.getLogger(AdsManager.class);

    private final CampaignManager campaignManager;
    private final SponsorManager sponsorManager;
    private final PlacementManager placementManager;
    private final TargetingManager targetingManager;
    private final FrequencyManager frequencyManager;
    private final RewardManager rewardManager;
    private final AnalyticsManager analyticsManager;
    private final ConsentBridge consentBridge;
    private final AdsDiagnostics adsDiagnostics;

    public AdsManager(CampaignManager campaignManager,
                      SponsorManager sponsorManager,
                      PlacementManager placementManager,
                      TargetingManager targetingManager,
                      FrequencyManager frequencyManager,
                      RewardManager rewardManager,
                      AnalyticsManager analyticsManager,
                      ConsentBridge consentBridge,
                      AdsDiagnostics adsDiagnostics) {
        this.campaignManager = campaignManager;
        this.sponsorManager = sponsorManager;
        this.placementManager = placementManager;
        this.targetingManager = targetingManager;
        this.frequencyManager = frequencyManager;
        this.rewardManager = rewardManager;
        this.analyticsManager = analyticsManager;
        this.consentBridge = consentBridge;
        this.adsDiagnostics = adsDiagnostics;
    }

    /**
     * Returns null on null arguments, an unknown or inactive placement, or no active campaign,
     * recording a diagnostics error for each; only the successful path counts an impression.
     */
    public AdDelivery showAd(String placementId, String userId) {
        log.info("Showing ad: placementId={}, userId={}", placementId, userId);
        if (placementId == null || userId == null) {
            adsDiagnostics.recordError("showAd", "Invalid parameters");
            return null;
        }
        PlacementManager.Placement p = placementManager.getPlacement(placementId);
        if (p == null || !p.active()) {
            adsDiagnostics.recordError("showAd", "Placement not available");
            return null;
        }
        // Takes whichever active campaign the map iteration yields first; no ranking, budget,
        // targeting or frequency check is applied.
        CampaignManager.Campaign camp = campaignManager.listActive().stream().findFirst().orElse(null);
        if (camp == null) {
            adsDiagnostics.recordError("showAd", "No active campaigns");
            return null;
        }
        adsDiagnostics.recordImpression();
        // Each delivery gets its own random id.
        String adId = "ad-" + UUID.randomUUID();
        analyticsManager.recordImpression(adId, placementId);
        // The content URL is a fixed base with the ad id appended.
        return new AdDelivery(adId, camp.id(), "https://ads.sample-host.example/" + adId, placementId);
    }

    public void trackImpression(String adId) {
        if (adId == null) return;
        // Impressions counted here land under the placement key "unknown" in analytics, apart from
        // those counted by showAd.
        analyticsManager.recordImpression(adId, "unknown");
        adsDiagnostics.recordImpression();
    }

    public void trackClick(String adId) {
        if (adId == null) return;
        analyticsManager.recordClick(adId, "unknown");
        adsDiagnostics.recordClick();
    }

    /**
     * Eligibility is consent alone: a null user or one without granted consent is ineligible.
     */
    public boolean isEligible(String userId) {
        if (userId == null) return false;
        return consentBridge.hasConsent(userId);
    }

    /**
     * Returns the reward only on the user's first successful claim of that ad, also counting a
     * conversion; a missing reward or a repeat claim yields null without a diagnostics entry.
     */
    public AdReward getReward(String userId, String adId) {
        if (userId == null || adId == null) return null;
        AdReward reward = rewardManager.getReward(adId);
        if (reward == null) return null;
        if (rewardManager.claimReward(userId, adId)) {
            adsDiagnostics.recordConversion();
            analyticsManager.recordConversion(adId);
            return reward;
        }
        return null;
    }
}
