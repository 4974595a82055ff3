/*
 * Tests the creator portal manager and its project, release, asset and analytics parts. Projects
 * start as drafts, and releases move from draft to published to deprecated. Uploads take their
 * content type from the file extension, and analytics count downloads and installs per project.
 * The diagnostics report counts projects, published releases, assets and errors. All parts come
 * from one shared manager, so ids use a cpm- prefix and the report is checked as a delta.
 */
package com.mivetix.core.creatorportal;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class CreatorPortalManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static CreatorPortalManager portal() { return Hero.services().resolve(CreatorPortalManager.class); }

    @Test
    void projectsAreCreatedAsDraftsAndListedPerCreator() {
        CreatorPortalManager portal = portal();
        CreatorProject sky = portal.createProject("cpm-c1", "Sky Map", "map");
        CreatorProject mod = portal.createProject("cpm-c1", "Tool Mod", "mod");
        assertEquals("draft", sky.status());
        assertEquals(sky, portal.getProject(sky.id()));
        // The ids are compared as sets, so the order of the listing does not matter.
        assertEquals(Set.of(sky.id(), mod.id()),
            portal.listProjects("cpm-c1").stream().map(CreatorProject::id).collect(Collectors.toSet()));
        assertNull(portal.getProject("cpm-nope"));
        ProjectManager projects = portal.getProjectManager();
        // Update stores the given record in full, including its new status, and returns it.
        CreatorProject renamed = projects.update(mod.id(), new CreatorProject(mod.id(), "cpm-c1", "Tool Mod 2", "mod", "live", 0, 0));
        assertEquals("Tool Mod 2", renamed.name());
        assertEquals("live", projects.get(mod.id()).status());
        // Search matches the name regardless of case.
        assertEquals(List.of(mod.id()), projects.search("TOOL MOD 2").stream().map(CreatorProject::id).toList());
        // Updating an unknown id returns null. Delete succeeds once and then returns false.
        assertNull(projects.update("cpm-nope", renamed));
        assertTrue(projects.delete(mod.id()));
        assertFalse(projects.delete(mod.id()));
    }

    @Test
    void releasesStartAsDraftAndPublish() {
        CreatorPortalManager portal = portal();
        CreatorProject project = portal.createProject("cpm-c2", "Rel", "mod");
        ReleaseRecord release = portal.createRelease(project.id(), "1.0", "init");
        assertEquals("draft", release.status());
        assertTrue(portal.publishRelease(release.id()));
        assertEquals("published", portal.getReleaseManager().getRelease(release.id()).status());
        assertFalse(portal.publishRelease("cpm-nope"));
        assertTrue(portal.getReleaseManager().deprecate(release.id()));
        assertEquals("deprecated", portal.getReleaseManager().getRelease(release.id()).status());
        // Creating a release for an unknown project throws IllegalArgumentException, and the
        // message names the missing id.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
            () -> portal.createRelease("nope", "1.0", "x"));
        assertEquals("Project not found: nope", e.getMessage());
    }

    @Test
    void assetUploadDerivesContentType() {
        CreatorPortalManager portal = portal();
        CreatorProject project = portal.createProject("cpm-c3", "Assets", "pack");
        // The content type comes from the extension: png, jpeg and zip map to their types, and
        // anything else, such as txt, becomes application/octet-stream. The size argument has no
        // effect on it.
        assertEquals("image/png", portal.uploadAsset(project.id(), "icon.png", 2048).contentType());
        assertEquals("image/jpeg", portal.uploadAsset(project.id(), "shot.jpeg", 1).contentType());
        assertEquals("application/zip", portal.uploadAsset(project.id(), "pack.zip", 1).contentType());
        AssetRecord other = portal.uploadAsset(project.id(), "notes.txt", 1);
        assertEquals("application/octet-stream", other.contentType());
        // Each upload adds one asset to the project, so deleting one of the four leaves three.
        assertEquals(4, portal.getAssetManager().getProjectAssets(project.id()).size());
        assertTrue(portal.getAssetManager().deleteAsset(other.id()));
        assertEquals(3, portal.getAssetManager().getProjectAssets(project.id()).size());
        // Uploading to an unknown project throws instead of creating an orphan asset.
        assertThrows(IllegalArgumentException.class, () -> portal.uploadAsset("cpm-nope", "a.png", 1));
    }

    @Test
    void analyticsCountDownloadsAndInstallsPerProject() {
        CreatorPortalManager portal = portal();
        CreatorAnalytics analytics = portal.getAnalytics();
        analytics.recordDownload("cpm-ap1", "1.0");
        analytics.recordDownload("cpm-ap1", "1.1");
        analytics.recordInstall("cpm-ap1", "1.1");
        analytics.recordDownload("cpm-ap2", "1.0");
        // ap1 has two downloads and one install, and the last two fields stay zero. An unknown
        // project gets an all-zero record rather than null.
        assertEquals(new ProjectAnalytics("cpm-ap1", 2, 1, 0, 0), portal.getAnalytics("cpm-ap1"));
        assertEquals(new ProjectAnalytics("cpm-none", 0, 0, 0, 0), portal.getAnalytics("cpm-none"));
        List<String> top = analytics.getTopProjects(Integer.MAX_VALUE);
        // ap1, with more downloads and installs, ranks ahead of ap2.
        assertTrue(top.indexOf("cpm-ap1") < top.indexOf("cpm-ap2"));
    }

    @Test
    void revenueSummaryIsEmptyInUsd() {
        // A creator's revenue summary reports zero for all three totals, in USD.
        assertEquals(new RevenueSummary("cpm-c1", 0.0, 0.0, 0.0, "USD"), portal().getRevenue("cpm-c1"));
    }

    @Test
    void reportCountsPublishedReleasesOnlyAndErrors() {
        CreatorPortalManager portal = portal();
        CreatorPortalReport before = portal.getDiagnostics().generateReport();
        CreatorProject project = portal.createProject("cpm-c4", "Diag", "map");
        ReleaseRecord release = portal.createRelease(project.id(), "1.0", "x");
        CreatorPortalReport drafted = portal.getDiagnostics().generateReport();
        // A draft release is not counted; only publishing adds to the release total.
        assertEquals(before.totalReleases(), drafted.totalReleases());
        portal.publishRelease(release.id());
        portal.uploadAsset(project.id(), "a.png", 1);
        // Each of these two failed calls adds one to the error count.
        assertThrows(IllegalArgumentException.class, () -> portal.createRelease("cpm-nope", "1", "x"));
        assertThrows(IllegalArgumentException.class, () -> portal.uploadAsset("cpm-nope", "a.png", 1));
        CreatorPortalReport after = portal.getDiagnostics().generateReport();
        // The whole report is compared at once, so no field may change beyond the expected
        // increments.
        assertEquals(new CreatorPortalReport(before.totalProjects() + 1, before.totalReleases() + 1,
            before.totalAssets() + 1, before.errorCount() + 2), after);
    }
}
