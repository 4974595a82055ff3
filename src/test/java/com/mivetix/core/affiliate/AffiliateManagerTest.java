/*
 * Exercises the affiliate flow: registering an account, creating referral links, recording clicks
 * and conversions, earning commission, taking payouts and counting through diagnostics and
 * reports. Every test resolves the same managers from the booted registry and registers its own
 * "aff-" user. Because counters are shared, the tests compare deltas against values read first.
 * The expected amounts follow from a default commission of 10.0 on a purchase of 100, unless a
 * custom rate is set for the affiliate.
 */
package com.mivetix.core.affiliate;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AffiliateManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    /**
     * Generic lookup, so one helper serves the manager, engine, tracker and diagnostics.
     */
    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    @Test
    void registeredAffiliateStartsActiveWithNothingEarned() {
        AffiliateAccount a = get(AffiliateManager.class).registerAffiliate("aff-u1", "p@x");
        assertEquals("aff-u1", a.userId());
        assertEquals("p@x", a.paymentEmail());
        assertTrue(a.active());
        assertEquals(0.0, a.totalEarned());
        assertEquals(0.0, a.pendingBalance());
    }

    @Test
    void clickedConversionCreditsCommissionAndShowsInStats() {
        AffiliateManager m = get(AffiliateManager.class);
        String id = m.registerAffiliate("aff-u2", "p@x").affiliateId();
        ReferralLink link = m.createReferralLink(id, "prod");
        // A new link with no clicks gives all-zero figures apart from the one link.
        assertEquals(new AffiliateStats(id, 0, 0, 0.0, 0.0, 0.0, 1, 0), m.getStats(id));
        m.recordClick(link.linkId(), "site");
        // The link returned earlier is read again after recordClick and shows the new count, so
        // the caller's ReferralLink reflects recorded activity.
        assertEquals(1, link.clickCount());
        assertTrue(m.recordConversion(link.linkId(), "buyer", 100));
        assertEquals(1, link.conversionCount());
        // One click and one conversion of 100 at the default rate give a rate of 1.0 and a
        // commission of 10.0, which appears both as earned and as pending before any payout.
        assertEquals(new AffiliateStats(id, 1, 1, 1.0, 10.0, 10.0, 1, 0), m.getStats(id));
        assertEquals(1.0, get(ConversionTracker.class).getConversionRate(link.linkId()));
        assertEquals(List.of(10.0), get(CommissionEngine.class).getAffiliateConversions(id).stream().map(ConversionRecord::commission).toList());
    }

    @Test
    void conversionsBeyondClicksOrWithoutLinksAreRefused() {
        AffiliateManager m = get(AffiliateManager.class);
        AffiliateDiagnostics diag = get(AffiliateDiagnostics.class);
        // Baselines, since the diagnostics are shared with every other test in the class.
        int errors = diag.errorCount();
        int conversions = diag.totalConversions();
        String id = m.registerAffiliate("aff-u3", "p@x").affiliateId();
        ReferralLink link = m.createReferralLink(id, "prod");
        // An unknown link is refused. One click then allows exactly one conversion, and a second
        // conversion on the same click is refused. The two refusals give errors +2, and the single
        // success gives conversions +1.
        assertFalse(m.recordConversion("aff-no-link", "buyer", 100));
        m.recordClick(link.linkId(), "site");
        assertTrue(m.recordConversion(link.linkId(), "buyer", 50));
        assertFalse(m.recordConversion(link.linkId(), "buyer2", 50));
        assertEquals(errors + 2, diag.errorCount());
        assertEquals(conversions + 1, diag.totalConversions());
        AffiliateStats stats = m.getStats(id);
        assertEquals(1, stats.totalConversions());
        // 50 at the default rate of 10 per 100 earns 5.0.
        assertEquals(5.0, stats.totalEarned());
        ReferralLink unclicked = m.createReferralLink(id, "other");
        // A link that was never clicked refuses a conversion outright and its count stays at 0.
        assertFalse(m.recordConversion(unclicked.linkId(), "buyer", 100));
        assertEquals(0, unclicked.conversionCount());
    }

    @Test
    void payoutTakesThePendingBalance() {
        AffiliateManager m = get(AffiliateManager.class);
        String id = m.registerAffiliate("aff-u4", "p@x").affiliateId();
        ReferralLink link = m.createReferralLink(id, "prod");
        m.recordClick(link.linkId(), "site");
        m.recordConversion(link.linkId(), "buyer", 100);
        m.getStats(id);
        // The payout takes the whole pending 10.0 as a "pending" record with no completion time.
        // Pending then drops to 0.0 while totalEarned stays 10.0.
        PayoutRecord payout = m.requestPayout(id);
        assertEquals(id, payout.affiliateId());
        assertEquals(10.0, payout.amount());
        assertEquals("pending", payout.status());
        assertNull(payout.completedAt());
        AffiliateStats stats = m.getStats(id);
        assertEquals(0.0, stats.pendingBalance());
        assertEquals(10.0, stats.totalEarned());
        assertEquals(1, stats.totalPayouts());
        // A second request with nothing pending still yields a record, of 0.0, and it is kept in
        // history. An unknown affiliate yields null.
        assertEquals(0.0, m.requestPayout(id).amount());
        assertEquals(2, m.getPayoutHistory(id).size());
        assertNull(m.requestPayout("aff-none"));
    }

    @Test
    void customRateAppliesToTheAffiliatesConversions() {
        AffiliateManager m = get(AffiliateManager.class);
        CommissionEngine engine = get(CommissionEngine.class);
        // An affiliate with no custom rate earns 10.0 on 100, a rate of 0.1.
        assertEquals(10.0, engine.calculateCommission(100, "aff-default"));
        String id = m.registerAffiliate("aff-u5", "p@x").affiliateId();
        // At 0.2, the conversion of 100 below earns 20.0, both in the stats and in the engine's
        // conversion record.
        engine.setCommissionRate(id, 0.2);
        assertEquals(0.2, engine.getCommissionRate(id));
        ReferralLink link = m.createReferralLink(id, "prod");
        m.recordClick(link.linkId(), "site");
        m.recordConversion(link.linkId(), "buyer", 100);
        assertEquals(20.0, m.getStats(id).totalEarned());
        assertEquals(20.0, engine.getAffiliateConversions(id).get(0).commission());
    }

    @Test
    void reportCountsAffiliatesConversionsPayoutsAndRevenue() {
        AffiliateManager m = get(AffiliateManager.class);
        // Read before and after, so only this test's activity is measured. Revenue grows by the
        // purchase amount of 40, not by the 4.0 commission. The 1e-9 delta allows for double
        // rounding in the difference.
        AffiliateReport before = get(AffiliateDiagnostics.class).generateReport();
        int tracked = get(ConversionTracker.class).getTotalConversions();
        String id = m.registerAffiliate("aff-u6", "p@x").affiliateId();
        ReferralLink link = m.createReferralLink(id, "prod");
        m.recordClick(link.linkId(), "site");
        m.recordConversion(link.linkId(), "buyer", 40);
        m.requestPayout(id);
        AffiliateReport after = get(AffiliateDiagnostics.class).generateReport();
        assertEquals(1, after.totalAffiliates() - before.totalAffiliates());
        assertEquals(1, after.totalConversions() - before.totalConversions());
        assertEquals(1, after.totalPayouts() - before.totalPayouts());
        assertEquals(40.0, after.totalRevenue() - before.totalRevenue(), 1e-9);
        assertEquals(tracked + 1, get(ConversionTracker.class).getTotalConversions());
    }
}
