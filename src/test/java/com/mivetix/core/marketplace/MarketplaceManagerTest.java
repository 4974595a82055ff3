/*
 * Tests the marketplace manager from Hero's services: a catalogue with featured flags, purchases
 * and refunds with revenue tracking, download counts, user ratings that feed each item's rating,
 * search by text, category and price, and diagnostics counters. All tests share one catalogue, so
 * each adds items under its own "mkt-" ids and compares revenue and counters with a baseline taken
 * in the same test.
 */
package com.mivetix.core.marketplace;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import com.mivetix.core.marketplace.CatalogManager.MarketplaceItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MarketplaceManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static MarketplaceManager market() { return Hero.services().resolve(MarketplaceManager.class); }

    private static MarketplaceItem item(String id, String name, double price, boolean featured) {
        // Creator and category are the same for every item built here, so lookups by creator or
        // category find all of them.
        return new MarketplaceItem(id, name, "mkt-creator", "mkt-cosmetic", price, 0, 0, featured, "1.0");
    }

    @Test
    void catalogueKeepsItemsAndHonoursTheFeaturedFlag() {
        MarketplaceManager m = market();
        assertTrue(m.addItem(item("mkt-cape1", "Hero Cape", 4.99, true)));
        assertTrue(m.addItem(item("mkt-hat1", "Hero Hat", 1.0, false)));
        // A duplicate id is refused and the first item stays; a null item is refused too.
        assertFalse(m.addItem(item("mkt-cape1", "Other", 1.0, false)));
        assertFalse(m.addItem(null));
        List<String> featured = m.catalog().featuredItems().stream().map(MarketplaceItem::id).toList();
        assertTrue(featured.contains("mkt-cape1"));
        assertFalse(featured.contains("mkt-hat1"));
        // setFeatured changes the flag both ways, and featuredItems reflects it at once.
        m.catalog().setFeatured("mkt-cape1", false);
        m.catalog().setFeatured("mkt-hat1", true);
        featured = m.catalog().featuredItems().stream().map(MarketplaceItem::id).toList();
        assertFalse(featured.contains("mkt-cape1"));
        assertTrue(featured.contains("mkt-hat1"));
        assertTrue(m.catalog().itemsByCreator("mkt-creator").stream().map(MarketplaceItem::id).toList().containsAll(List.of("mkt-cape1", "mkt-hat1")));
        assertTrue(m.catalog().removeItem("mkt-hat1"));
        assertNull(m.catalog().getItem("mkt-hat1"));
    }

    @Test
    void purchaseCountsRevenueOnceAndRefunds() {
        MarketplaceManager m = market();
        m.addItem(item("mkt-cape2", "Buy Cape", 4.99, false));
        // A revenue baseline is taken because other tests also buy items from the shared manager.
        double revenue = m.purchase().totalRevenue();
        PurchaseManager.PurchaseResult r = m.purchaseItem("mkt-p1", "mkt-cape2");
        assertTrue(r.success());
        assertEquals("Purchase successful", r.message());
        // The price is added once; the 1e-9 tolerance absorbs floating-point rounding.
        assertEquals(revenue + 4.99, m.purchase().totalRevenue(), 1e-9);
        // A second purchase by the same buyer is refused with a message and adds no revenue.
        assertEquals("Already purchased: mkt-cape2", m.purchaseItem("mkt-p1", "mkt-cape2").message());
        assertEquals("Item not found: mkt-x", m.purchaseItem("mkt-p1", "mkt-x").message());
        assertTrue(m.purchase().refund("mkt-p1", "mkt-cape2"));
        assertFalse(m.purchase().hasPurchased("mkt-p1", "mkt-cape2"));
        // A refund removes ownership and takes the price back out, returning revenue to the
        // baseline.
        assertEquals(revenue, m.purchase().totalRevenue(), 1e-9);
    }

    @Test
    void downloadsAreCountedOnTheItem() {
        MarketplaceManager m = market();
        m.addItem(item("mkt-cape3", "Down Cape", 0, false));
        assertEquals(new DownloadManager.DownloadResult(true, "mkt-cape3", "/downloads/mkt-cape3.zip", "Download completed"),
                m.downloadItem("mkt-cape3"));
        m.downloadItem("mkt-cape3");
        // Each download call increments the item's count: two calls give 2.
        assertEquals(2, m.catalog().getItem("mkt-cape3").downloads());
        assertEquals(new DownloadManager.DownloadResult(false, "mkt-x", null, "Item not found: mkt-x"), m.downloadItem("mkt-x"));
    }

    @Test
    void reviewsUpdateTheItemRating() {
        MarketplaceManager m = market();
        m.addItem(item("mkt-cape4", "Rated Cape", 1, false));
        // The item's rating follows the average: 5 alone, then (5 + 2) / 2 = 3.5 after the second
        // rating.
        assertTrue(m.addReview("mkt-cape4", "mkt-p1", 5, "nice"));
        assertEquals(5.0, m.catalog().getItem("mkt-cape4").rating());
        assertTrue(m.addReview("mkt-cape4", "mkt-p2", 2, "meh"));
        assertEquals(3.5, m.review().getAverageRating("mkt-cape4"));
        assertEquals(3.5, m.catalog().getItem("mkt-cape4").rating());
        // A second rating by the same user is refused, as are 6 and 0, so the accepted range is 1
        // to 5 and the average stays 3.5.
        assertFalse(m.addReview("mkt-cape4", "mkt-p1", 4, "again"));
        assertFalse(m.addReview("mkt-cape4", "mkt-p3", 6, "too high"));
        assertFalse(m.addReview("mkt-cape4", "mkt-p3", 0, "too low"));
        assertEquals(3.5, m.catalog().getItem("mkt-cape4").rating());
    }

    @Test
    void searchMatchesNameCategoryOrCreatorAndPrice() {
        MarketplaceManager m = market();
        m.addItem(new MarketplaceItem("mkt-s1", "Zyxcape", "mkt-c9", "mkt-cat9", 3, 0, 0, false, "1.0"));
        m.addItem(new MarketplaceItem("mkt-s2", "Other", "mkt-c9", "mkt-cat9", 30, 0, 0, false, "1.0"));
        // Text search ignores case, matching "Zyxcape" from "ZYXCAPE", and also matches the
        // creator, which finds both items.
        assertEquals(List.of("mkt-s1"), m.search().search("ZYXCAPE").stream().map(MarketplaceItem::id).toList());
        assertEquals(2, m.search().search("mkt-c9").size());
        assertEquals(2, m.search().searchByCategory("mkt-cat9").size());
        // The price bounds 2.5 to 5 include the item priced 3 and exclude the one priced 30.
        List<String> cheap = m.search().searchByPriceRange(2.5, 5).stream().map(MarketplaceItem::id).toList();
        assertTrue(cheap.contains("mkt-s1"));
        assertFalse(cheap.contains("mkt-s2"));
        // A blank query and a reversed price range both return an empty list.
        assertEquals(List.of(), m.search().search(" "));
        assertEquals(List.of(), m.search().searchByPriceRange(5, 1));
        // Recent searches keep the query as typed, in upper case.
        assertTrue(m.search().recentSearches().contains("ZYXCAPE"));
    }

    @Test
    void eachSearchIsCounted() {
        MarketplaceManager m = market();
        long before = m.diagnostics().generateReport().totalSearches();
        m.search().search("mkt-search");
        m.search().search("mkt-creator");
        m.search().searchByCategory("mkt-cosmetic");
        m.search().searchByPriceRange(0, 10);
        // Text, category and price searches each count once, so four calls raise the total by 4.
        assertEquals(before + 4, m.diagnostics().generateReport().totalSearches());
    }

    @Test
    void diagnosticsCountOperations() {
        MarketplaceManager m = market();
        m.addItem(item("mkt-cape5", "Diag Cape", 1, false));
        MarketplaceDiagnostics.MarketplaceReport before = m.diagnostics().generateReport();
        // Purchase, download and rating each raise their own counter by exactly one.
        m.purchaseItem("mkt-p5", "mkt-cape5");
        m.downloadItem("mkt-cape5");
        m.addReview("mkt-cape5", "mkt-p5", 4, "ok");
        MarketplaceDiagnostics.MarketplaceReport after = m.diagnostics().generateReport();
        assertEquals(before.totalPurchases() + 1, after.totalPurchases());
        assertEquals(before.totalDownloads() + 1, after.totalDownloads());
        assertEquals(before.totalReviews() + 1, after.totalReviews());
    }
}
