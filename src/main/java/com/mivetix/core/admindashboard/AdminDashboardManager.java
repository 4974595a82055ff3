/*
 * Builds admin dashboard views by querying four module objects on every call and packing the
 * results into records; nothing is cached, so each view reflects module state at the time of the
 * call. Its own state is a feature-flag map and an append-only audit list. setFeatureFlag and
 * broadcastNotification each append an audit record attributed to "system" and count the action in
 * the shared diagnostics. getAuditViewer and getFeatureFlags hand out copies of that state.
 */
package com.mivetix.core.admindashboard;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Aggregates data from all individual modules and provides a single
 * dashboard view with feature flags and audit logging.
 */
public class AdminDashboardManager {

    private static final Logger log = LoggerFactory.getLogger(AdminDashboardManager.class);

    private final UserManagementModule userManagement;
    private final MarketplaceOversightModule marketplaceOversight;
    private final BillingOverviewModule billingOverview;
    private final IncidentManagementModule incidentManagement;
    private final AdminDashboardDiagnostics diagnostics;

    /**
     * Flag name to enabled state; ConcurrentHashMap rejects a null flag name.
     */
    private final Map<String, Boolean> featureFlags = new ConcurrentHashMap<>();
    /**
     * A copy-on-write list lets getAuditViewer copy the log while flag changes and broadcasts
     * append to it concurrently.
     */
    private final List<AuditRecord> auditLog = new CopyOnWriteArrayList<>();

    public AdminDashboardManager(UserManagementModule userManagement,
                                  MarketplaceOversightModule marketplaceOversight,
                                  BillingOverviewModule billingOverview,
                                  IncidentManagementModule incidentManagement,
                                  AdminDashboardDiagnostics diagnostics) {
        this.userManagement = userManagement;
        this.marketplaceOversight = marketplaceOversight;
        this.billingOverview = billingOverview;
        this.incidentManagement = incidentManagement;
        this.diagnostics = diagnostics;
    }

    // ── Dashboard Overview ───────────────────────────────────────────

    public DashboardOverview getOverview() {
        // Each figure comes from a separate module call, so the numbers may come from slightly
        // different moments.
        int totalUsers = userManagement.getTotalCount();
        int activeIncidents = incidentManagement.getActiveIncidents().size();
        int pendingApprovals = marketplaceOversight.getPendingApprovals().size();
        int openTickets = 0;
        // Uses the rolling last-24-hours sum from getRevenueSummary, not a calendar day.
        double revenueToday = billingOverview.getRevenueSummary().today();
        double uptimePercent = 99.9;

        return new DashboardOverview(totalUsers, activeIncidents, pendingApprovals, openTickets, revenueToday, uptimePercent);
    }

    /**
     * Counts come from separate scans, so a concurrent suspension can make them disagree with the
     * user list; statuses other than ACTIVE and SUSPENDED count only toward the total.
     */
    public UserManagementView getUserManagement() {
        List<UserSummary> users = userManagement.getAllUsers();
        return new UserManagementView(
            users,
            userManagement.getTotalCount(),
            userManagement.getActiveCount(),
            userManagement.getSuspendedCount()
        );
    }

    /**
     * reportedAssets counts assets with at least one report, not individual reports.
     */
    public MarketplaceOversight getMarketplaceOversight() {
        List<AssetSummary> pending = marketplaceOversight.getPendingApprovals();
        return new MarketplaceOversight(
            pending,
            marketplaceOversight.getTotalAssets(),
            marketplaceOversight.getReportedAssets()
        );
    }

    /**
     * totalRevenue sums every transaction, whatever its status.
     */
    public BillingOverview getBillingOverview() {
        double totalRevenue = billingOverview.getTotalRevenue();
        int pendingRefunds = billingOverview.getPendingRefundCount();
        int activeSubscriptions = billingOverview.getSubscriptionStats().active();

        return new BillingOverview(totalRevenue, 0.0, pendingRefunds, activeSubscriptions);
    }

    public IncidentManagementModule.IncidentManagement getIncidentManagement() {
        List<IncidentManagementModule.Incident> active = incidentManagement.getActiveIncidents();
        // resolvedToday is a long narrowed to int by the cast.
        return new IncidentManagementModule.IncidentManagement(active, incidentManagement.getTotalIncidents(), (int) incidentManagement.getResolvedToday());
    }

    public List<AuditRecord> getAuditViewer() {
        // List.copyOf returns an unmodifiable snapshot; later entries do not appear in it.
        return List.copyOf(auditLog);
    }

    public Map<String, Boolean> getFeatureFlags() {
        // Map.copyOf returns an unmodifiable snapshot; flags set afterwards do not show in a
        // returned map.
        return Map.copyOf(featureFlags);
    }

    public void setFeatureFlag(String flag, boolean enabled) {
        featureFlags.put(flag, enabled);
        // Detail example: setFeatureFlag("beta", true) records "feature_flag:beta=true".
        auditLog.add(new AuditRecord(UUID.randomUUID().toString(), "system",
            "feature_flag:" + flag + "=" + enabled, System.currentTimeMillis()));
        diagnostics.recordAction("feature_flag_change");
        log.info("Feature flag {} set to {}", flag, enabled);
    }

    public void broadcastNotification(String message, String severity) {
        // Detail example: severity "WARN" with message "Down at noon" records
        // "notification:WARN:Down at noon".
        auditLog.add(new AuditRecord(UUID.randomUUID().toString(), "system",
            "notification:" + severity + ":" + message, System.currentTimeMillis()));
        diagnostics.recordAction("broadcast");
        log.info("Broadcast notification [{}]: {}", severity, message);
    }

    // ── Nested types ────────────────────────────────────────────────

    public record AuditRecord(String id, String user, String details, long timestamp) {}
}
