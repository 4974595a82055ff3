/*
 * Exercises the marketplace manager from the service registry through its catalogue, search,
 * download, dependency, security scan, review and licence parts. All tests share one manager. Each
 * therefore uses ids starting with t4, or checks only that an id is contained, so entries from
 * other tests do not matter. The plugin helper gives every entry a description ending in zq4,
 * which lets one text search reach every plugin the tests add.
 */
package com.mivetix.core.pluginmarketplace;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import com.mivetix.core.pluginmarketplace.CatalogManager.MarketplacePlugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class PluginMarketplaceTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static PluginMarketplaceManager market() { return Hero.services().resolve(PluginMarketplaceManager.class); }

    /**
     * Builds an entry with version 1.2, the given category, mc value and rating, and a name and
     * description derived from id. The description ends in zq4 so text search can find it.
     */
    private static MarketplacePlugin plugin(String id, String category, double rating, String mc) {
        return new MarketplacePlugin(id, id + " name", "ann", category, "1.2", mc, rating, 100, false, id + " overlay zq4");
    }

    /**
     * Reduces results to sorted ids so assertions do not depend on the order the catalogue or
     * search returns.
     */
    private static List<String> ids(List<MarketplacePlugin> plugins) {
        return plugins.stream().map(MarketplacePlugin::id).sorted().toList();
    }

    @Test
    void catalogueAndSearch() {
        PluginMarketplaceManager m = market();
        assertTrue(m.catalog().addPlugin(plugin("t4minimap", "t4hud", 4.5, "t4mc1")));
        assertTrue(m.catalog().addPlugin(plugin("t4radar", "t4hud", 3.0, "t4mc2")));
        // Adding an id that already exists is refused, and the first entry, with category t4hud,
        // stays in place.
        assertFalse(m.catalog().addPlugin(plugin("t4minimap", "other", 1, "x")));
        assertEquals("t4hud", m.catalog().getPlugin("t4minimap").category());

        m.catalog().setFeatured("t4radar", true);
        assertTrue(ids(m.catalog().featuredPlugins()).contains("t4radar"));
        assertEquals(List.of("t4minimap", "t4radar"), ids(m.catalog().pluginsByCategory("t4hud")));

        // Matching ignores case, so t4MINI finds t4minimap, and it covers descriptions, so zq4
        // finds both plugins. A blank query returns nothing, and afterwards the first recent
        // search is still zq4.
        assertEquals(List.of("t4minimap"), ids(m.search().search("t4MINI")));
        assertEquals(List.of("t4minimap", "t4radar"), ids(m.search().search("zq4")));
        assertEquals(List.of(), m.search().search(" "));
        assertEquals("zq4", m.search().recentSearches().get(0));
        // With a threshold of 4.0, the 4.5 rating passes and the 3.0 rating does not.
        assertTrue(ids(m.search().filterByMinRating(4.0)).contains("t4minimap"));
        assertFalse(ids(m.search().filterByMinRating(4.0)).contains("t4radar"));
        assertEquals(List.of("t4radar"), ids(m.search().filterByMCVersion("t4mc2")));

        // Removal succeeds once, and repeating it for the same id returns false.
        assertTrue(m.catalog().removePlugin("t4radar"));
        assertFalse(m.catalog().removePlugin("t4radar"));
    }

    @Test
    void downloadsThenInstalls() {
        PluginMarketplaceManager m = market();
        m.catalog().addPlugin(plugin("t4dl", "tools", 4, "1.21"));
        // Install needs a successful download of the id first.
        assertFalse(m.downloads().install("t4dl"), "installed before download");
        // A successful download reports the path /plugins/<id>/<version>.jar, here with the 1.2
        // version that the helper sets.
        assertEquals(new DownloadManager.PluginDownloadResult(true, "t4dl", "/plugins/t4dl/1.2.jar", "Downloaded successfully"),
            m.downloads().download("t4dl"));
        // Install and uninstall each succeed once and return false when repeated.
        assertTrue(m.downloads().install("t4dl"));
        assertFalse(m.downloads().install("t4dl"));
        assertTrue(m.downloads().uninstall("t4dl"));
        assertFalse(m.downloads().uninstall("t4dl"));
        // Downloading an id that is not in the catalogue fails with a message naming it, and the
        // id is recorded among failed downloads.
        DownloadManager.PluginDownloadResult missing = m.downloads().download("t4absent");
        assertFalse(missing.success());
        assertEquals("Plugin not found: t4absent", missing.message());
        assertTrue(m.downloads().failedDownloads().contains("t4absent"));
    }

    @Test
    void dependenciesAndAlternatives() {
        PluginMarketplaceManager m = market();
        m.catalog().addPlugin(plugin("t4map", "t4deps", 4, "1.21"));
        m.catalog().addPlugin(plugin("t4lib", "t4deps", 4, "1.21"));
        // t4lib is in the catalogue and t4corelib is not. Resolution therefore lists t4lib as
        // resolved and t4corelib as missing, and the result as a whole counts as unresolved.
        m.dependencies().registerDependencies("t4map", Set.of("t4lib", "t4corelib"));
        DependencyManager.DependencyResult r = m.dependencies().resolveDependencies("t4map");
        assertFalse(r.resolved());
        assertEquals(List.of("t4corelib"), r.missingDependencies());
        assertEquals(List.of("t4lib"), r.resolvedDependencies());
        assertTrue(m.dependencies().hasUnsatisfied("t4map"));
        // The reverse lookup names t4map as the only dependent of t4lib.
        assertEquals(List.of("t4map"), m.dependencies().getDependents("t4lib"));

        // Suggestions must include t4lib but exclude t4map itself and t4corelib, which is not in
        // the catalogue.
        List<String> alternatives = m.dependencies().suggestAlternatives("t4map");
        assertTrue(alternatives.contains("t4lib"));
        assertFalse(alternatives.contains("t4map"), "a plugin suggested as its own alternative");
        assertFalse(alternatives.contains("t4corelib"));
    }

    @Test
    void securityScan() {
        SecurityScanner s = market().scanner();
        // An id with no registered signature scans with safe() false, reports the single threat No
        // digital signature, and is not verified.
        SecurityScanner.ScanResult unsigned = s.scan("t4unsigned");
        assertFalse(unsigned.safe());
        assertEquals(List.of("No digital signature"), unsigned.threats());
        assertFalse(s.isVerified("t4unsigned"));

        // Once a signature is added, the scan passes and the id counts as verified.
        // verifySignature compares the exact string, so sig-2 is rejected.
        s.addSignature("t4signed", "sig-1");
        assertTrue(s.scan("t4signed").safe());
        assertTrue(s.isVerified("t4signed"));
        assertTrue(s.verifySignature("t4signed", "sig-1"));
        assertFalse(s.verifySignature("t4signed", "sig-2"));
        // Only the one explicit scan of t4signed appears in its history.
        assertEquals(1, s.getScanHistory("t4signed").size());

        // An empty id is rejected as Invalid plugin ID, and that threat is also kept in the
        // scanner's running list of threats found.
        SecurityScanner.ScanResult blank = s.scan("");
        assertFalse(blank.safe());
        assertTrue(blank.threats().contains("Invalid plugin ID"));
        assertTrue(s.getThreatsFound().contains("Invalid plugin ID"));
    }

    @Test
    void reviewsAndLicences() {
        PluginMarketplaceManager m = market();
        ReviewManager reviews = m.reviews();
        assertTrue(reviews.addReview("t4rev", "ann", 5, "great"));
        // A null comment is accepted and later reads back as an empty string. Ratings of 6 and 0
        // are refused.
        assertTrue(reviews.addReview("t4rev", "bob", 2, null));
        assertFalse(reviews.addReview("t4rev", "cid", 6, "too high"));
        assertFalse(reviews.addReview("t4rev", "cid", 0, "too low"));
        // The average of 5 and 2 is 3.5. Once bob's review is removed, only the 5 remains.
        assertEquals(3.5, reviews.getAverageRating("t4rev"));
        assertEquals("", reviews.getPlayerReview("t4rev", "bob").comment());
        assertTrue(reviews.removeReview("t4rev", "bob"));
        assertEquals(5.0, reviews.getAverageRating("t4rev"));

        LicenseManager licenses = m.licenses();
        // Revoking makes the licence id fail validation and the holder no longer licensed, yet the
        // licence still counts in the plugin's list. An unknown licence id fails validation.
        LicenseManager.PluginLicense lic = licenses.createLicense("t4lic", "ann", "personal");
        assertTrue(licenses.validateLicense(lic.id()));
        assertTrue(licenses.isLicensed("t4lic", "ann"));
        assertFalse(licenses.isLicensed("t4lic", "bob"));
        assertTrue(licenses.revokeLicense(lic.id()));
        assertFalse(licenses.validateLicense(lic.id()));
        assertFalse(licenses.isLicensed("t4lic", "ann"));
        assertFalse(licenses.validateLicense("t4-no-such-licence"));
        assertEquals(1, licenses.getPluginLicenses("t4lic").size());
    }
}
