/*
 * Holds one instance of each launcher subsystem, passed in through the constructor and exposed
 * through accessors. The constructor links the download engine to the shared diagnostics, so
 * launches and downloads are counted in one place. launchProfile asks the session manager for a
 * new session and records each attempt's outcome in diagnostics. checkCapabilities takes free
 * storage from the storage manager. initialize and shutdown only flip a flag that no other method
 * here reads, so launches work whether or not initialize has run.
 */
package com.mivetix.core.androidlauncher;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Central controller for the Android launcher subsystems.
 * Coordinates account, download, storage, notification,
 * session, and diagnostics management.
 */
public class LauncherController {

    private static final Logger log = LoggerFactory.getLogger(LauncherController.class);

    private final AccountBootstrap accountBootstrap;
    private final DownloadEngine downloadEngine;
    private final PackageVerifier packageVerifier;
    private final StorageManager storageManager;
    private final NotificationBridge notificationBridge;
    private final UpdateManager updateManager;
    private final SessionManager sessionManager;
    private final TelemetryBridge telemetryBridge;
    private final DiagnosticsManager diagnosticsManager;
    /**
     * Written only by initialize and shutdown; no getter exposes it.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    public LauncherController(
            AccountBootstrap accountBootstrap,
            DownloadEngine downloadEngine,
            PackageVerifier packageVerifier,
            StorageManager storageManager,
            NotificationBridge notificationBridge,
            UpdateManager updateManager,
            SessionManager sessionManager,
            TelemetryBridge telemetryBridge,
            DiagnosticsManager diagnosticsManager
    ) {
        this.accountBootstrap = accountBootstrap;
        this.downloadEngine = downloadEngine;
        this.packageVerifier = packageVerifier;
        this.storageManager = storageManager;
        this.notificationBridge = notificationBridge;
        this.updateManager = updateManager;
        this.sessionManager = sessionManager;
        this.telemetryBridge = telemetryBridge;
        this.diagnosticsManager = diagnosticsManager;
        // Without this call the engine holds no diagnostics and skips counting downloads; a null
        // downloadEngine throws here.
        downloadEngine.setDiagnostics(diagnosticsManager);
    }

    /** Marks the launcher as initialized. */
    public InitResult initialize() {
        initialized.set(true);
        log.info("Android Launcher initialized");
        return new InitResult(true, "Launcher initialized successfully");
    }

    /** Launches a profile by starting a new session. */
    public LaunchStatus launchProfile(String profileId) {
        // A null id counts as a failed launch before any session is created.
        if (profileId == null) {
            diagnosticsManager.recordLaunch(false);
            return new LaunchStatus(false, null, "Invalid profile ID");
        }
        GameSession session = sessionManager.startSession(profileId);
        // A null session is also counted as a failure, so every call records exactly one launch
        // outcome.
        if (session == null) {
            diagnosticsManager.recordLaunch(false);
            return new LaunchStatus(false, null, "Failed to start session");
        }
        diagnosticsManager.recordLaunch(true);
        log.info("Profile launched: {}", profileId);
        // The returned session id is the key that SessionManager.endSession and getSessionDuration
        // expect.
        return new LaunchStatus(true, session.id(), "Profile launched: " + profileId);
    }

    /** Reports device capabilities; only free storage is measured, the rest are fixed values. */
    public DeviceCapabilities checkCapabilities() {
        boolean hasNetwork = true;
        // Integer division drops the remainder. With the default 256 GiB total and nothing used,
        // 274,877,906,944 bytes becomes 262,144 MB.
        long freeStorageMB = storageManager.getFreeSpace() / (1024 * 1024);
        int androidApiLevel = 34;
        String cpuArch = "arm64-v8a";
        return new DeviceCapabilities(hasNetwork, freeStorageMB, androidApiLevel, cpuArch);
    }

    /** Marks the launcher as shut down. */
    public void shutdown() {
        initialized.set(false);
        log.info("Android Launcher shut down");
    }

    public AccountBootstrap accountBootstrap() { return accountBootstrap; }
    public DownloadEngine downloadEngine() { return downloadEngine; }
    public PackageVerifier packageVerifier() { return packageVerifier; }
    public StorageManager storageManager() { return storageManager; }
    public NotificationBridge notificationBridge() { return notificationBridge; }
    public UpdateManager updateManager() { return updateManager; }
    public SessionManager sessionManager() { return sessionManager; }
    public TelemetryBridge telemetryBridge() { return telemetryBridge; }
    public DiagnosticsManager diagnosticsManager() { return diagnosticsManager; }
}
