/*
 * Holds the Android-side helpers passed to its constructor and drives them as one unit. The
 * constructor wires the shared diagnostics into the permission and connectivity helpers.
 * initialize then walks the lifecycle to resumed and starts connectivity monitoring, and shutdown
 * undoes these steps in reverse order. The query methods either read live helper state or return
 * fixed values, and the getters expose each helper to callers.
 */
package com.mivetix.core.android;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

public class AndroidPlatformService {

    private static final Logger log = LoggerFactory.getLogger(AndroidPlatformService.class);

    private final LifecycleCoordinator lifecycleCoordinator;
    private final KeystoreBridge keystoreBridge;
    private final PermissionManager permissionManager;
    private final StorageResolver storageResolver;
    private final ConnectivityMonitor connectivityMonitor;
    private final NotificationBridge notificationBridge;
    private final PowerManagerBridge powerManagerBridge;
    private final AndroidDiagnostics androidDiagnostics;

    public AndroidPlatformService(
            LifecycleCoordinator lifecycleCoordinator,
            KeystoreBridge keystoreBridge,
            PermissionManager permissionManager,
            StorageResolver storageResolver,
            ConnectivityMonitor connectivityMonitor,
            NotificationBridge notificationBridge,
            PowerManagerBridge powerManagerBridge,
            AndroidDiagnostics androidDiagnostics) {
        this.lifecycleCoordinator = lifecycleCoordinator;
        this.keystoreBridge = keystoreBridge;
        this.permissionManager = permissionManager;
        this.storageResolver = storageResolver;
        this.connectivityMonitor = connectivityMonitor;
        this.notificationBridge = notificationBridge;
        this.powerManagerBridge = powerManagerBridge;
        this.androidDiagnostics = androidDiagnostics;
        // Without these two calls, permission checks and network changes would not reach the
        // shared diagnostics, because both helpers skip recording while their reference is null.
        permissionManager.setDiagnostics(androidDiagnostics);
        connectivityMonitor.setDiagnostics(androidDiagnostics);
    }

    /**
     * The steps run in order, so an exception stops the rest: if onStart throws, monitoring is not
     * started, no startup is recorded, and the lifecycle is left at CREATED.
     */
    public boolean initialize() {
        log.info("Initializing Android platform service", new Object[0]);
        try {
            lifecycleCoordinator.onCreate();
            lifecycleCoordinator.onStart();
            lifecycleCoordinator.onResume();
            connectivityMonitor.startMonitoring();
            androidDiagnostics.recordStartup();
            log.info("Android platform service initialized successfully", new Object[0]);
            return true;
        } catch (Exception e) {
            // The exception message may be null, in which case the stored entry reads "initialize:
            // null".
            androidDiagnostics.recordError("initialize", e.getMessage());
            log.error(e, "Failed to initialize Android platform service", new Object[0]);
            return false;
        }
    }

    /**
     * Returns the same constant capabilities on every call, without querying any helper.
     */
    public DeviceCaps checkCapabilities() {
        return new DeviceCaps(true, false, true, 33, "arm64-v8a");
    }

    public AndroidStorage getStorageInfo() {
        // The total is derived as free plus 10737418240. A free value of 2000 gives a total of
        // 10737420240, so the total always exceeds the free value by that amount. The cache size
        // is a fixed constant.
        return new AndroidStorage(storageResolver.getFreeSpace() + 10737418240L, storageResolver.getFreeSpace(), 524288000L);
    }

    public boolean isOnline() { return connectivityMonitor.isOnline(); }

    public BatteryInfo getBatteryStatus() {
        return new BatteryInfo(powerManagerBridge.getBatteryLevel(), powerManagerBridge.isCharging(), powerManagerBridge.getPowerSaveMode());
    }

    /**
     * Monitoring stops before the lifecycle moves through paused, stopped and destroyed, mirroring
     * initialize in reverse. No diagnostics are recorded here.
     */
    public void shutdown() {
        log.info("Shutting down Android platform service", new Object[0]);
        connectivityMonitor.stopMonitoring();
        lifecycleCoordinator.onPause();
        lifecycleCoordinator.onStop();
        lifecycleCoordinator.onDestroy();
    }

    public LifecycleCoordinator getLifecycleCoordinator() { return lifecycleCoordinator; }
    public KeystoreBridge getKeystoreBridge() { return keystoreBridge; }
    public PermissionManager getPermissionManager() { return permissionManager; }
    public StorageResolver getStorageResolver() { return storageResolver; }
    public ConnectivityMonitor getConnectivityMonitor() { return connectivityMonitor; }
    public NotificationBridge getNotificationBridge() { return notificationBridge; }
    public PowerManagerBridge getPowerManagerBridge() { return powerManagerBridge; }
    public AndroidDiagnostics getAndroidDiagnostics() { return androidDiagnostics; }
}
