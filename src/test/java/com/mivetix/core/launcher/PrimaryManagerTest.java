/*
 * Exercises the launcher's PrimaryManager and the sub-managers it hands out: the profile registry,
 * launching with diagnostics and metrics, validation, version installs, update checks, clamped
 * settings, the asset cache, events and migrations. Every test shares one manager that boot
 * resolves from Hero's services, so profiles and counters left by one test are still there in the
 * next. Ids carry an "ln-" prefix so tests don't collide, and counters are compared as
 * before/after differences instead of absolute values.
 */
package com.mivetix.core.launcher;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class PrimaryManagerTest {

    /**
     * Set once in boot and read by every test, so state is never reset between tests.
     */
    private static PrimaryManager launcher;

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
        // The manager is looked up from the service registry after the bootstrap, not constructed
        // here.
        launcher = Hero.services().resolve(PrimaryManager.class);
    }

    @Test
    void profilesRegisterOnceAndDefaultFollowsRemoval() {
        RegistryManager reg = launcher.registryManager();
        LauncherProfile p = new LauncherProfile("ln-p1", "Main", "1.20.4", "fabric", 4096, "java");
        assertTrue(reg.registerProfile(p));
        // A second registration under an existing id is expected to return false and keep the
        // first profile, which the name check on the next line confirms.
        assertFalse(reg.registerProfile(new LauncherProfile("ln-p1", "Other", "1.20", "forge", 2048, "java")));
        assertEquals("Main", reg.getProfile("ln-p1").name());
        assertNotNull(reg.getDefault());
        reg.registerProfile(new LauncherProfile("ln-p2", "Second", "1.21", "vanilla", 2048, "java"));
        reg.setDefault("ln-p2");
        assertEquals("ln-p2", reg.getDefault().id());
        // An unknown id is expected to be ignored, so the default stays ln-p2.
        reg.setDefault("ln-missing");
        assertEquals("ln-p2", reg.getDefault().id());
        // Removing the current default must move the default to another profile, not leave it null
        // or still pointing at ln-p2.
        reg.unregisterProfile("ln-p2");
        assertNotNull(reg.getDefault());
        assertNotEquals("ln-p2", reg.getDefault().id());
    }

    @Test
    void launchValidatesThenRecordsDiagnosticsAndMetrics() {
        launcher.registryManager().registerProfile(new LauncherProfile("ln-launch", "Launchy", "1.20.4", "fabric", 4096, "java"));
        // "latest" is not a numeric version, so this profile is expected to fail validation at
        // launch.
        launcher.registryManager().registerProfile(new LauncherProfile("ln-bad", "Bad", "latest", "fabric", 2048, "java"));
        // A baseline is taken because other tests may already have launched profiles on the shared
        // manager.
        LauncherReport before = launcher.diagnosticsManager().generateReport();
        LaunchResult ok = launcher.launch("ln-launch");
        assertTrue(ok.success());
        assertEquals("Launched Launchy", ok.message());
        assertNotNull(ok.processId());
        assertEquals(new LaunchResult(false, null, "Invalid profile ID"), launcher.launch(null));
        assertEquals(new LaunchResult(false, null, "Profile not found: ln-x"), launcher.launch("ln-x"));
        assertEquals(new LaunchResult(false, null, "Validation failed"), launcher.launch("ln-bad"));
        LauncherReport after = launcher.diagnosticsManager().generateReport();
        // Four launch calls are all counted, including the null id, the unknown id and the failed
        // validation, but only one of them succeeds.
        assertEquals(4, after.totalLaunches() - before.totalLaunches());
        assertEquals(1, after.successfulLaunches() - before.successfulLaunches());
        // The only profile launched asks for 4096 MB, so the recorded peak is exactly that.
        assertEquals(4096, launcher.metricsManager().snapshot().maxMemoryMb());
    }

    @Test
    void validationOfAProfile() {
        launcher.registryManager().registerProfile(new LauncherProfile("ln-val", "Val", "1.20.4", "fabric", 4096, "java"));
        // A known profile passes all four checks; for an unknown id the map has no "version" key
        // at all and "profile" is false.
        assertEquals(Map.of("java", true, "memory", true, "profile", true, "version", true),
                launcher.validationManager().validateAll("ln-val"));
        assertEquals(Map.of("java", true, "memory", true, "profile", false),
                launcher.validationManager().validateAll("ln-none"));
    }

    @Test
    void installVersionNeedsANumericVersion() {
        LauncherReport before = launcher.diagnosticsManager().generateReport();
        assertTrue(launcher.installVersion("1.20.4"));
        assertTrue(launcher.installVersion("1.21"));
        // Four calls but only three counted attempts in the report below, so the null version is
        // turned away before it counts as an install; of the three, the two numeric versions
        // succeed.
        assertFalse(launcher.installVersion("latest"));
        assertFalse(launcher.installVersion(null));
        LauncherReport after = launcher.diagnosticsManager().generateReport();
        assertEquals(3, after.totalInstalls() - before.totalInstalls());
        assertEquals(2, after.successfulInstalls() - before.successfulInstalls());
    }

    @Test
    void updateCheckInitAndShutdown() {
        launcher.initialize("cfg");
        // With no newer release, the check is expected to report no update, current version 1.0.0
        // and a download address.
        assertEquals(new UpdateStatus(false, "1.0.0", "https://launcher.example/download"), launcher.checkForUpdates());
        launcher.shutdown();
    }

    @Test
    void settingsAreClamped() {
        ConfigurationManager cfg = launcher.configurationManager();
        // Values below the floor are raised: 256 MB becomes 512, and a 320x200 window becomes
        // 640x480.
        cfg.setRamAllocation(256);
        assertEquals(512, cfg.getRamAllocation());
        cfg.setRamAllocation(4096);
        assertEquals(4096, cfg.getRamAllocation());
        cfg.setWindowSize(320, 200);
        assertEquals(new WindowSize(640, 480), cfg.getWindowSize());
        cfg.setJavaPath("/opt/ln-java");
        // A null path is ignored, so the earlier path stays in force.
        cfg.setJavaPath(null);
        assertEquals("/opt/ln-java", cfg.getJavaPath());
    }

    @Test
    void assetCacheCopiesAndSizes() {
        CacheManager cache = launcher.cacheManager();
        long size = cache.getCacheSizeBytes();
        byte[] data = {1, 2, 3};
        cache.cacheAsset("ln-a", data);
        // The cache keeps its own copy, so changing the caller's array afterwards doesn't change
        // what is returned.
        data[0] = 9;
        assertArrayEquals(new byte[]{1, 2, 3}, cache.getCachedAsset("ln-a"));
        cache.cacheAsset("ln-a", new byte[5]);
        cache.cacheAsset("ln-b", new byte[2]);
        // Replacing ln-a (3 bytes) with 5 bytes and adding ln-b (2 bytes) gives 5 + 2 = 7, so the
        // replaced entry's old size no longer counts.
        assertEquals(size + 7, cache.getCacheSizeBytes());
    }

    @Test
    void eventsReachHandlersWithTheirType() {
        EventManager events = launcher.eventManager();
        List<Map<String, String>> got = new ArrayList<>();
        events.registerHandler("ln-evt", got::add);
        events.emit("ln-evt", Map.of("k", "v"));
        events.emit("ln-other", Map.of("k", "w"));
        // Only the matching event type reaches the handler, and the delivered map gains a "type"
        // entry holding that type; history stores the same enriched map.
        assertEquals(List.of(Map.of("k", "v", "type", "ln-evt")), got);
        assertEquals(List.of(Map.of("k", "v", "type", "ln-evt")), events.getHistory("ln-evt"));
    }

    @Test
    void migrationMovesVersionAndRollsBack() {
        MigrationManager migrations = launcher.migrationManager();
        String start = migrations.getVersion();
        assertTrue(migrations.migrate(start, "ln-9.9.9"));
        assertEquals("ln-9.9.9", migrations.getVersion());
        // Migrating to the version already current is refused and leaves the version unchanged.
        assertFalse(migrations.migrate("ln-9.9.9", "ln-9.9.9"));
        assertEquals("ln-9.9.9", migrations.getVersion());
        // Rollback restores the version read at the start, so other tests see it unchanged.
        assertTrue(migrations.rollback(start));
        assertEquals(start, migrations.getVersion());
    }
}
