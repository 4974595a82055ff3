/*
 * Checks the resource pack studio's managers for projects, asset scanning, merging with conflict
 * detection, previews, exports and the diagnostics report, all reached through the studio resolved
 * from the shared registry. Each test creates its own project with an rps- name and passes its id
 * to the other managers, so one test's data does not enter another's checks. The asserted values
 * pin fixed behaviour: a scan yields five assets named asset_0 to asset_4, conflict detection
 * yields three conflicts, and a screenshot returns the bytes of PNG.
 */
package com.mivetix.core.resourcepackstudio;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ResourcePackStudioManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static ResourcePackStudioManager studio() { return Hero.services().resolve(ResourcePackStudioManager.class); }

    @Test
    void projectsAreCreatedUpdatedAndDeleted() {
        ProjectManager projects = studio().projectManager();
        ProjectManager.Project p = projects.createProject("rps-MyPack", "1.20.4");
        assertEquals(p, projects.getProject(p.id()));
        projects.addSourcePack(p.id(), "packs/base.zip");
        // Adding a source pack to an unknown project id has no effect, and listing that id gives
        // an empty list.
        projects.addSourcePack("rps-unknown", "packs/lost.zip");
        assertEquals(List.of("packs/base.zip"), projects.getSourcePacks(p.id()));
        assertTrue(projects.getSourcePacks("rps-unknown").isEmpty());
        // The update replaces the whole record, keeping the id and creation time and setting the
        // update time one later.
        projects.updateProject(p.id(), new ProjectManager.Project(p.id(), "rps-Renamed", "1.21", p.createdAt(), p.createdAt() + 1));
        assertEquals("rps-Renamed", projects.getProject(p.id()).name());
        // Delete returns true once, then false when the project is already gone.
        assertTrue(projects.deleteProject(p.id()));
        assertNull(projects.getProject(p.id()));
        assertFalse(projects.deleteProject(p.id()));
    }

    @Test
    void assetsAreScannedAndSearched() {
        String pid = studio().projectManager().createProject("rps-Assets", "1.20.4").id();
        List<AssetBrowser.Asset> assets = studio().assetBrowser().scanAssets(pid);
        assertEquals(List.of("asset_0", "asset_1", "asset_2", "asset_3", "asset_4"),
                assets.stream().map(AssetBrowser.Asset::name).toList());
        assertEquals(5, studio().assetBrowser().search(pid).size());
        // The type lookup is not limited to one project, so it is checked with containsAll rather
        // than equality.
        assertTrue(studio().assetBrowser().findByType("texture").containsAll(assets));
        assertTrue(studio().assetBrowser().modifiedAssets(pid).isEmpty());
    }

    @Test
    void mergeAndConflictResolution() {
        String pid = studio().projectManager().createProject("rps-Merge", "1.20.4").id();
        MergeManager merge = studio().mergeManager();
        MergeManager.MergeResult result = merge.merge(pid, "overwrite");
        // The merged output path is exports/, then the project id, then merged_ followed by digits
        // and .zip.
        assertTrue(result.outputPath().matches("exports/" + pid + "/merged_\\d+\\.zip"));
        List<MergeManager.Conflict> conflicts = merge.detectConflicts(pid);
        assertEquals(3, conflicts.size());
        merge.resolveConflict(conflicts.get(0).id(), "keep-left");
        // Resolving one of the three conflicts leaves 2 open for the project.
        assertEquals(2, merge.conflictCount(pid));
    }

    @Test
    void previewAndExport() {
        String pid = studio().projectManager().createProject("rps-Export", "1.20.4").id();
        PreviewManager preview = studio().previewManager();
        preview.startPreview(pid);
        assertTrue(preview.isPreviewing(pid));
        // getBytes uses the platform default charset, and the captured data must equal those
        // bytes.
        assertArrayEquals("PNG".getBytes(), preview.captureScreenshot(pid).data());
        preview.stopPreview(pid);
        assertFalse(preview.isPreviewing(pid));
        ExportManager export = studio().exportManager();
        // The export path is exports/, then the project id, then name.format, here pack.zip.
        assertEquals("exports/" + pid + "/pack.zip", export.export(pid, "pack", "zip").path());
        assertEquals(1, export.getExportHistory(pid).size());
        // A fresh project validates with no problems.
        assertEquals(List.of(), export.validate(pid));
    }

    @Test
    void reportCountsRealWork() {
        StudioDiagnostics diag = studio().diagnostics();
        // The report is taken before and after, so each counter must grow by exactly one from this
        // test's project, merge, export and preview.
        StudioDiagnostics.StudioReport before = diag.generateReport();
        String pid = studio().projectManager().createProject("rps-Report", "1.20.4").id();
        studio().mergeManager().merge(pid, "overwrite");
        studio().exportManager().export(pid, "pack", "zip");
        studio().previewManager().startPreview(pid);
        StudioDiagnostics.StudioReport after = diag.generateReport();
        assertEquals(before.totalProjects() + 1, after.totalProjects());
        assertEquals(before.totalMerges() + 1, after.totalMerges());
        assertEquals(before.totalExports() + 1, after.totalExports());
        assertEquals(before.totalPreviews() + 1, after.totalPreviews());
    }
}
