/*
 * Wires the platform services together and drives startup, sync, update and shutdown. bootstrap
 * resumes the lifecycle, runs registration and the ready signal, and records the combined result
 * in SteamDeckDiagnostics. sync and applyUpdate delegate to their adapters and record each outcome
 * the same way. All services come in through the constructor and are returned unchanged by the
 * getters, so callers share the same instances.
 */
package com.mivetix.core.steamdeck;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;

public class PlatformBootstrap {
    private static final Logger log = LoggerFactory.getLogger(PlatformBootstrap.class);

    private final LifecycleManager lifecycleManager;
    private final SecurityBridge securityBridge;
    private final StorageManager storageManager;
    private final ConnectivityManager connectivityManager;
    private final NotificationRouter notificationRouter;
    private final DeviceCapabilityService deviceCapabilityService;
    private final BackgroundTaskScheduler backgroundTaskScheduler;
    private final DiagnosticsCollector diagnosticsCollector;
    private final PerformanceProfiler performanceProfiler;
    private final UpdateBridge updateBridge;
    private final CloudSyncAdapter cloudSyncAdapter;
    private final SteamDeckDiagnostics steamDeckDiagnostics;

    /**
     * Stores each argument as given, with no null checks; a null collaborator only fails when a
     * method that uses it runs.
     */
    public PlatformBootstrap(LifecycleManager lifecycleManager, SecurityBridge securityBridge,
                             StorageManager storageManager, ConnectivityManager connectivityManager,
                             NotificationRouter notificationRouter, DeviceCapabilityService deviceCapabilityService,
                             BackgroundTaskScheduler backgroundTaskScheduler, DiagnosticsCollector diagnosticsCollector,
                             PerformanceProfiler performanceProfiler, UpdateBridge updateBridge,
                             CloudSyncAdapter cloudSyncAdapter, SteamDeckDiagnostics steamDeckDiagnostics) {
        this.lifecycleManager = lifecycleManager;
        this.securityBridge = securityBridge;
        this.storageManager = storageManager;
        this.connectivityManager = connectivityManager;
        this.notificationRouter = notificationRouter;
        this.deviceCapabilityService = deviceCapabilityService;
        this.backgroundTaskScheduler = backgroundTaskScheduler;
        this.diagnosticsCollector = diagnosticsCollector;
        this.performanceProfiler = performanceProfiler;
        this.updateBridge = updateBridge;
        this.cloudSyncAdapter = cloudSyncAdapter;
        this.steamDeckDiagnostics = steamDeckDiagnostics;
    }

    public BootstrapResult bootstrap() {
        long start = System.currentTimeMillis();
        log.info("Starting SteamDeck platform bootstrap");

        try {
            // The lifecycle is set to ACTIVE before registration and stays ACTIVE even if a later
            // step returns false or throws.
            lifecycleManager.onResume();

            boolean registered = registerServices();
            // Both steps run in order: signalReady is called even when registerServices returned
            // false, because the two results are only combined afterwards.
            boolean ready = signalReady();

            long duration = System.currentTimeMillis() - start;
            boolean success = registered && ready;
            // Every run that returns normally is counted, successful or not, so totalBootstraps
            // minus successfulBootstraps gives the failed runs that did not throw.
            steamDeckDiagnostics.recordBootstrap(success);

            BootstrapResult result = new BootstrapResult(success, duration, success ? "Bootstrap complete" : "Bootstrap failed");
            log.info("SteamDeck platform bootstrap: {}", result.message());
            return result;
        } catch (Exception e) {
            steamDeckDiagnostics.recordError("bootstrap", e.getMessage());
            long duration = System.currentTimeMillis() - start;
            return new BootstrapResult(false, duration, "Bootstrap failed: " + e.getMessage());
        }
    }

    /**
     * Validity depends only on connectivity. warnings is always empty, and errors holds exactly
     * one entry when the device is offline.
     */
    public EnvValidation validateEnvironment() {
        // List.of gives immutable lists, so callers cannot add to the returned warnings or errors.
        List<String> warnings = List.of();
        List<String> errors = List.of();
        boolean valid = connectivityManager.isOnline();
        if (!valid) {
            errors = List.of("No network connectivity");
        }
        return new EnvValidation(valid, warnings, errors);
    }

    public boolean registerServices() {
        log.debug("Registering SteamDeck services");
        return true;
    }

    public boolean signalReady() {
        log.debug("Signaling SteamDeck platform ready");
        return true;
    }

    /**
     * Only the success flag is recorded; the synced and conflict counts are returned but not kept
     * in diagnostics.
     */
    public SyncOutcome sync() {
        SyncOutcome outcome = cloudSyncAdapter.sync();
        steamDeckDiagnostics.recordSync(outcome.success());
        return outcome;
    }

    public boolean applyUpdate() {
        boolean success = updateBridge.applyUpdate();
        steamDeckDiagnostics.recordUpdate(success);
        return success;
    }

    /**
     * The lifecycle passes through SUSPENDED before reaching SHUTDOWN, and ends in SHUTDOWN with
     * isActive false.
     */
    public void shutdown() {
        log.info("Shutting down SteamDeck platform");
        lifecycleManager.onSuspend();
        lifecycleManager.onShutdown();
    }

    public LifecycleManager getLifecycleManager() { return lifecycleManager; }
    public SecurityBridge getSecurityBridge() { return securityBridge; }
    public StorageManager getStorageManager() { return storageManager; }
    public ConnectivityManager getConnectivityManager() { return connectivityManager; }
    public NotificationRouter getNotificationRouter() { return notificationRouter; }
    public DeviceCapabilityService getDeviceCapabilityService() { return deviceCapabilityService; }
    public BackgroundTaskScheduler getBackgroundTaskScheduler() { return backgroundTaskScheduler; }
    public DiagnosticsCollector getDiagnosticsCollector() { return diagnosticsCollector; }
    public PerformanceProfiler getPerformanceProfiler() { return performanceProfiler; }
    public UpdateBridge getUpdateBridge() { return updateBridge; }
    public CloudSyncAdapter getCloudSyncAdapter() { return cloudSyncAdapter; }
    public SteamDeckDiagnostics getSteamDeckDiagnostics() { return steamDeckDiagnostics; }
}
