/*
 * Checks the advertising console through the shared service registry once the bootstrap has
 * started. The tests cover campaign creation, the draft to active to paused to ended lifecycle,
 * analytics and creative uploads, targeting rules and schedule windows. Counts such as
 * totalCampaigns and errorCount are read as a baseline first and then compared as deltas, so the
 * assertions hold whatever earlier tests left behind. Test ids carry an "adv-" prefix to keep them
 * apart.
 */
package com.mivetix.core.advertising;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AdvertisingConsoleManagerTest {

    /**
     * Runs once for the class, before the first resolve call in any test.
     */
    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static AdvertisingConsoleManager console() { return Hero.services().resolve(AdvertisingConsoleManager.class); }

    @Test
    void createdCampaignKeepsItsIdAndFields() {
        AdvertisingConsoleManager c = console();
        long created = c.getDiagnostics().totalCampaigns();
        // The stored campaign differs from the submitted one only in status: a new campaign comes
        // back as "draft" even when it was submitted as "active".
        assertTrue(c.createCampaign(new AdCampaign("adv-c1", "Winter", 500, 0, "active", "{\"age\":18}", "s1", 7)));
        AdCampaign stored = c.getCampaign("adv-c1");
        assertEquals(new AdCampaign("adv-c1", "Winter", 500, 0, "draft", "{\"age\":18}", "s1", 7), stored);
        // A blank id is still accepted. The campaign is then found by searching "blank" for the
        // name "Blank", and the test expects it to carry a non-blank minted id. Both creates raise
        // the total, which gives the +2.
        assertTrue(c.createCampaign(new AdCampaign(" ", "Blank", 10, 0, "draft", "", "", 0)));
        AdCampaign minted = c.getCampaignService().search("blank").get(0);
        assertFalse(minted.id().isBlank());
        assertEquals(created + 2, c.getDiagnostics().totalCampaigns());
    }

    @Test
    void campaignLifecycleThroughTheService() {
        AdvertisingConsoleManager c = console();
        CampaignService service = c.getCampaignService();
        AdCampaign a = service.create("adv-Summer", 500);
        assertEquals("draft", a.status());
        assertTrue(c.publishCampaign(a.id()));
        assertEquals("active", c.getCampaign(a.id()).status());
        assertTrue(service.getActiveCampaigns().stream().anyMatch(x -> x.id().equals(a.id())));
        assertTrue(service.pause(a.id()));
        assertEquals("paused", c.getCampaign(a.id()).status());
        // The update takes the replacement's budget of 800, but the next assertion shows the
        // stored id is kept and the "ignored" id is dropped.
        assertEquals(800.0, service.update(a.id(), new AdCampaign("ignored", "adv-Summer", 800, 0, "paused", "", "", 1)).budget());
        assertEquals(a.id(), c.getCampaign(a.id()).id());
        // Deleting marks the campaign "ended" rather than removing it, so getCampaign still finds
        // it.
        assertTrue(c.deleteCampaign(a.id()));
        assertEquals("ended", c.getCampaign(a.id()).status());
        assertFalse(c.publishCampaign("adv-none"));
        assertFalse(c.deleteCampaign("adv-none"));
        assertNull(service.update("adv-none", a));
    }

    @Test
    void analyticsAndCreativesNeedAKnownCampaign() {
        AdvertisingConsoleManager c = console();
        AdCampaign a = c.getCampaignService().create("adv-Analytics", 100);
        CampaignAnalytics stats = c.getAnalytics(a.id());
        assertEquals(new CampaignAnalytics(a.id(), 0, 0, 0.0, 0.0, 0.0), stats);
        CreativeAsset asset = c.uploadCreative(a.id(), "banner", new byte[]{1, 2, 3});
        assertEquals(a.id(), asset.campaignId());
        assertEquals(3, asset.dataSize());
        // Baseline for the two failing calls below; each must add one error, which is then read
        // back through generateReport.
        long errors = c.getDiagnostics().errorCount();
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> c.getAnalytics("adv-none"));
        assertEquals("Campaign not found: adv-none", e.getMessage());
        assertThrows(IllegalArgumentException.class, () -> c.uploadCreative("adv-none", "b", new byte[1]));
        assertEquals(errors + 2, c.getDiagnostics().generateReport().errorCount());
    }

    @Test
    void targetingNeedsRulesAndAProfile() {
        TargetingEngine t = console().getTargetingEngine();
        // With no rules set, evaluation is false. Once rules exist, the profile "gamer" passes and
        // an empty profile fails.
        assertFalse(t.evaluateTargeting("adv-t1", "gamer"));
        t.setTargeting("adv-t1", "{\"region\":\"eu\"}");
        assertTrue(t.isTargeted("adv-t1"));
        assertTrue(t.evaluateTargeting("adv-t1", "gamer"));
        assertFalse(t.evaluateTargeting("adv-t1", ""));
        t.clearTargeting("adv-t1");
        assertFalse(t.isTargeted("adv-t1"));
    }

    @Test
    void scheduleIsActiveInsideItsWindowUntilUnscheduled() {
        SchedulingService s = console().getSchedulingService();
        // The window 0 to Long.MAX_VALUE contains the current time, so isActive is true. The
        // window 100 to 200 is long past, while getActiveAt checks a time inside it (150) and one
        // outside it (201).
        CampaignSchedule open = s.scheduleCampaign("adv-s1", 0, Long.MAX_VALUE);
        s.scheduleCampaign("adv-s2", 100, 200);
        assertTrue(s.isActive("adv-s1"));
        assertFalse(s.isActive("adv-s2"));
        assertTrue(s.getActiveAt("adv-s2", 150));
        assertFalse(s.getActiveAt("adv-s2", 201));
        // Unscheduling takes the schedule's own id from the returned CampaignSchedule, not the
        // campaign id; an unknown id returns false.
        assertTrue(s.unscheduleCampaign(open.id()));
        assertFalse(s.isActive("adv-s1"));
        assertFalse(s.unscheduleCampaign("adv-none"));
    }
}
