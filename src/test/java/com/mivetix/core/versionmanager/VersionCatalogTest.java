/*
 * Tests VersionCatalog, which fetches a version manifest through a downloader and parser from the
 * mirror chosen by MirrorSelector, then answers lookups, loader compatibility (through
 * CompatibilityEngine), installs, verification, repairs, metadata and migrations. Diagnostics are
 * checked as before/after differences because the catalog is shared. One test wires a fresh
 * catalog to its own selector and downloader to trace which mirror a refresh uses.
 */
package com.mivetix.core.versionmanager;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VersionCatalogTest {

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
    }

    private static VersionCatalog catalog() {
        return Hero.services().resolve(VersionCatalog.class);
    }

    /**
     * Ids are collected into a set so assertions ignore order and any versions beyond the ones
     * named.
     */
    private static Set<String> ids(List<MinecraftVersion> versions) {
        return versions.stream().map(MinecraftVersion::id).collect(Collectors.toSet());
    }

    @Test
    void refreshLoadsTheSixVersionsAndIsCounted() {
        VersionCatalog c = catalog();
        long refreshes = c.diagnostics().totalRefreshes();
        assertTrue(c.refreshManifest());
        // Each refresh adds exactly one to the refresh count.
        assertEquals(refreshes + 1, c.diagnostics().totalRefreshes());
        assertTrue(ids(c.allVersions()).containsAll(Set.of("1.21", "1.20.4", "1.19.4", "1.18.2", "1.17.1", "1.16.5")));
        assertEquals("2023-12-07", c.getVersion("1.20.4").releaseDate());
        // A null id returns null, not an error.
        assertNull(c.getVersion(null));
    }

    @Test
    void loadersFollowTheMinecraftVersion() {
        VersionCatalog c = catalog();
        c.refreshManifest();
        // neoforge is compatible with 1.21 and 1.20.4 but not 1.19.4, fabric excludes 1.17.1, and
        // an unknown loader yields an empty list.
        Set<String> neoforge = ids(c.getCompatibleVersions("neoforge"));
        assertTrue(neoforge.containsAll(Set.of("1.21", "1.20.4")));
        assertFalse(neoforge.contains("1.19.4"));
        assertFalse(ids(c.getCompatibleVersions("fabric")).contains("1.17.1"));
        assertEquals(List.of(), c.getCompatibleVersions("vm-no-loader"));
        CompatibilityEngine e = Hero.services().resolve(CompatibilityEngine.class);
        assertTrue(e.checkLoaderCompatibility("1.20.4", "neoforge"));
        assertFalse(e.checkLoaderCompatibility("1.19.4", "neoforge"));
        assertEquals("partial", e.getHeroSupportStatus("1.18.2"));
        assertEquals("unsupported", e.getHeroSupportStatus("1.16.5"));
        // The loader list keeps a fixed order, so it is compared as a list.
        assertEquals(List.of("vanilla", "fabric", "forge", "quilt"), e.getCompatibleLoaders("1.18.2"));
    }

    @Test
    void installOnceThenVerifyAndRepairAreCounted() {
        VersionCatalog c = catalog();
        c.refreshManifest();
        VersionReport before = c.diagnostics().generateReport();
        assertTrue(c.installVersion("1.18.2"));
        assertTrue(c.getVersion("1.18.2").installed());
        // Installing an installed version, or a blank id, returns false.
        assertFalse(c.installVersion("1.18.2"));
        assertFalse(c.installVersion(" "));
        assertEquals(new InstallStatus(true, true, List.of(), List.of()), c.verifyInstallation("1.18.2"));
        // An empty id fails verification with the single issue "invalid_id".
        assertEquals(new InstallStatus(false, false, List.of("invalid_id"), List.of()), c.verifyInstallation(""));
        assertTrue(c.repairVersion("1.18.2"));
        assertFalse(c.repairVersion(null));
        VersionReport after = c.diagnostics().generateReport();
        // Three install calls add two to the total, one success and one failure, so one refused
        // call is not counted. The release-type count also rises by two.
        assertEquals(before.totalInstalls() + 2, after.totalInstalls());
        assertEquals(before.successfulInstalls() + 1, after.successfulInstalls());
        assertEquals(before.failedInstalls() + 1, after.failedInstalls());
        assertEquals(before.totalVerifications() + 2, after.totalVerifications());
        // Two verifications are counted, and only the one for 1.18.2 passes.
        assertEquals(before.passedVerifications() + 1, after.passedVerifications());
        assertEquals(before.installCountByType().getOrDefault("release", 0L) + 2, after.installCountByType().get("release"));
    }

    @Test
    void metadataHasTheJavaRangeOfItsMajorMinor() {
        VersionCatalog c = catalog();
        // Metadata comes from the version id alone, with no refresh: 1.20.4 gets Java 17 to 21,
        // 1.16.5 a minimum of 8 and 1.21 a maximum of 21.
        assertEquals(new VersionMetadata("1.20.4-asset-index",
                List.of("1.20.4-client.jar", "1.20.4-server.jar", "1.20.4-realms.jar"),
                "net.minecraft.client.main.Main", "17", "21",
                List.of("vanilla", "fabric", "forge", "neoforge", "quilt")), c.getMetadata("1.20.4"));
        assertEquals("8", c.getMetadata("1.16.5").minJava());
        assertEquals("21", c.getMetadata("1.21").maxJava());
        assertNull(c.getMetadata(null));
    }

    @Test
    void selectedMirrorIsWhereTheManifestComesFrom() {
        MirrorSelector shared = Hero.services().resolve(MirrorSelector.class);
        // The shared selector ignores a mirror with an empty url.
        shared.addMirror("", "eu", 9);
        assertTrue(shared.allMirrors().stream().noneMatch(m -> m.url().isEmpty()));

        MirrorSelector mirrors = new MirrorSelector();
        ManifestDownloader downloader = new ManifestDownloader();
        VersionCatalog c = new VersionCatalog(downloader, new ManifestParser(), new CompatibilityEngine(),
                new InstallationVerifier(), new VersionRepairService(), mirrors, new MetadataCache(), new MigrationAssistant());
        mirrors.addMirror("http://localhost/vm-us", "us", 9);
        mirrors.addMirror("http://localhost/vm-eu", "eu", 5);
        // For region eu the eu mirror is chosen even though the us mirror has the larger third
        // argument.
        assertEquals("http://localhost/vm-eu", mirrors.selectBest("eu"));
        assertTrue(c.refreshManifest());
        // The refreshed manifest records the selected mirror as its source.
        assertEquals("http://localhost/vm-eu", downloader.getCachedManifest().sourceUrl());
        mirrors.removeMirror("http://localhost/vm-eu");
        // Removing the current mirror makes the remaining one current.
        assertEquals("http://localhost/vm-us", mirrors.getCurrentMirror());
    }

    @Test
    void migrationComparesVersionPartsNumerically() {
        MigrationAssistant m = Hero.services().resolve(MigrationAssistant.class);
        // A migration to a newer version succeeds and is kept in the history; migrating to the
        // same version fails.
        MigrationResult ok = m.migrate("1.20", "1.21");
        assertTrue(ok.success());
        assertTrue(m.getMigrationHistory().contains(ok));
        assertFalse(m.migrate("1.21", "1.21").success());
        assertTrue(m.canMigrate("1.20.4", "1.21"));
        // Parts are compared as numbers, so 1.9 is older than 1.16.5 because 9 < 16. The extra
        // zero part in 1.21.0 is allowed, and a downgrade is refused.
        assertTrue(m.canMigrate("1.9", "1.16.5"));
        assertTrue(m.canMigrate("1.21", "1.21.0"));
        assertFalse(m.canMigrate("1.21", "1.20.4"));
        // The path lists both ends and nothing between them for this pair.
        assertEquals(List.of("1.20", "1.21"), m.getMigrationPath("1.20", "1.21"));
    }
}
