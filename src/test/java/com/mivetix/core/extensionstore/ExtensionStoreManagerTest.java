/*
 * Tests ExtensionStoreManager together with the ExtensionRegistry it reads from, both resolved
 * once after HeroBootstrap.start() and shared by all tests. Extensions built by ext are published
 * through the store and installed per user. Newer versions are pushed straight into the registry
 * with register, so that checkForUpdates and applyUpdate see a changed latest version. Publish,
 * install and update totals come from ExtensionStoreDiagnostics and are compared before and after
 * each step, since earlier tests leave entries behind.
 */
package com.mivetix.core.extensionstore;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ExtensionStoreManagerTest {

    private static ExtensionStoreManager store;
    private static ExtensionRegistry registry;

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
        store = Hero.services().resolve(ExtensionStoreManager.class);
        registry = Hero.services().resolve(ExtensionRegistry.class);
    }

    /**
     * Only the id, name, publisher and version vary. The description, the xs-hud field, the "1.0"
     * field, the tag list and the trailing 0L stay fixed.
     */
    private static Extension ext(String id, String name, String publisher, String version) {
        return new Extension(id, name, "Shows the map", publisher, "xs-hud", version, "1.0", List.of("render"), 0L);
    }

    @Test
    void publishRefusesKnownIdsAndSearches() {
        assertEquals(new PublishResult(true, "xs.minimap", "Published successfully"),
                store.publishExtension(ext("xs.minimap", "XsMinimap", "xs-pub", "1.0.0")));
        store.publishExtension(ext("xs.radar", "XsRadar", "xs-pub", "1.0.0"));
        // A known id is refused whatever the other fields hold, and the first publish is kept, as
        // the name check below shows.
        assertEquals(new PublishResult(false, "xs.minimap", "Extension already exists"),
                store.publishExtension(ext("xs.minimap", "Other", "xs-pub", "9.9.9")));
        assertEquals("XsMinimap", store.getExtension("xs.minimap").name());
        // "xsmini" matches the name XsMinimap regardless of case and does not match XsRadar.
        assertEquals(List.of("xs.minimap"), store.searchExtensions("xsmini").stream().map(Extension::id).toList());
        assertEquals(2, store.getExtensionsByPublisher("xs-pub").size());
        // A query of a single space returns as many extensions as the registry counts, so a blank
        // query lists everything.
        assertEquals(registry.count(), store.searchExtensions(" ").size());
    }

    @Test
    void installRefusesDuplicatesAndUnknownExtensions() {
        store.publishExtension(ext("xs.install", "XsInstall", "xs-pub2", "1.0.0"));
        assertTrue(store.installExtension("xs-u1", "xs.install"));
        assertEquals(List.of("xs.install"), store.getInstalledExtensions("xs-u1"));
        // A second install of the same extension and an install of an unknown id both return
        // false.
        assertFalse(store.installExtension("xs-u1", "xs.install"));
        assertFalse(store.installExtension("xs-u1", "xs.no-such-ext"));
        assertTrue(store.uninstallExtension("xs-u1", "xs.install"));
        // Uninstalling something that is not installed returns false, and the user's list ends up
        // empty.
        assertFalse(store.uninstallExtension("xs-u1", "xs.install"));
        assertEquals(List.of(), store.getInstalledExtensions("xs-u1"));
    }

    @Test
    void updatesAreFoundAndApplied() {
        ExtensionStoreDiagnostics diag = Hero.services().resolve(ExtensionStoreDiagnostics.class);
        store.publishExtension(ext("xs.update", "XsUpdate", "xs-pub3", "1.0.0"));
        store.installExtension("xs-u2", "xs.update");
        // Right after install the installed and latest versions are equal, so no update is
        // available.
        assertFalse(store.checkForUpdates("xs-u2").get(0).available());
        // register replaces the version under an existing id, unlike publishExtension, which
        // refuses known ids.
        registry.register(ext("xs.update", "XsUpdate", "xs-pub3", "1.1.0"));
        UpdateInfo info = store.checkForUpdates("xs-u2").get(0);
        assertEquals("1.0.0", info.currentVersion());
        assertEquals("1.1.0", info.latestVersion());
        assertTrue(info.available());
        long updates = diag.totalUpdates();
        // Applying the update moves the user to 1.1.0, so the next check finds nothing new and the
        // update total grows by one.
        assertTrue(store.applyUpdate("xs-u2", "xs.update"));
        assertFalse(store.checkForUpdates("xs-u2").get(0).available());
        assertEquals(updates + 1, diag.totalUpdates());
        // A failed applyUpdate on an unknown id leaves the update total unchanged.
        assertFalse(store.applyUpdate("xs-u2", "xs.no-such-ext"));
        assertEquals(updates + 1, diag.totalUpdates());
    }

    @Test
    void reportCountsPublishesInstallsAndUpdates() {
        ExtensionStoreDiagnostics diag = Hero.services().resolve(ExtensionStoreDiagnostics.class);
        ExtensionStoreReport before = diag.generateReport();
        store.publishExtension(ext("xs.report", "XsReport", "xs-pub4", "1.0.0"));
        // The duplicate publish and the duplicate install below are refused and not counted, so
        // each total grows by exactly one.
        store.publishExtension(ext("xs.report", "XsReport", "xs-pub4", "1.0.0"));
        store.installExtension("xs-u3", "xs.report");
        store.installExtension("xs-u3", "xs.report");
        registry.register(ext("xs.report", "XsReport", "xs-pub4", "2.0.0"));
        store.applyUpdate("xs-u3", "xs.report");
        ExtensionStoreReport after = diag.generateReport();
        assertEquals(before.totalPublishes() + 1, after.totalPublishes());
        assertEquals(before.totalInstalls() + 1, after.totalInstalls());
        assertEquals(before.totalUpdates() + 1, after.totalUpdates());
    }
}
