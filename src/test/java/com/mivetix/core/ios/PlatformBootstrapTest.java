/*
 * Tests the platform bootstrap, which wires the mobile-platform services: lifecycle, connectivity,
 * secure storage, notifications, background tasks, profiling, updates and cloud sync. Outcomes go
 * into a diagnostics object that a collector also reads. The main instance comes from the
 * container started in boot. A second instance, built mostly from nulls, shows how a failed
 * bootstrap is reported. Tests that shut down or go offline restore that state before returning,
 * so later tests see a booted, online platform.
 */
package com.mivetix.core.ios;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class PlatformBootstrapTest {

    private static PlatformBootstrap platform;

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
        platform = Hero.services().resolve(PlatformBootstrap.class);
    }

    @Test
    void bootstrapShutdownAndCollectorReportTheSameCounts() {
        // Read first because the shared platform may already have bootstrapped during container
        // start or earlier tests.
        long ok = platform.getiOSDiagnostics().successfulBootstraps();
        BootstrapResult result = platform.bootstrap();
        assertTrue(result.success());
        assertEquals("Bootstrap complete", result.message());
        assertEquals("FOREGROUND", platform.getLifecycleManager().getState());
        assertTrue(platform.getLifecycleManager().isActive());
        assertEquals(ok + 1, platform.getiOSDiagnostics().successfulBootstraps());
        // The collector wraps the same diagnostics object, so both must produce equal reports.
        assertEquals(platform.getiOSDiagnostics().generateReport(), platform.getDiagnosticsCollector().generateDiagnosticReport());

        platform.shutdown();
        assertEquals("TERMINATED", platform.getLifecycleManager().getState());
        assertFalse(platform.getLifecycleManager().isActive());
        // Bootstrapping again after shutdown returns the shared instance to FOREGROUND for the
        // other tests.
        platform.bootstrap();
    }

    @Test
    void bootstrapFailureIsReportedAndRecorded() {
        iOSDiagnostics diag = new iOSDiagnostics();
        // Every service except the collector and diagnostics is null, so bootstrap fails partway.
        // The failure is expected to come back as a result, not as a thrown exception.
        PlatformBootstrap broken = new PlatformBootstrap(null, null, null, null, null, null, null,
                new DiagnosticsCollector(diag), null, null, null, diag);
        BootstrapResult result = broken.bootstrap();
        assertFalse(result.success());
        assertTrue(result.message().startsWith("Bootstrap failed: "));
        IOSDiagReport report = broken.getDiagnosticsCollector().generateDiagnosticReport();
        // The collector and the platform share diag, so the failure shows as one error and zero
        // successful bootstraps.
        assertEquals(0, report.successfulBootstraps());
        assertEquals(1, report.errorCount());
    }

    @Test
    void environmentFollowsConnectivityAndObserversHearIt() {
        ConnectivityManager net = platform.getConnectivityManager();
        List<Boolean> heard = new ArrayList<>();
        net.addObserver(heard::add);
        // A null observer is added to check that notifying still reaches the real observer without
        // failing.
        net.addObserver(null);
        assertEquals(new EnvValidation(true, List.of(), List.of()), platform.validateEnvironment());
        net.setOnline(false);
        try {
            // Going offline makes validation invalid, with the connectivity message carried in the
            // third list.
            assertEquals(new EnvValidation(false, List.of(), List.of("No network connectivity")), platform.validateEnvironment());
        } finally {
            // Restored in finally so that a failed assertion cannot leave the shared manager
            // offline for later tests.
            net.setOnline(true);
        }
        // Each setOnline call notifies once with the new state: false, then true.
        assertEquals(List.of(false, true), heard);
    }

    @Test
    void secureStorageKeepsCopies() {
        SecurityBridge sec = platform.getSecurityBridge();
        byte[] secret = {1, 2, 3};
        assertTrue(sec.storeSecureValue("ios-tok", secret));
        // Changing the caller's array after storing, and changing the returned array, must both
        // leave the stored value as 1, 2, 3.
        secret[0] = 9;
        byte[] read = sec.getSecureValue("ios-tok");
        assertArrayEquals(new byte[]{1, 2, 3}, read);
        read[1] = 9;
        assertArrayEquals(new byte[]{1, 2, 3}, sec.getSecureValue("ios-tok"));
        // A null key or a null value is refused.
        assertFalse(sec.storeSecureValue(null, secret));
        assertFalse(sec.storeSecureValue("ios-x", null));
        assertTrue(sec.deleteSecureValue("ios-tok"));
        assertNull(sec.getSecureValue("ios-tok"));
    }

    @Test
    void pathsNotificationsTasksAndCapabilities() {
        assertEquals("/var/mobile/app/Documents", platform.getStorageManager().getDocumentsPath());
        assertEquals("/var/mobile/app/Library/Caches", platform.getStorageManager().getCachePath());

        NotificationRouter push = platform.getNotificationRouter();
        push.handleNotificationPayload(Map.of("id", "ios-n1", "title", "Hi"));
        // A payload without a title is given the title "Notification". A null payload is ignored.
        push.handleNotificationPayload(Map.of("id", "ios-n2"));
        push.handleNotificationPayload(null);
        assertTrue(push.getPendingNotifications().stream().anyMatch(n -> n.id().equals("ios-n1") && n.title().equals("Hi")));
        push.markDelivered("ios-n1");
        assertFalse(push.getPendingNotifications().stream().anyMatch(n -> n.id().equals("ios-n1")));
        assertTrue(push.getPendingNotifications().stream().anyMatch(n -> n.id().equals("ios-n2") && n.title().equals("Notification")));

        BackgroundTaskScheduler tasks = platform.getBackgroundTaskScheduler();
        tasks.scheduleTask("ios-sync", 1000L);
        // A null task name is ignored without throwing.
        tasks.scheduleTask(null, 1000L);
        assertTrue(tasks.isTaskScheduled("ios-sync"));
        tasks.cancelTask("ios-sync");
        assertFalse(tasks.isTaskScheduled("ios-sync"));

        assertEquals(Map.of("faceId", true, "touchId", false, "arKit", true, "metal", true),
                platform.getDeviceCapabilityService().getCapabilities());
    }

    @Test
    void profilingUpdateAndCloudSync() {
        PerformanceProfiler profiler = platform.getPerformanceProfiler();
        profiler.startProfiling("ios-boot");
        ProfileResult r = profiler.stopProfiling("ios-boot");
        assertEquals("ios-boot", r.scope());
        assertTrue(r.durationMs() >= 0);
        // A second stop of the same scope returns null because the first stop ended it.
        assertNull(profiler.stopProfiling("ios-boot"));

        assertEquals(new IOSUpdateInfo(false, "1.0.0", 0L, ""), platform.getUpdateBridge().checkForUpdate());

        CloudSyncAdapter cloud = platform.getCloudSyncAdapter();
        assertEquals(new SyncOutcome(true, 42, 0, "Sync completed successfully"), cloud.syncAll());
        assertEquals("idle", cloud.getSyncStatus().status());
        // A null data type is refused.
        assertFalse(cloud.syncDataType(null));
    }
}
