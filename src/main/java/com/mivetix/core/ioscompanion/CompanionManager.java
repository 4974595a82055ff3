package com.mivetix.core.ioscompanion;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Orchestrates the iOS Companion services.
 * Top-level orchestration and diagnostics.
 */
public class CompanionManager {

    private static final Logger log = LoggerFactory.getLogger(CompanionManager.class);

    private final AccountController accountController;
    private final ProjectSyncManager projectSyncManager;
    private final NotificationManager notificationManager;
    private final RemoteActionManager remoteActionManager;
    private final MarketplaceClient marketplaceClient;
    private final OfflineCache offlineCache;
    private final AnalyticsBridge analyticsBridge;
    private final iOSDiagnostics diagnostics;
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    private volatile SyncSummary lastSync = new SyncSummary(0, 0, 0L);

    public CompanionManager(AccountController accountController,
                            ProjectSyncManager projectSyncManager,
                            NotificationManager notificationManager,
                            RemoteActionManager remoteActionManager,
                            MarketplaceClient marketplaceClient,
                            OfflineCache offlineCache,
                            AnalyticsBridge analyticsBridge,
                            iOSDiagnostics diagnostics) {
        this.accountController = accountController;
        this.projectSyncManager = projectSyncManager;
        this.notificationManager = notificationManager;
        this.remoteActionManager = remoteActionManager;
        this.marketplaceClient = marketplaceClient;
        this.offlineCache = offlineCache;
        this.analyticsBridge = analyticsBridge;
        this.diagnostics = diagnostics;
    }

    /**
     * Initializes the companion service.
     * @return true if initialization successful
     */
    public boolean initialize() {
        initialized.set(true);
        log.info("iOS Companion initialized", new Object[0]);
        return true;
    }

    /**
     * Synchronizes all data.
     * @return Sync summary
     */
    public SyncSummary syncAll() {
        long start = System.currentTimeMillis();
        SyncResult result = projectSyncManager.syncProjects();
        diagnostics.recordSync(result.success());

        long duration = System.currentTimeMillis() - start;
        log.info("Sync all completed: {} projects synced", result.synced());

        lastSync = new SyncSummary(result.synced(), result.conflicts(), duration);
        return lastSync;
    }

    /**
     * Executes a remote action.
     * @param actionId Action identifier
     * @return true if action executed successfully
     */
    public boolean executeRemoteAction(String actionId) {
        if (actionId == null) return false;

        diagnostics.recordRemoteAction();
        return remoteActionManager.executeAction(actionId);
    }

    /**
     * Gets the dashboard data.
     * @return Dashboard data
     */
    public DashboardData getDashboard() {
        UserProfile profile = accountController.getProfile();
        List<CloudProject> projects = projectSyncManager.getProjects();
        int unread = notificationManager.unreadCount();

        return new DashboardData(profile, projects, unread, lastSync);
    }

    /**
     * Shuts down the companion service.
     */
    public void shutdown() {
        initialized.set(false);
        log.info("iOS Companion shut down", new Object[0]);
    }

    /**
     * Gets the account controller.
     * @return Account controller
     */
    public AccountController accountController() { return accountController; }

    /**
     * Gets the project sync manager.
     * @return Project sync manager
     */
    public ProjectSyncManager projectSyncManager() { return projectSyncManager; }

    /**
     * Gets the notification manager.
     * @return Notification manager
     */
    public NotificationManager notificationManager() { return notificationManager; }

    /**
     * Gets the remote action manager.
     * @return Remote action manager
     */
    public RemoteActionManager remoteActionManager() { return remoteActionManager; }

    /**
     * Gets the marketplace client.
     * @return Marketplace client
     */
    public MarketplaceClient marketplaceClient() { return marketplaceClient; }

    /**
     * Gets the offline cache.
     * @return Offline cache
     */
    public OfflineCache offlineCache() { return offlineCache; }

    /**
     * Gets the analytics bridge.
     * @return Analytics bridge
     */
    public AnalyticsBridge analyticsBridge() { return analyticsBridge; }

    /**
     * Gets the diagnostics collector.
     * @return iOS diagnostics
     */
    public iOSDiagnostics diagnostics() { return diagnostics; }
}
