/*
 * Assembles the website's page-level records from its collaborators: the download view from
 * DownloadCenter, the status view from StatusPage, and page analytics from WebsiteDiagnostics. The
 * landing page and dashboard are built from fixed values. Page views pass through to the
 * diagnostics counters.
 */
package com.mivetix.core.website;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;

public class WebsiteManager {

    private static final Logger log = LoggerFactory.getLogger(WebsiteManager.class);

    private final PageManager pageManager;
    private final DownloadCenter downloadCenter;
    private final StatusPage statusPage;
    private final WebsiteDiagnostics diagnostics;

    public WebsiteManager(PageManager pageManager, DownloadCenter downloadCenter, StatusPage statusPage, WebsiteDiagnostics diagnostics) {
        this.pageManager = pageManager;
        this.downloadCenter = downloadCenter;
        this.statusPage = statusPage;
        this.diagnostics = diagnostics;
    }

    public LandingPageData getLandingPage() {
        return new LandingPageData(
            "Hero Client",
            "The ultimate gaming client",
            List.of("Mod Support", "Performance Boost", "Custom Skins", "Shader Support"),
            List.of("Windows", "macOS", "Linux"),
            "https://client.example/download"
        );
    }

    public DashboardData getDashboard(String userId) {
        // Only the user id comes from the caller; the product, purchase and license lists and the
        // unread count of 2 are fixed.
        return new DashboardData(
            userId,
            List.of("Hero Client", "Hero SDK"),
            List.of("Hero Client Premium"),
            List.of("HC-2024-001"),
            2
        );
    }

    public DownloadCenterData getDownloadCenter() {
        return new DownloadCenterData(
            downloadCenter.getLatestVersion(),
            downloadCenter.getDownloads(),
            "https://client.example/release-notes"
        );
    }

    public StatusPageData getStatusPage() {
        // Only the ten most recent incidents are shown.
        return new StatusPageData(
            statusPage.getOverallStatus(),
            statusPage.getAllComponents(),
            statusPage.getIncidentHistory(10)
        );
    }

    public void recordPageView(String page, String sessionId) {
        diagnostics.recordPageView(page);
        log.debug("Page view recorded: {}", page);
    }

    public PageAnalytics getPageAnalytics(String page) {
        Map<String, Long> viewsByPage = diagnostics.pageViewsByPage();
        long views = viewsByPage.getOrDefault(page, 0L);
        // The view count fills both total views and unique visitors, e.g. 7 views gives 7 and 7.
        // The average time of 45.0 and bounce rate of 0.35 are fixed.
        return new PageAnalytics(views, views, 45.0, 0.35);
    }
}
