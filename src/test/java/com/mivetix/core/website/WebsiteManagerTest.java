/*
 * Tests the website facade, which builds landing, dashboard, download center and status page
 * views. Those views draw on DownloadCenter, StatusPage, PageManager and WebsiteDiagnostics
 * resolved from the same registry. Changes made directly on those services, such as a new download
 * or a degraded component, show up in the facade's next call. The status test restores the
 * component it changes in a finally block; otherwise the shared StatusPage would stay degraded for
 * other tests.
 */
package com.mivetix.core.website;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class WebsiteManagerTest {

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
    }

    private static WebsiteManager website() {
        return Hero.services().resolve(WebsiteManager.class);
    }

    @Test
    void landingPageAndDashboard() {
        LandingPageData landing = website().getLandingPage();
        // The landing page is fixed content: four features and three platforms.
        assertEquals("Hero Client", landing.heroTitle());
        assertEquals(4, landing.features().size());
        assertEquals(3, landing.platforms().size());
        DashboardData d = website().getDashboard("ws-u1");
        assertEquals("ws-u1", d.userId());
        // Any user's dashboard carries two products and two unread notifications, and a null user
        // gets an empty-string id instead of failing.
        assertEquals(2, d.installedProducts().size());
        assertEquals(2, d.unreadNotifications());
        assertEquals("", website().getDashboard(null).userId());
    }

    @Test
    void downloadCenterListsDownloadsAndTheLatestVersion() {
        DownloadCenter dc = Hero.services().resolve(DownloadCenter.class);
        DownloadEntry win = new DownloadEntry("ws-win", "stable", "http://localhost/ws-win", "abc", 10);
        dc.addDownload(win);
        dc.addDownload(new DownloadEntry("ws-mac", "beta", "http://localhost/ws-mac", "def", 12));
        // A download added to DownloadCenter appears in the facade's download view without any
        // step in between.
        assertTrue(website().getDownloadCenter().downloads().contains(win));
        assertEquals(win, dc.getDownload("ws-win", "stable"));
        // Checksums are keyed by "<platform>-<channel>", and the entry just added is returned even
        // though it carries no version of its own.
        assertEquals("abc", dc.getChecksums("2.0.0").get("ws-win-stable"));
        dc.setLatestVersion("ws-2.0.0");
        assertEquals("ws-2.0.0", website().getDownloadCenter().latestVersion());
        dc.addReleaseNotes("ws-2.0.0", "Faster");
        assertEquals("Faster", dc.getReleaseNotes("ws-2.0.0"));
        // A version without notes gets a fixed fallback string rather than null.
        assertEquals("No release notes available", dc.getReleaseNotes("ws-9.9.9"));
    }

    @Test
    void oneDegradedComponentDegradesTheWholePage() {
        StatusPage sp = Hero.services().resolve(StatusPage.class);
        StatusPageData data = website().getStatusPage();
        assertEquals("operational", data.overallStatus());
        assertEquals(4, data.components().size());
        // Saved so that the finally block can put the cdn component back.
        ComponentHealth cdn = sp.getComponentStatus("cdn");
        // One degraded component is enough to make the overall status degraded.
        sp.updateComponent(new ComponentHealth("cdn", "degraded", 900, "slow"));
        sp.addIncident(new StatusIncident("ws-i1", "CDN slow", "minor", "open", 1L, null));
        try {
            assertEquals("degraded", website().getStatusPage().overallStatus());
            assertTrue(website().getStatusPage().incidents().stream().anyMatch(i -> i.id().equals("ws-i1")));
        } finally {
            sp.updateComponent(cdn);
        }
        // Once cdn is restored the overall status is operational again, so it is worked out anew
        // on each call rather than kept from before.
        assertEquals("operational", website().getStatusPage().overallStatus());
    }

    @Test
    void pageViewsAreCountedPerPage() {
        WebsiteManager m = website();
        WebsiteReport before = Hero.services().resolve(WebsiteDiagnostics.class).generateReport();
        m.recordPageView("/ws-home", "s1");
        m.recordPageView("/ws-home", "s2");
        m.recordPageView("/ws-other", "s1");
        // Views are counted per path: "/ws-other" does not add to "/ws-home", which shows 2 and 2
        // after two views from two sessions.
        assertEquals(new PageAnalytics(2, 2, 45.0, 0.35), m.getPageAnalytics("/ws-home"));
        // An unknown path gives zero views, not null.
        assertEquals(0, m.getPageAnalytics("/ws-none").totalViews());
        // Every recorded view, on any page, adds to the site-wide total: three calls add 3.
        assertEquals(before.totalPageViews() + 3, Hero.services().resolve(WebsiteDiagnostics.class).generateReport().totalPageViews());
    }

    @Test
    void pagesRenderTheirPlaceholders() {
        PageManager pm = Hero.services().resolve(PageManager.class);
        pm.registerPage(new PageContent("ws-p", "T", "Hi {{name}}, {{name}} from {{city}}", Map.of()));
        // Each occurrence of a supplied placeholder is replaced, and one with no value, like
        // {{city}}, stays as written.
        assertEquals("Hi Ann, Ann from {{city}}", pm.renderPage("ws-p", Map.of("name", "Ann")).html());
        // A null value map leaves the template untouched.
        assertEquals("Hi {{name}}, {{name}} from {{city}}", pm.renderPage("ws-p", null).html());
        // An unregistered page id renders to null.
        assertNull(pm.renderPage("ws-none", Map.of()));
        assertEquals(List.of("Home", "Download", "Extensions", "Docs", "Status"),
                pm.getNavigation().stream().map(NavItem::label).toList());
    }
}
