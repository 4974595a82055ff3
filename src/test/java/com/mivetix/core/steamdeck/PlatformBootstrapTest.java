/*
 * Drives the PlatformBootstrap facade and the services it exposes through getters: lifecycle,
 * connectivity, secrets, notifications, device info, profiling, updates, cloud sync, background
 * tasks and storage paths. Several checks take a diagnostics snapshot first and then compare
 * deltas, because counters in the shared services keep values from earlier tests. Calls made
 * through the facade, such as bootstrap, applyUpdate and sync, also raise the diagnostics
 * counters. Tests that change shared state either restore it or clear it first.
 */
package com.mivetix.core.steamdeck;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PlatformBootstrapTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static PlatformBootstrap deck() { return Hero.services().resolve(PlatformBootstrap.class); }

    @Test
    void bootstrapActivatesAndIsCountedThenShutdownStops() {
        PlatformBootstrap deck = deck();
        // The count is read before bootstrapping because other tests may have bootstrapped the
        // same instance already.
        long before = deck.getSteamDeckDiagnostics().generateReport().totalBootstraps();
        BootstrapResult result = deck.bootstrap();
        assertTrue(result.success());
        assertEquals("Bootstrap complete", result.message());
        assertEquals("ACTIVE", deck.getLifecycleManager().getState());
        SDDiagReport report = deck.getSteamDeckDiagnostics().generateReport();
        assertEquals(before + 1, report.totalBootstraps());
        // Total and successful counts must match, so every bootstrap run so far has succeeded.
        assertEquals(report.totalBootstraps(), report.successfulBootstraps());
        // Shutdown moves the lifecycle from ACTIVE to SHUTDOWN, after which isActive reports
        // false.
        deck.shutdown();
        assertEquals("SHUTDOWN", deck.getLifecycleManager().getState());
        assertFalse(deck.getLifecycleManager().isActive());
    }

    @Test
    void environmentNeedsNetwork() {
        PlatformBootstrap deck = deck();
        // The whole EnvValidation record is compared, so both lists must also be empty when the
        // device is online.
        assertEquals(new EnvValidation(true, List.of(), List.of()), deck.validateEnvironment());
        deck.getConnectivityManager().setOnline(false);
        // The finally block turns connectivity back on even if the assert fails, so later tests
        // see a network.
        try {
            assertEquals(new EnvValidation(false, List.of(), List.of("No network connectivity")), deck.validateEnvironment());
        } finally {
            deck.getConnectivityManager().setOnline(true);
        }
    }

    @Test
    void secretsAreStoredAndDeleted() {
        SecurityBridge secrets = deck().getSecurityBridge();
        assertTrue(secrets.storeSecret("sd-token", "abc"));
        assertTrue(secrets.storeSecret("sd-refresh", "def"));
        assertEquals("abc", secrets.getSecret("sd-token"));
        assertTrue(secrets.deleteSecret("sd-token"));
        assertFalse(secrets.hasSecret("sd-token"));
        // A second delete of the same key returns false, and the other key is kept.
        assertFalse(secrets.deleteSecret("sd-token"));
        assertTrue(secrets.hasSecret("sd-refresh"));
        // A null key or value is refused, and nothing is stored under the key.
        assertFalse(secrets.storeSecret(null, "x"));
        assertFalse(secrets.storeSecret("sd-null", null));
        assertFalse(secrets.hasSecret("sd-null"));
    }

    @Test
    void notificationsGetRisingIdsAndCanBeDismissed() {
        NotificationRouter router = deck().getNotificationRouter();
        // Clearing first removes notifications left by other tests, so the count of 2 is exact.
        router.clearAll();
        router.showNotification("sd-Hi", "b");
        // A null title is dropped without adding a notification.
        router.showNotification(null, "ignored");
        router.showNotification("sd-Bye", "c");
        List<SDNotification> shown = router.getNotifications();
        assertEquals(2, shown.size());
        SDNotification hi = shown.stream().filter(n -> n.title().equals("sd-Hi")).findFirst().orElseThrow();
        SDNotification bye = shown.stream().filter(n -> n.title().equals("sd-Bye")).findFirst().orElseThrow();
        // Ids rise by one per shown notification, and the dropped call used no id.
        assertEquals(hi.id() + 1, bye.id());
        router.dismiss(hi.id());
        assertEquals(List.of(bye), router.getNotifications());
        router.clearAll();
        assertTrue(router.getNotifications().isEmpty());
    }

    @Test
    void deviceInfoAndReports() {
        PlatformBootstrap deck = deck();
        // Resolution, storage type and model are fixed values, so they can be compared exactly.
        assertEquals(new ScreenRes(1280, 800, 60), deck.getDeviceCapabilityService().getResolution());
        assertEquals("SSD", deck.getDeviceCapabilityService().getStorageInfo().type());
        assertEquals("Steam Deck", deck.getDiagnosticsCollector().generateReport().deviceModel());
    }

    @Test
    void profileNeedsAStart() throws InterruptedException {
        PerformanceProfiler profiler = deck().getPerformanceProfiler();
        profiler.startProfile("sd-frame");
        // The 5 ms sleep gives the measured duration its lower bound of 5.
        Thread.sleep(5);
        ProfileData data = profiler.endProfile("sd-frame");
        assertEquals("sd-frame", data.category());
        assertTrue(data.durationMs() >= 5);
        // fps is derived as 1000 divided by the duration, so 8 ms would give 125.0; the assert
        // expects that exact value.
        assertEquals(1000.0 / data.durationMs(), data.fps());
        assertEquals(1024, data.memoryMB());
        assertTrue(profiler.getProfiles().contains(data));
        // Ending a profile consumes its start, so a second end returns null, as does ending a
        // category that never started.
        assertNull(profiler.endProfile("sd-frame"));
        assertNull(profiler.endProfile("sd-never"));
    }

    @Test
    void updatesThroughTheFacadeAreCounted() {
        PlatformBootstrap deck = deck();
        UpdateBridge updates = deck.getUpdateBridge();
        // With nothing downloaded the check reports no update, version "1.0.0", a zero and an
        // empty string.
        assertEquals(new UpdatePayload(false, "1.0.0", 0, ""), updates.checkForUpdates());
        assertFalse(updates.downloadUpdate(null));
        assertTrue(updates.downloadUpdate("1.0.1"));
        long before = deck.getSteamDeckDiagnostics().totalUpdates();
        boolean applied = false;
        // applyUpdate is retried up to 40 times until it returns true, so a single call need not
        // complete the update.
        for (int i = 0; i < 40 && !applied; i++) applied = deck.applyUpdate();
        assertTrue(applied);
        assertEquals(100.0, updates.getProgress());
        assertTrue(deck.getSteamDeckDiagnostics().totalUpdates() > before);
        // Cancelling resets the progress to 0.0.
        updates.cancelUpdate();
        assertEquals(0.0, updates.getProgress());
    }

    @Test
    void syncThroughTheFacadeIsCounted() {
        PlatformBootstrap deck = deck();
        SDDiagReport before = deck.getSteamDeckDiagnostics().generateReport();
        // Each sync through the facade adds one total and one successful sync, hence the +2 after
        // two calls.
        assertEquals(new SyncOutcome(true, 42, 0), deck.sync());
        deck.sync();
        SDDiagReport after = deck.getSteamDeckDiagnostics().generateReport();
        assertEquals(before.totalSyncs() + 2, after.totalSyncs());
        assertEquals(before.successfulSyncs() + 2, after.successfulSyncs());
        assertEquals("idle", deck.getCloudSyncAdapter().getStatus().status());
        assertTrue(deck.getCloudSyncAdapter().resolveConflict("sd-c1", "local"));
        // Resolving a conflict with a null id is refused.
        assertFalse(deck.getCloudSyncAdapter().resolveConflict(null, "local"));
    }

    @Test
    void backgroundTasksAreScheduledAndRun() {
        BackgroundTaskScheduler tasks = deck().getBackgroundTaskScheduler();
        // runPending returns how many tasks are scheduled and does not remove them, so the same
        // count can be read again.
        int before = tasks.runPending();
        tasks.schedule("sd-sync", 60000);
        tasks.schedule("sd-backup", 120000);
        // A task with a null name is not scheduled, so only two are added.
        tasks.schedule(null, 1000);
        assertTrue(tasks.isScheduled("sd-sync"));
        assertEquals(before + 2, tasks.runPending());
        tasks.cancel("sd-sync");
        assertFalse(tasks.isScheduled("sd-sync"));
        // After cancelling one task the pending count drops by exactly one.
        assertEquals(before + 1, tasks.runPending());
    }

    @Test
    void storagePathsHangOffTheBase() {
        StorageManager storage = deck().getStorageManager();
        // All four paths are fixed strings under the same home directory.
        assertEquals("/home/deck/.config", storage.getConfigPath());
        assertEquals("/home/deck/.local/share", storage.getDataPath());
        assertEquals("/home/deck/.cache", storage.getCachePath());
        assertEquals("/home/deck/logs", storage.getLogsPath());
    }
}
