/*
 * Tests creative projects through the manager and the shared store. It covers creation, search,
 * partial update and deletion, plus changes to assets, milestones and collaboration settings.
 */
package com.mivetix.core.creative;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CreativeManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static CreativeManager cm() { return Hero.services().resolve(CreativeManager.class); }

    private static CreativeStore store() { return Hero.services().resolve(CreativeStore.class); }

    @Test
    void projectsAreCreatedSearchedUpdatedAndDeleted() {
        CreativeProject castle = cm().createProject("CreativeTest Castle", "Build a castle", "u1");
        CreativeProject tower = cm().createProject("CreativeTest Tower", "Tall", "u2");
        // The store returns the same object the manager created, so later manager calls are
        // visible through this reference.
        assertSame(castle, store().get(castle.projectId()));
        // Search matches part of the name regardless of case.
        assertEquals(List.of(castle), store().search("creativetest cast"));
        // A null name leaves the name unchanged, while the description is replaced.
        cm().updateProject(castle.projectId(), null, "A bigger castle");
        assertEquals("CreativeTest Castle", castle.name());
        assertEquals("A bigger castle", castle.description());
        // Updating an unknown project does nothing and does not throw.
        cm().updateProject("no-such-project", "x", "y");
        cm().deleteProject(tower.projectId());
        assertNull(store().get(tower.projectId()));
        assertFalse(store().getAll().contains(tower));
    }

    @Test
    void assetsMilestonesAndCollaborationChangeTheProject() {
        CreativeProject p = cm().createProject("CreativeTest Farm", "Crops", "u1");
        // A new project starts with this default collaboration state and no collaborators.
        assertEquals(new CollaborationState(false, true, false, List.of()), p.collaboration());
        cm().addAsset(p.projectId(), "texture", "wheat", "/t/wheat.png", "crop");
        // Adding an asset to an unknown project is ignored.
        cm().addAsset("no-such-project", "texture", "x", "/x", "");
        assertEquals(List.of("wheat"), p.assets().stream().map(AssetReference::name).toList());
        cm().addMilestone(p.projectId(), "Fence", "Put up fences");
        cm().addMilestone(p.projectId(), "Barn", "Build barn");
        String fence = p.milestones().get(0).milestoneId();
        // Completing the first milestone leaves the second open, and milestones keep the order
        // they were added in.
        cm().completeMilestone(p.projectId(), fence);
        assertEquals(List.of(true, false), p.milestones().stream().map(Milestone::completed).toList());
        CollaborationState shared = new CollaborationState(true, true, true, List.of("u2"));
        cm().setCollaboration(p.projectId(), shared);
        assertEquals(shared, p.collaboration());
    }
}
