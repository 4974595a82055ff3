/*
 * A facade that holds nine managers and combines per-user data from five of them (devices, sync,
 * projects, notifications, account) into one WebDashboardData snapshot. Each manager is read
 * separately and live on every call, so the snapshot is not atomic across managers. Actions are
 * passed to WebDiagnostics and echoed back as an ActionResult. The accessors hand out the same
 * instances given to the constructor, so callers share state with the facade.
 */
package com.mivetix.core.webdashboard;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;

public class DashboardManager {
    private static final Logger log = LoggerFactory.getLogger(DashboardManager.class);

    private final AccountManager accountManager;
    private final DeviceManager deviceManager;
    private final SyncManager syncManager;
    private final MarketplaceLibrary marketplaceLibrary;
    private final ProjectHub projectHub;
    private final NotificationCenter notificationCenter;
    private final SecurityManager securityManager;
    private final DiagnosticsViewer diagnosticsViewer;
    private final WebDiagnostics webDiagnostics;

    /**
     * References are stored as given with no null checks. A null manager only fails later, when
     * one of its methods is called.
     */
    public DashboardManager(AccountManager accountManager, DeviceManager deviceManager,
                            SyncManager syncManager, MarketplaceLibrary marketplaceLibrary,
                            ProjectHub projectHub, NotificationCenter notificationCenter,
                            SecurityManager securityManager, DiagnosticsViewer diagnosticsViewer,
                            WebDiagnostics webDiagnostics) {
        this.accountManager = accountManager;
        this.deviceManager = deviceManager;
        this.syncManager = syncManager;
        this.marketplaceLibrary = marketplaceLibrary;
        this.projectHub = projectHub;
        this.notificationCenter = notificationCenter;
        this.securityManager = securityManager;
        this.diagnosticsViewer = diagnosticsViewer;
        this.webDiagnostics = webDiagnostics;
    }

    /**
     * The reads run in order: devices, sync, projects, unread count, subscription. For an unknown
     * user this gives an empty device list, a default non-syncing status, 0 unread and the free
     * plan. ProjectHub ignores the user, so every project is listed. A null userId reaches
     * SyncManager.getSyncStatus, whose ConcurrentHashMap lookup throws NullPointerException.
     */
    public WebDashboardData getDashboardData(String userId) {
        List<DeviceInfo> devices = deviceManager.getDevices(userId);
        SyncStatus sync = syncManager.getSyncStatus(userId);
        List<ProjectSummary> projects = projectHub.getProjects(userId);
        int unread = notificationCenter.unreadCount(userId);
        SubscriptionInfo subscription = accountManager.getSubscription(userId);

        return new WebDashboardData(userId, devices, sync, projects, unread, subscription);
    }

    /**
     * A null type returns a failure with empty data before anything is recorded. Otherwise the
     * action is recorded first, then the result is built.
     */
    public ActionResult executeAction(String actionType, Map<String, String> params) {
        if (actionType == null) {
            return new ActionResult(false, "Invalid action type", Map.of());
        }
        webDiagnostics.recordAction(actionType);
        log.info("Action executed: {}", actionType);
        // The caller's params map itself goes into the result, so later changes to it show
        // through. A null map becomes an immutable empty map.
        return new ActionResult(true, "Action executed: " + actionType, params != null ? params : Map.of());
    }

    /**
     * Only writes a log line. No state is cached here, because getDashboardData reads live data on
     * each call.
     */
    public void refresh() {
        log.info("Dashboard refreshed");
    }

    /**
     * Each accessor returns the exact instance passed to the constructor.
     */
    public AccountManager accountManager() { return accountManager; }
    public DeviceManager deviceManager() { return deviceManager; }
    public SyncManager syncManager() { return syncManager; }
    public MarketplaceLibrary marketplaceLibrary() { return marketplaceLibrary; }
    public ProjectHub projectHub() { return projectHub; }
    public NotificationCenter notificationCenter() { return notificationCenter; }
    public SecurityManager securityManager() { return securityManager; }
    public DiagnosticsViewer diagnosticsViewer() { return diagnosticsViewer; }
    public WebDiagnostics webDiagnostics() { return webDiagnostics; }
}
