/*
 * Exercises the creator toolkit through CreatorManager and AutomationService, both looked up in
 * the service registry after bootstrap. Each test makes its own projects with prefixed names and
 * owner ids. It then checks results through the manager and through the CreatorStore, so a change
 * made by the manager must also show up in the store. The registry state carries over between
 * tests, so store sizes are compared against a count taken earlier, never against a fixed number.
 */
package com.mivetix.core.creatortoolkit;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CreatorManagerTest {

    /**
     * Bootstrap has to run before any resolve call. The two helpers below call resolve again each
     * time they are used.
     */
    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static CreatorManager manager() { return Hero.services().resolve(CreatorManager.class); }

    private static CreatorStore store() { return Hero.services().resolve(CreatorStore.class); }

    @Test
    void projectsAreCreatedSearchedUpdatedAndDeleted() {
        CreatorManager manager = manager();
        CreatorProject vlog = manager.createProject("CmtVlog", "Episode Qx1", "cmt-u1");
        CreatorProject other = manager.createProject("CmtShort", "Teaser Qx2", "cmt-u1");
        assertEquals(CreatorWorkflow.DRAFT, vlog.workflow());
        // assertSame requires getProject to hand back the very instance that createProject
        // returned.
        assertSame(vlog, manager.getProject(vlog.projectId()).orElseThrow());
        assertTrue(store().hasProject(vlog.projectId()));
        // Search ignores case: the lower-case query matches "Episode Qx1" and leaves out "Teaser
        // Qx2".
        assertEquals(List.of(vlog), manager.searchProjects("episode qx1"));
        assertTrue(manager.listProjects().containsAll(List.of(vlog, other)));
        manager.updateProject(vlog.projectId(), "CmtVlog2", "Episode Qx3");
        assertEquals("CmtVlog2", manager.getProject(vlog.projectId()).orElseThrow().name());
        // Once the text is updated, the old query finds nothing, so search must read the current
        // project values.
        assertEquals(List.of(), manager.searchProjects("episode qx1"));
        // This baseline is needed because other tests add projects to the same store.
        int count = store().count();
        // Update and delete on an unknown id are silently ignored: nothing is thrown and the count
        // stays the same.
        manager.updateProject("cmt-nope", "x", "y");
        manager.deleteProject("cmt-nope");
        assertEquals(count, store().count());
        manager.deleteProject(other.projectId());
        assertTrue(manager.getProject(other.projectId()).isEmpty());
        assertEquals(count - 1, store().count());
    }

    @Test
    void workflowStageIsSetOnKnownProjectsOnly() {
        CreatorManager manager = manager();
        CreatorProject project = manager.createProject("CmtFlow", "flow", "cmt-u2");
        // setWorkflow replaces the DRAFT stage. On an unknown id it neither throws nor creates a
        // project.
        manager.setWorkflow(project.projectId(), CreatorWorkflow.PUBLISHED);
        assertEquals(CreatorWorkflow.PUBLISHED, manager.getProject(project.projectId()).orElseThrow().workflow());
        manager.setWorkflow("cmt-nope", CreatorWorkflow.ARCHIVED);
        assertTrue(manager.getProject("cmt-nope").isEmpty());
    }

    @Test
    void assetsAttachToTheirProject() {
        CreatorManager manager = manager();
        CreatorProject project = manager.createProject("CmtAssets", "assets", "cmt-u3");
        // getAssets returns assets in the order they were added, and each asset keeps its project
        // id.
        CreatorAsset intro = manager.addAsset(project.projectId(), "video", "Intro", "file://intro.mp4", "intro");
        manager.addAsset(project.projectId(), "audio", "Theme", "file://theme.ogg", "music");
        List<CreatorAsset> assets = manager.getAssets(project.projectId());
        assertEquals(2, assets.size());
        assertEquals("file://intro.mp4", assets.get(0).uri());
        assertEquals(project.projectId(), intro.projectId());
        // Deleting the project also drops its assets, and getAssets then returns an empty list.
        manager.deleteProject(project.projectId());
        assertEquals(List.of(), manager.getAssets(project.projectId()));
    }

    @Test
    void milestonesCompleteByIdOnly() {
        CreatorManager manager = manager();
        CreatorProject project = manager.createProject("CmtMiles", "miles", "cmt-u4");
        ProjectMilestone first = manager.addMilestone(project.projectId(), "Script", "write");
        ProjectMilestone second = manager.addMilestone(project.projectId(), "Shoot", "film");
        // Only the named milestone is completed and an unknown milestone id is ignored. The store
        // keeps the order and titles the milestones were added with.
        manager.completeMilestone(project.projectId(), second.milestoneId());
        manager.completeMilestone(project.projectId(), "cmt-unknown");
        List<ProjectMilestone> milestones = store().getMilestones(project.projectId());
        assertEquals(List.of(first.milestoneId(), second.milestoneId()), milestones.stream().map(ProjectMilestone::milestoneId).toList());
        assertFalse(milestones.get(0).completed());
        assertTrue(milestones.get(1).completed());
        assertEquals("Shoot", milestones.get(1).title());
    }

    @Test
    void backgroundImportsQueueAndCancel() {
        AutomationService automation = Hero.services().resolve(AutomationService.class);
        // Imports queue per project in the order they were scheduled. cancelExport returns true
        // only the first time it removes a queued URI, and false for a repeat or an unknown
        // project.
        automation.scheduleBackgroundImport("cmt-p", "https://x/clip.mp4");
        automation.scheduleBackgroundImport("cmt-p", "https://x/b-roll.mp4");
        assertEquals(List.of("https://x/clip.mp4", "https://x/b-roll.mp4"), automation.getPendingExports("cmt-p"));
        assertTrue(automation.cancelExport("cmt-p", "https://x/clip.mp4"));
        assertFalse(automation.cancelExport("cmt-p", "https://x/clip.mp4"));
        assertFalse(automation.cancelExport("cmt-none", "https://x/clip.mp4"));
        assertEquals(List.of("https://x/b-roll.mp4"), automation.getPendingExports("cmt-p"));
    }
}
