/*
 * Tests ad serving and its helper managers (campaigns, placements, analytics, consent, rewards,
 * sponsors, targeting and frequency caps), all resolved from one booted container. State is shared
 * between tests and not reset: one test ends every active campaign, so any test that serves ads
 * first creates and activates its own through activeCampaign.
 */
package com.mivetix.core.ads;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AdsManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    /**
     * Fetches any ads component by class from the shared container.
     */
    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    /**
     * Creates a campaign with budget 100, activates it, and makes sure placement ads-p1 exists so
     * showAd has somewhere to serve. A repeat registration returns false, and the helper ignores
     * that.
     */
    private static CampaignManager.Campaign activeCampaign(String name) {
        CampaignManager campaigns = get(CampaignManager.class);
        CampaignManager.Campaign c = campaigns.createCampaign(name, "Acme", 100);
        campaigns.activate(c.id());
        get(PlacementManager.class).registerPlacement("ads-p1", "top", "banner");
        return c;
    }

    @Test
    void showAdServesDistinctAdsFromAnActiveCampaign() {
        activeCampaign("ads-serve");
        AdsManager ads = get(AdsManager.class);
        // Two calls for the same user and placement must yield different ad ids.
        AdDelivery first = ads.showAd("ads-p1", "ads-u1");
        AdDelivery second = ads.showAd("ads-p1", "ads-u1");
        assertEquals("ads-p1", first.placementId());
        // The content URL is a fixed base followed by the ad id.
        assertEquals("https://ads.sample-host.example/" + first.adId(), first.contentUrl());
        // The serving campaign must be one of the active ones.
        assertTrue(get(CampaignManager.class).listActive().stream().anyMatch(c -> c.id().equals(first.campaignId())));
        assertNotEquals(first.adId(), second.adId());
        // showAd records an impression itself, so the first ad already has one.
        assertEquals(1, get(AnalyticsManager.class).getImpressions(first.adId()));
    }

    @Test
    void showAdRefusesBadInputAndCountsErrors() {
        AdsManager ads = get(AdsManager.class);
        CampaignManager campaigns = get(CampaignManager.class);
        get(PlacementManager.class).registerPlacement("ads-p1", "top", "banner");
        // Three failures each add one error: a null placement, an unknown placement, and no active
        // campaign once all of them are ended.
        long errors = get(AdsDiagnostics.class).errorCount();
        assertNull(ads.showAd(null, "ads-u1"));
        assertNull(ads.showAd("ads-nowhere", "ads-u1"));
        // Ending every active campaign leaves nothing to serve, which is why other tests activate
        // their own.
        campaigns.listActive().forEach(c -> campaigns.end(c.id()));
        assertNull(ads.showAd("ads-p1", "ads-u1"));
        assertEquals(errors + 3, get(AdsDiagnostics.class).errorCount());
        // The error text is kept in the report, prefixed with the method name.
        assertTrue(get(AdsDiagnostics.class).generateReport().errors().contains("showAd: No active campaigns"));
    }

    @Test
    void clicksGiveClickThroughRate() {
        activeCampaign("ads-ctr");
        AdsManager ads = get(AdsManager.class);
        AnalyticsManager analytics = get(AnalyticsManager.class);
        AdsDiagnostics.AdsReport before = get(AdsDiagnostics.class).generateReport();
        String adId = ads.showAd("ads-p1", "ads-u2").adId();
        // CTR is clicks over impressions: showAd's impression and one click give 1/1 = 1.0, and
        // one more impression gives 1/2 = 0.5.
        ads.trackClick(adId);
        assertEquals(1.0, analytics.getCTR(adId));
        ads.trackImpression(adId);
        assertEquals(0.5, analytics.getCTR(adId));
        // Null ids are ignored, so the click count stays at one.
        ads.trackClick(null);
        ads.trackImpression(null);
        assertEquals(1, analytics.getClicks(adId));
        // An ad never seen has CTR 0.0 rather than a division by zero.
        assertEquals(0.0, analytics.getCTR("ads-unseen"));
        AdsDiagnostics.AdsReport after = get(AdsDiagnostics.class).generateReport();
        // Report deltas: two impressions, from showAd and trackImpression, and one click.
        assertEquals(2, after.totalImpressions() - before.totalImpressions());
        assertEquals(1, after.totalClicks() - before.totalClicks());
    }

    @Test
    void eligibilityFollowsConsent() {
        AdsManager ads = get(AdsManager.class);
        ConsentBridge consent = get(ConsentBridge.class);
        // Users are ineligible until they consent, and a null user is never eligible.
        assertFalse(ads.isEligible("ads-c1"));
        assertFalse(ads.isEligible(null));
        int users = consent.consentingUsers();
        consent.setConsent("ads-c1", true);
        assertTrue(ads.isEligible("ads-c1"));
        assertEquals(users + 1, consent.consentingUsers());
        // Revoking ends eligibility and lowers the consenting count again.
        consent.revokeConsent("ads-c1");
        assertFalse(ads.isEligible("ads-c1"));
        assertEquals(users, consent.consentingUsers());
        // The consent log keeps the grant and then the revoke, in order.
        assertEquals(List.of(true, false), consent.getConsentLog("ads-c1").stream().map(ConsentBridge.ConsentEntry::granted).toList());
    }

    @Test
    void rewardIsClaimedOnce() {
        AdsManager ads = get(AdsManager.class);
        get(RewardManager.class).setReward("ads-r1", "coins", 50);
        // A reward pays out once per user, and the int value 50 reads back as 50.0.
        AdReward reward = ads.getReward("ads-ru1", "ads-r1");
        assertEquals("coins", reward.type());
        assertEquals(50.0, reward.value());
        // A second claim by the same user gives null, while a different user can still claim.
        assertNull(ads.getReward("ads-ru1", "ads-r1"));
        assertEquals("coins", ads.getReward("ads-ru2", "ads-r1").type());
        // Unknown reward ids and null users give null.
        assertNull(ads.getReward("ads-ru1", "ads-none"));
        assertNull(ads.getReward(null, "ads-r1"));
        // Only the successful claim is recorded for the user.
        assertEquals(List.of("ads-r1"), get(RewardManager.class).getClaimedRewards("ads-ru1"));
    }

    @Test
    void campaignLifecycleAndPlacements() {
        CampaignManager campaigns = get(CampaignManager.class);
        CampaignManager.Campaign c = campaigns.createCampaign("Spring", "Acme", 100);
        // New campaigns start as draft, with the whole budget remaining.
        assertEquals("draft", c.status());
        assertEquals(100.0, campaigns.budgetRemaining(c.id()));
        // Ending a draft leaves it draft; only after activation and pausing does end take effect.
        campaigns.end(c.id());
        assertEquals("draft", campaigns.getCampaign(c.id()).status());
        campaigns.activate(c.id());
        campaigns.pause(c.id());
        assertEquals("paused", campaigns.getCampaign(c.id()).status());
        campaigns.end(c.id());
        assertEquals("ended", campaigns.getCampaign(c.id()).status());

        PlacementManager placements = get(PlacementManager.class);
        // Placement ids must be unique and non-blank; unregistering removes the placement, so
        // lookup then gives null.
        assertTrue(placements.registerPlacement("ads-p2", "side", "video"));
        assertFalse(placements.registerPlacement("ads-p2", "side", "video"));
        assertFalse(placements.registerPlacement(" ", "side", "video"));
        assertTrue(placements.unregisterPlacement("ads-p2"));
        assertNull(placements.getPlacement("ads-p2"));
    }

    @Test
    void sponsorsTargetingAndFrequencyCaps() {
        SponsorManager sponsors = get(SponsorManager.class);
        // Sponsors get a generated id, and unregistering makes lookup return null.
        SponsorManager.Sponsor s = sponsors.registerSponsor("Acme", "a@x", "gold");
        assertEquals("Acme", sponsors.getSponsor(s.sponsorId()).name());
        assertTrue(sponsors.unregisterSponsor(s.sponsorId()));
        assertNull(sponsors.getSponsor(s.sponsorId()));

        TargetingManager targeting = get(TargetingManager.class);
        // isTargeted follows whether the ad has any targeting set: false before, true after one
        // rule, false again once cleared.
        assertFalse(targeting.isTargeted("u", "ads-t1"));
        targeting.setTargeting("ads-t1", "age", "18+");
        assertEquals(Map.of("age", "18+"), targeting.getTargeting("ads-t1"));
        assertTrue(targeting.isTargeted("u", "ads-t1"));
        targeting.clearTargeting("ads-t1");
        assertFalse(targeting.isTargeted("u", "ads-t1"));

        FrequencyManager freq = get(FrequencyManager.class);
        // With a cap of 2, one impression still allows showing and two do not. Counts are kept per
        // ad, and resetDaily clears the user's counts.
        freq.recordImpression("ads-f1", "ads-fu");
        assertTrue(freq.canShow("ads-f1", "ads-fu", 2));
        freq.recordImpression("ads-f1", "ads-fu");
        assertFalse(freq.canShow("ads-f1", "ads-fu", 2));
        assertTrue(freq.canShow("ads-f2", "ads-fu", 2));
        freq.resetDaily("ads-fu");
        assertTrue(freq.canShow("ads-f1", "ads-fu", 2));
    }
}
