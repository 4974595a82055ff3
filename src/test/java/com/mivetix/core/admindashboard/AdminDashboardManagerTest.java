/*
 * Tests the admin dashboard and the modules it summarises (users, incidents, marketplace,
 * billing), all resolved from one booted container. Because every test adds entries to the same
 * shared modules, figures are checked as differences between a reading taken before and one taken
 * after, and the ids carry an adm- prefix to keep the tests' data apart.
 */
package com.mivetix.core.admindashboard;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AdminDashboardManagerTest {

    /**
     * One day in milliseconds, used to date transactions into the day, week and month windows.
     */
    private static final long DAY = 86400000L;

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    /**
     * Fetches any module by class from the shared container.
     */
    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    @Test
    void overviewCountsWhatTheModulesHold() {
        AdminDashboardManager dash = get(AdminDashboardManager.class);
        // Taken before the additions so each overview figure can be checked as a delta.
        DashboardOverview before = dash.getOverview();
        long now = System.currentTimeMillis();
        get(UserManagementModule.class).addUser(new UserSummary("adm-o-u1", "olga", "o@x", "user", "ACTIVE", now));
        get(IncidentManagementModule.class).reportIncident("adm overview", "x", "low");
        get(MarketplaceOversightModule.class).addAsset(new AssetSummary("adm-o-a1", "Sword", "c1", "PENDING", now));
        get(BillingOverviewModule.class).addTransaction(new TransactionSummary("adm-o-t1", "adm-o-u1", 9.99, "PAID", now));
        // Adding one entry to each module moves each matching figure by one. The 9.99 paid
        // transaction dated now falls within today's revenue.
        DashboardOverview after = dash.getOverview();
        assertEquals(1, after.totalUsers() - before.totalUsers());
        assertEquals(1, after.activeIncidents() - before.activeIncidents());
        assertEquals(1, after.pendingApprovals() - before.pendingApprovals());
        assertEquals(9.99, after.revenueToday() - before.revenueToday(), 1e-9);
        // These two are checked as absolute values: open tickets stay 0 and uptime reads 99.9.
        assertEquals(0, after.openTickets());
        assertEquals(99.9, after.uptimePercent());
    }

    @Test
    void usersAreSearchedSuspendedAndUnsuspended() {
        UserManagementModule users = get(UserManagementModule.class);
        users.addUser(new UserSummary("adm-u1", "quasimodo", "q@x", "user", "ACTIVE", 1));
        users.addUser(new UserSummary("adm-u2", "bob", "quasi@mail", "user", "ACTIVE", 2));
        users.addActivity(new ActivityEntry("e1", "adm-u1", "login", "", 3));
        // Search ignores case and looks at both usernames and emails: QUASI matches one user by
        // username and the other by email.
        assertEquals(2, users.searchUsers("QUASI").size());
        // The dashboard's suspended count is read before and after, to show that a suspension
        // reaches the summary.
        int suspended = get(AdminDashboardManager.class).getUserManagement().suspendedCount();
        assertTrue(users.suspendUser("adm-u1", "spam"));
        assertEquals("SUSPENDED", users.getUserDetails("adm-u1").status());
        assertEquals(suspended + 1, get(AdminDashboardManager.class).getUserManagement().suspendedCount());
        assertTrue(users.unsuspendUser("adm-u1"));
        assertEquals("ACTIVE", users.getUserDetails("adm-u1").status());
        // Unknown users can be neither suspended nor unsuspended; both calls return false.
        assertFalse(users.suspendUser("adm-none", "spam"));
        assertFalse(users.unsuspendUser("adm-none"));
        // Activity is returned per user, so this user's first entry is the logged login.
        assertEquals("login", users.getUserActivity("adm-u1").get(0).action());
    }

    @Test
    void assetsAreApprovedRejectedAndReported() {
        MarketplaceOversightModule market = get(MarketplaceOversightModule.class);
        MarketplaceOversight before = get(AdminDashboardManager.class).getMarketplaceOversight();
        // Both assets start PENDING, so both count toward the new total.
        market.addAsset(new AssetSummary("adm-a1", "Hat", "c1", "PENDING", 1));
        market.addAsset(new AssetSummary("adm-a2", "Cape", "c1", "PENDING", 2));
        // Only the second asset gets a report, so reported assets rise by one.
        market.addAssetReport("adm-a2", new ReportSummary("r1", "copyright", "OPEN", 3));
        assertTrue(market.approveAsset("adm-a1"));
        // Rejecting takes a reason, and approving an unknown asset returns false.
        assertTrue(market.rejectAsset("adm-a2", "copy"));
        assertFalse(market.approveAsset("adm-none"));
        MarketplaceOversight after = get(AdminDashboardManager.class).getMarketplaceOversight();
        assertEquals(2, after.totalAssets() - before.totalAssets());
        assertEquals(1, after.reportedAssets() - before.reportedAssets());
        // After approval and rejection, neither asset remains in the pending list.
        assertFalse(after.pendingApprovals().stream().anyMatch(a -> a.assetId().startsWith("adm-a")));
        assertEquals(1, market.getAssetReports("adm-a2").size());
    }

    @Test
    void revenueIsSummedByDayWeekAndMonthAndRefundsApproved() {
        BillingOverviewModule billing = get(BillingOverviewModule.class);
        RevenueSummary before = billing.getRevenueSummary();
        long now = System.currentTimeMillis();
        // The amounts are powers of ten so each sum shows which transactions it included: today
        // holds only 1, the week adds the 3-day-old 10 for 11, the month adds the 20-day-old 100
        // for 111, and the 40-day-old 1000 reaches only the total of 1111.
        billing.addTransaction(new TransactionSummary("adm-b1", "u", 1.0, "PAID", now));
        billing.addTransaction(new TransactionSummary("adm-b2", "u", 10.0, "PAID", now - 3 * DAY));
        billing.addTransaction(new TransactionSummary("adm-b3", "u", 100.0, "PAID", now - 20 * DAY));
        billing.addTransaction(new TransactionSummary("adm-b4", "u", 1000.0, "PAID", now - 40 * DAY));
        RevenueSummary after = billing.getRevenueSummary();
        assertEquals(1.0, after.today() - before.today(), 1e-9);
        assertEquals(11.0, after.thisWeek() - before.thisWeek(), 1e-9);
        assertEquals(111.0, after.thisMonth() - before.thisMonth(), 1e-9);
        assertEquals(1111.0, after.total() - before.total(), 1e-9);

        int pending = get(AdminDashboardManager.class).getBillingOverview().pendingRefunds();
        // A PENDING refund raises the dashboard's pending count by one, and approving it brings
        // the count back.
        billing.addRefund(new RefundSummary("adm-r1", "adm-b1", 1.0, "dup", "PENDING"));
        assertEquals(pending + 1, get(AdminDashboardManager.class).getBillingOverview().pendingRefunds());
        assertTrue(billing.approveRefund("adm-r1"));
        // Approving an unknown refund returns false.
        assertFalse(billing.approveRefund("adm-none"));
        assertEquals(pending, billing.getPendingRefundCount());
    }

    @Test
    void incidentsWithTheSameTitleAreKeptApart() {
        IncidentManagementModule incidents = get(IncidentManagementModule.class);
        int total = incidents.getTotalIncidents();
        // Incidents get generated ids rather than being keyed by title, so two reports with the
        // same title are stored separately and both counted.
        IncidentManagementModule.Incident a = incidents.reportIncident("adm DB down", "x", "high");
        IncidentManagementModule.Incident b = incidents.reportIncident("adm DB down", "y", "high");
        assertNotEquals(a.id(), b.id());
        assertEquals(total + 2, incidents.getTotalIncidents());
        // New incidents start OPEN.
        assertEquals("OPEN", a.status());
        long resolved = incidents.getResolvedToday();
        // A status update changes only the status: the title is kept, and the dashboard's
        // resolved-today count rises by one.
        incidents.updateIncidentStatus(a.id(), "RESOLVED");
        assertEquals("RESOLVED", incidents.getIncident(a.id()).status());
        assertEquals("adm DB down", incidents.getIncident(a.id()).title());
        assertEquals(resolved + 1, get(AdminDashboardManager.class).getIncidentManagement().resolvedToday());
        // Asking for total+2 history entries is enough to include both new incidents, whatever was
        // reported before.
        assertTrue(incidents.getIncidentHistory(total + 2).stream().map(IncidentManagementModule.Incident::id).toList()
            .containsAll(List.of(a.id(), b.id())));
    }

    @Test
    void flagsAndBroadcastsAreAuditedAndCounted() {
        AdminDashboardManager dash = get(AdminDashboardManager.class);
        AdminDashboardDiagnostics.AdminDashboardReport before = get(AdminDashboardDiagnostics.class).generateReport();
        // Each action lands in the audit log with a details string, feature_flag:name=value for
        // flags and notification:level:message for broadcasts.
        dash.setFeatureFlag("adm-beta", true);
        dash.broadcastNotification("maintenance", "info");
        assertEquals(Boolean.TRUE, dash.getFeatureFlags().get("adm-beta"));
        List<String> details = dash.getAuditViewer().stream().map(AdminDashboardManager.AuditRecord::details).toList();
        assertTrue(details.contains("feature_flag:adm-beta=true"));
        assertTrue(details.contains("notification:info:maintenance"));
        AdminDashboardDiagnostics.AdminDashboardReport after = get(AdminDashboardDiagnostics.class).generateReport();
        // The two actions add two to the diagnostics total, one of them under feature_flag_change;
        // getOrDefault covers a report in which that type had not yet appeared.
        assertEquals(2, after.totalActions() - before.totalActions());
        assertEquals(1, after.actionsByType().get("feature_flag_change") - before.actionsByType().getOrDefault("feature_flag_change", 0L));
        assertEquals(before.errorCount(), after.errorCount());
    }
}
