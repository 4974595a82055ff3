/*
 * Holds one instance of each platform component, handed in by the caller, and drives startup and
 * shutdown across them. bootstrap moves the lifecycle to foreground, runs service registration and
 * the ready signal, reports the outcome to iOSDiagnostics and returns timing and a message;
 * shutdown moves the lifecycle to terminated and stops connectivity monitoring. The getters return
 * the same shared instances, so state changed through one holder is seen by every other.
 */
package com.mivetix.core.ios;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;

/**
 * Platform bootstrap — central facade for iOS platform initialization.
 * Composes all adapter components and provides bootstrap lifecycle management.
 */
public class PlatformBootstrap {
    private static final Logger log = LoggerFactory.getLogger(PlatformBootstrap.class);

    // Composed adapter components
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
    private final iOSDiagnostics iOSDiagnostics;

    /**
     * References are stored as given with no null checks; a null component fails only when a
     * method that uses it runs.
     */
    public PlatformBootstrap(LifecycleManager lifecycleManager,
                              SecurityBridge securityBridge,
                              StorageManager storageManager,
                              ConnectivityManager connectivityManager,
                              NotificationRouter notificationRouter,
                              DeviceCapabilityService deviceCapabilityService,
                              BackgroundTaskScheduler backgroundTaskScheduler,
                              DiagnosticsCollector diagnosticsCollector,
                              PerformanceProfiler performanceProfiler,
                              UpdateBridge updateBridge,
                              CloudSyncAdapter cloudSyncAdapter,
                              iOSDiagnostics iOSDiagnostics) {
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
        this.iOSDiagnostics = iOSDiagnostics;
    }

    /**
     * Run full bootstrap sequence and return result.
     */
    public BootstrapResult bootstrap() {
        // The same start time feeds both exits; on failure the duration is measured after
        // recordError, so it includes that call.
        long start = System.currentTimeMillis();
        log.info("Starting iOS platform bootstrap", new Object[0]);

        // Any exception from the steps, including one from a null component, is caught and turned
        // into a failed result instead of propagating.
        try {
            // Step 1: Initialize lifecycle
            lifecycleManager.willEnterForeground();

            // Step 2: Register services
            boolean registered = registerServices();

            // Step 3: Signal ready
            boolean ready = signalReady();

            long duration = System.currentTimeMillis() - start;
            // Both steps must report true; as written here registerServices and signalReady return
            // true, so a failed result comes from the exception path unless a subclass overrides
            // them.
            boolean success = registered && ready;

            // Runs only when no step threw; the exception path records an error instead of a
            // bootstrap.
            iOSDiagnostics.recordBootstrap(success);

            BootstrapResult result = new BootstrapResult(success, duration,
                    success ? "Bootstrap complete" : "Bootstrap failed");

            log.info("iOS platform bootstrap: {}", result.message());
            return result;
        } catch (Exception e) {
            iOSDiagnostics.recordError("bootstrap", e.getMessage());
            long duration = System.currentTimeMillis() - start;
            // An exception without a message yields the text "Bootstrap failed: null" through
            // string concatenation.
            return new BootstrapResult(false, duration, "Bootstrap failed: " + e.getMessage());
        }
    }

    /**
     * Validate the iOS runtime environment.
     */
    public EnvValidation validateEnvironment() {
        List<String> warnings = List.of();
        List<String> errors = List.of();

        // Connectivity is the only check; warnings stay empty, and when offline the single error
        // is the no-connectivity message.
        boolean valid = connectivityManager.isOnline();
        if (!valid) {
            errors = List.of("No network connectivity");
        }

        return new EnvValidation(valid, warnings, errors);
    }

    /**
     * Register platform services.
     */
    public boolean registerServices() {
        log.debug("Registering iOS services", new Object[0]);
        return true;
    }

    /**
     * Signal that the platform is ready to use.
     */
    public boolean signalReady() {
        log.debug("Signaling iOS platform ready", new Object[0]);
        return true;
    }

    /**
     * Shutdown the platform cleanly.
     */
    public void shutdown() {
        log.info("Shutting down iOS platform", new Object[0]);

        // Background first, then terminate, so the final state is TERMINATED with isActive false;
        // other components such as pending notifications or scheduled tasks are left as they are.
        lifecycleManager.didEnterBackground();
        lifecycleManager.willTerminate();
        // Only clears the monitoring flag; registered observers stay attached.
        connectivityManager.stopMonitoring();
    }

    // ── Accessors ──

    public LifecycleManager getLifecycleManager() {
        return lifecycleManager;
    }

    public SecurityBridge getSecurityBridge() {
        return securityBridge;
    }

    public StorageManager getStorageManager() {
        return storageManager;
    }

    public ConnectivityManager getConnectivityManager() {
        return connectivityManager;
    }

    public NotificationRouter getNotificationRouter() {
        return notificationRouter;
    }

    public DeviceCapabilityService getDeviceCapabilityService() {
        return deviceCapabilityService;
    }

    public BackgroundTaskScheduler getBackgroundTaskScheduler() {
        return backgroundTaskScheduler;
    }

    public DiagnosticsCollector getDiagnosticsCollector() {
        return diagnosticsCollector;
    }

    public PerformanceProfiler getPerformanceProfiler() {
        return performanceProfiler;
    }

    public UpdateBridge getUpdateBridge() {
        return updateBridge;
    }

    public CloudSyncAdapter getCloudSyncAdapter() {
        return cloudSyncAdapter;
    }

    public iOSDiagnostics getiOSDiagnostics() {
        return iOSDiagnostics;
    }
}
