/*
 * Checks the marketplace flow through services resolved from the booted container. Creators
 * register in CreatorRegistry, and verified ones publish through MarketplaceServiceManager. Buyers
 * then purchase and review, and the effects are read back from OwnershipStore, ReviewModerator and
 * MarketplaceServiceDiagnostics. Each test uses its own "mps-" ids and reads counters before
 * acting. The assertions therefore compare increases rather than totals that other tests in the
 * same run may already have raised.
 */
package com.mivetix.core.marketplaceservice;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MarketplaceServiceManagerTest {

    /**
     * Runs once before any test in the class; the get helper only resolves services after this
     * start.
     */
    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    /**
     * The tests rely on repeated resolves reaching the same state, because data written through
     * one resolve is read back through another.
     */
    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    /**
     * The creator argument must name a registered, verified creator for publishing to succeed; the
     * "1.0" and 42L reappear in the initial AssetVersion checked in versionsAndDeprecation.
     */
    private static MarketplaceAsset asset(String id, String creator, double price) {
        return new MarketplaceAsset(id, "Castle " + id, "Stone castle", creator, "build", "1.0", price, "active", 42L);
    }

    /** Publishes an asset by a fresh verified creator. */
    private static MarketplaceAsset published(String id, double price) {
        get(CreatorRegistry.class).register("mps-c-" + id, "Creator", true);
        // The creator id is derived from the asset id, so each distinct asset gets its own freshly
        // verified creator.
        MarketplaceAsset a = asset(id, "mps-c-" + id, price);
        // The publish is asserted, so calling published twice with one id fails here, since a
        // repeated asset id is refused.
        assertTrue(get(MarketplaceServiceManager.class).publishAsset("mps-c-" + id, a));
        return a;
    }

    @Test
    void creatorsRegisterOnceAndOnlyVerifiedOnesPublish() {
        CreatorRegistry creators = get(CreatorRegistry.class);
        MarketplaceServiceManager m = get(MarketplaceServiceManager.class);
        assertTrue(creators.register("mps-c1", "Creator", true));
        assertTrue(creators.register("mps-c2", "Unverified", false));
        // A repeated creator id is refused even with a different name, and a null id is refused.
        assertFalse(creators.register("mps-c1", "Again", true));
        assertFalse(creators.register(null, "x", true));
        assertTrue(creators.isVerified("mps-c1"));
        assertTrue(m.publishAsset("mps-c1", asset("mps-a1", "mps-c1", 2.5)));
        // Publishing the same asset id a second time returns false.
        assertFalse(m.publishAsset("mps-c1", asset("mps-a1", "mps-c1", 2.5)));
        // An unverified creator and an unregistered creator are both refused, and a refused asset
        // cannot be fetched afterwards.
        assertFalse(m.publishAsset("mps-c2", asset("mps-a2", "mps-c2", 1)));
        assertFalse(m.publishAsset("mps-nobody", asset("mps-a3", "mps-nobody", 1)));
        assertNull(m.getAsset("mps-a2"));
    }

    @Test
    void browseFindsByNameOrDescription() {
        MarketplaceServiceManager m = get(MarketplaceServiceManager.class);
        published("mps-browse", 1);
        assertEquals("mps-browse", m.getAsset("mps-browse").id());
        // The search ignores case: "CASTLE MPS-BROWSE" matches the name "Castle mps-browse".
        assertTrue(m.searchAssets("CASTLE MPS-BROWSE").stream().anyMatch(a -> a.id().equals("mps-browse")));
        // A blank or null query yields an empty list rather than every asset.
        assertEquals(List.of(), m.searchAssets(" "));
        assertEquals(List.of(), m.searchAssets(null));
    }

    @Test
    void purchaseAddsToLibraryAndRevenueByPrice() {
        MarketplaceServiceManager m = get(MarketplaceServiceManager.class);
        OwnershipStore owners = get(OwnershipStore.class);
        MarketplaceAsset a = published("mps-buy", 2.5);
        // Baselines taken before buying, so only this purchase's effect is measured.
        double revenue = owners.totalRevenue();
        int count = owners.purchaseCount();
        PurchaseResult r = m.purchaseAsset("mps-u1", "mps-buy");
        assertTrue(r.success());
        assertEquals("Purchase successful", r.message());
        assertEquals(List.of(a), m.getLibrary("mps-u1"));
        assertEquals(List.of("mps-u1"), owners.getAssetOwners("mps-buy"));
        // Revenue rises by exactly the 2.5 price; the 1e-9 tolerance absorbs floating-point
        // addition.
        assertEquals(revenue + 2.5, owners.totalRevenue(), 1e-9);
        assertEquals(count + 1, owners.purchaseCount());
        // A repeat purchase and an unknown asset both fail with a null asset and a specific
        // message.
        assertEquals(new PurchaseResult(false, null, "Already owned"), m.purchaseAsset("mps-u1", "mps-buy"));
        assertEquals(new PurchaseResult(false, null, "Asset not found"), m.purchaseAsset("mps-u1", "mps-none"));
    }

    @Test
    void onlyOwnersReviewWithinRange() {
        MarketplaceServiceManager m = get(MarketplaceServiceManager.class);
        ReviewModerator reviews = get(ReviewModerator.class);
        published("mps-rev", 1);
        // A review from a user who does not own the asset is refused.
        assertFalse(m.submitReview("mps-u2", "mps-rev", 5, "not owned"));
        m.purchaseAsset("mps-u2", "mps-rev");
        // A rating of 6 is refused and 5 is accepted, so 5 is the top of the accepted range; one
        // review of 5 averages 5.0.
        assertFalse(m.submitReview("mps-u2", "mps-rev", 6, "too high"));
        assertTrue(m.submitReview("mps-u2", "mps-rev", 5, "great"));
        assertEquals(5.0, reviews.getAverageRating("mps-rev"));
        // The review id comes from the stored list; after removal the asset has no reviews.
        assertTrue(reviews.removeReview(reviews.getReviews("mps-rev").getFirst().id()));
        assertEquals(List.of(), reviews.getReviews("mps-rev"));
    }

    @Test
    void versionsAndDeprecation() {
        MarketplaceServiceManager m = get(MarketplaceServiceManager.class);
        published("mps-ver", 1);
        // Publishing creates a single initial version built from the asset's version and its 42L
        // value, with 0 as the last field.
        assertEquals(List.of(new AssetVersion("mps-ver", "1.0", "Initial version", 42L, 0)), m.getAssetVersions("mps-ver"));
        assertTrue(m.deprecateAsset("mps-ver"));
        assertEquals("deprecated", m.getAsset("mps-ver").status());
        assertEquals(List.of(), m.getAssetVersions("mps-none"));
        assertFalse(m.deprecateAsset("mps-none"));
    }

    @Test
    void diagnosticsCountSuccessfulOperationsOnly() {
        MarketplaceServiceManager m = get(MarketplaceServiceManager.class);
        MarketplaceServiceDiagnostics diag = get(MarketplaceServiceDiagnostics.class);
        MPServiceReport before = diag.generateReport();
        published("mps-diag", 1);
        m.purchaseAsset("mps-u3", "mps-diag");
        // The repeat purchase and the rating of 9 fail, so each counter must rise by exactly one.
        m.purchaseAsset("mps-u3", "mps-diag");
        m.submitReview("mps-u3", "mps-diag", 4, "ok");
        m.submitReview("mps-u3", "mps-diag", 9, "bad");
        MPServiceReport after = diag.generateReport();
        assertEquals(before.totalPublishes() + 1, after.totalPublishes());
        assertEquals(before.totalPurchases() + 1, after.totalPurchases());
        assertEquals(before.totalReviews() + 1, after.totalReviews());
    }
}
