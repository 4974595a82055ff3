/*
 * Tests the parts of the creator economy manager: profile registration, verification and search, a
 * sales ledger, payouts, event analytics, product licences, and the diagnostics report that counts
 * these actions. Every part comes from the same shared manager. Ids therefore use a cem- prefix,
 * and the report test compares before and after values.
 */
package com.mivetix.core.creator;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class CreatorEconomyManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static CreatorEconomyManager economy() { return Hero.services().resolve(CreatorEconomyManager.class); }

    @Test
    void profilesRegisterVerifyAndSearch() {
        CreatorProfileManager profiles = economy().profileManager();
        assertTrue(profiles.register(new CreatorProfileManager.CreatorProfile("cem-p1", "Zephyrine", "zeph@x.com", false, 0)));
        assertTrue(profiles.register(new CreatorProfileManager.CreatorProfile("cem-p2", "Quillon", "quill@x.com", false, 0)));
        // Registering an existing id again is refused, and the first profile is kept, as the
        // display name lookup shows.
        assertFalse(profiles.register(new CreatorProfileManager.CreatorProfile("cem-p1", "Dup", "d@x.com", false, 0)));
        assertEquals("Zephyrine", profiles.get("cem-p1").displayName());
        assertFalse(profiles.isVerified("cem-p1"));
        assertTrue(profiles.verify("cem-p1"));
        assertTrue(profiles.isVerified("cem-p1"));
        // Verifying an unknown id returns false.
        assertFalse(profiles.verify("cem-zz"));
        // Search ignores case and matches both display name text and email text.
        assertEquals(List.of("cem-p1"), profiles.search("ZEPH").stream().map(CreatorProfileManager.CreatorProfile::id).toList());
        assertEquals(List.of("cem-p2"), profiles.search("quill@").stream().map(CreatorProfileManager.CreatorProfile::id).toList());
    }

    @Test
    void salesLedgerSumsPerCreatorAndRanks() {
        RevenueManager revenue = economy().revenueManager();
        revenue.recordSale("cem-s1", "cem-prod1", 9.99);
        revenue.recordSale("cem-s1", "cem-prod1", 5.01);
        revenue.recordSale("cem-s2", "cem-prod2", 1.0);
        // A creator's revenue is the sum of its sales: 9.99 plus 5.01 gives 15.0 within a small
        // tolerance.
        assertEquals(15.0, revenue.getRevenue("cem-s1"), 1e-9);
        assertEquals(2, revenue.getSalesByProduct("cem-prod1"));
        // With 1 as the second argument, both sales just recorded come back in the order they were
        // recorded.
        assertEquals(List.of(9.99, 5.01), revenue.revenueHistory("cem-s1", 1));
        // Integer.MAX_VALUE returns every creator, and s1 with 15.0 ranks ahead of s2 with 1.0.
        List<String> top = revenue.topCreators(Integer.MAX_VALUE);
        assertTrue(top.indexOf("cem-s1") < top.indexOf("cem-s2"));
        // An unknown creator gets 0.0 revenue and an empty history.
        assertEquals(0.0, revenue.getRevenue("cem-none"));
        assertEquals(List.of(), revenue.revenueHistory("cem-none", 7));
    }

    @Test
    void payoutsMoveFromPendingToPaidOnce() {
        PayoutManager payouts = economy().payoutManager();
        double paidBefore = payouts.totalPaidAmount();
        // Both requests stay pending until processed. Processing one adds its 10 to the paid total
        // once; processing the same id again, or an unknown id, returns false.
        PayoutManager.PayoutResult first = payouts.requestPayout("cem-pay", 10);
        PayoutManager.PayoutResult second = payouts.requestPayout("cem-pay", 4);
        assertTrue(first.success());
        assertEquals(2, payouts.getPendingPayouts("cem-pay").size());
        assertTrue(payouts.processPayout(first.payoutId()));
        assertFalse(payouts.processPayout(first.payoutId()));
        assertFalse(payouts.processPayout("cem-unknown"));
        assertEquals(paidBefore + 10, payouts.totalPaidAmount(), 1e-9);
        assertEquals(List.of(second.payoutId()), payouts.getPendingPayouts("cem-pay").stream().map(PayoutManager.Payout::id).toList());
        // History keeps both payouts, whether paid or still pending.
        assertEquals(2, payouts.getHistory("cem-pay").size());
        // A zero amount is rejected with an empty payout id and this message.
        assertEquals(new PayoutManager.PayoutResult(false, "", "Amount must be positive"), payouts.requestPayout("cem-pay", 0));
    }

    @Test
    void analyticsSummarisesSaleEvents() {
        AnalyticsManager analytics = economy().analyticsManager();
        analytics.recordEvent("cem-a1", "sale", Map.of("productId", "cem-ap1", "amount", 9.99));
        analytics.recordEvent("cem-a1", "sale", Map.of("productId", "cem-ap1", "amount", 2.01));
        analytics.recordEvent("cem-a1", "view", Map.of("productId", "cem-ap2"));
        AnalyticsManager.AnalyticsSummary summary = analytics.summary("cem-a1");
        assertEquals(3, summary.totalEvents());
        assertEquals(2, summary.totalSales());
        // Revenue sums the amount of sale events only, so 9.99 plus 2.01 is 12.0. The view event
        // counts toward total events but not toward sales.
        assertEquals(12.0, summary.totalRevenue(), 1e-9);
        assertTrue(summary.topProducts().contains("cem-ap1"));
        // A product seen only in a view event is not listed as popular.
        assertFalse(analytics.popularProducts().contains("cem-ap2"));
        assertEquals(1, analytics.getEvents("cem-a1", "view").size());
        assertEquals(3, analytics.eventCount("cem-a1"));
    }

    @Test
    void licencesValidateUntilRevoked() {
        LicenseManager licenses = economy().licenseManager();
        // Two licences on one product are independent. Revoking the first stops it validating
        // while the second stays valid, and revoking the first again fails.
        LicenseManager.License a = licenses.createLicense("cem-lp", "standard");
        LicenseManager.License b = licenses.createLicense("cem-lp", "pro");
        assertTrue(a.active());
        assertTrue(licenses.validate(a.id()));
        assertTrue(licenses.revoke(a.id()));
        assertFalse(licenses.validate(a.id()));
        assertTrue(licenses.validate(b.id()));
        assertFalse(licenses.revoke(a.id()));
        assertFalse(licenses.revoke("cem-none"));
        assertEquals(2, licenses.getProductLicenses("cem-lp").size());
    }

    @Test
    void reportCountsRegistrationsVerificationsSalesAndPayouts() {
        CreatorEconomyManager economy = economy();
        // A duplicate registration, verifying an unknown id and processing a payout twice must add
        // nothing, so each counter rises by exactly one.
        CreatorDiagnostics.CreatorReport before = economy.diagnostics().generateReport();
        economy.profileManager().register(new CreatorProfileManager.CreatorProfile("cem-r1", "R", "r@x", false, 0));
        economy.profileManager().register(new CreatorProfileManager.CreatorProfile("cem-r1", "R", "r@x", false, 0));
        economy.profileManager().verify("cem-r1");
        economy.profileManager().verify("cem-rz");
        economy.revenueManager().recordSale("cem-r1", "cem-rp", 3);
        String payout = economy.payoutManager().requestPayout("cem-r1", 3).payoutId();
        economy.payoutManager().processPayout(payout);
        economy.payoutManager().processPayout(payout);
        CreatorDiagnostics.CreatorReport after = economy.diagnostics().generateReport();
        assertEquals(before.totalRegistrations() + 1, after.totalRegistrations());
        assertEquals(before.totalVerifications() + 1, after.totalVerifications());
        assertEquals(before.totalSales() + 1, after.totalSales());
        assertEquals(before.totalPayouts() + 1, after.totalPayouts());
    }
}
