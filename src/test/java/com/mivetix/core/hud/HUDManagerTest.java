/*
 * Tests HUDManager, resolved from Hero.services() within each test after HeroBootstrap.start(). It
 * covers element registration, moving and resizing, saving and loading named layouts, and the
 * diagnostics counts of errors and visible elements. Elements are registered under one key but
 * looked up by their own id, and positions are read back from HUDElement objects.
 */
package com.mivetix.core.hud;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class HUDManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    @Test
    void registersMovesResizesAndRefusesNullName() {
        HUDManager hud = Hero.services().resolve(HUDManager.class);
        HUDElement fps = new HUDElement("hudtest-fps", 10, 10, 50, 20);
        assertTrue(hud.registerElement("fps", fps));
        // The manager returns the very instance registered, so moveElement and resizeElement
        // change fps in place.
        assertSame(fps, hud.getElement("hudtest-fps"));
        hud.moveElement("hudtest-fps", 40, 60);
        hud.resizeElement("hudtest-fps", 70, 30);
        assertEquals(40, fps.getX());
        assertEquals(60, fps.getY());
        assertEquals(70, fps.getWidth());

        long errors = hud.getDiagnostics().errorCount();
        // A null name is refused, adds one error, and leaves this message in the report's error
        // list.
        assertFalse(hud.registerElement(null, fps));
        assertEquals(errors + 1, hud.getDiagnostics().errorCount());
        assertTrue(hud.getDiagnostics().generateReport().errors().contains("[HUDManager] Invalid element registration"));
    }

    @Test
    void loadLayoutRestoresSavedPositionsAndMissingLayoutIsRefused() {
        HUDManager hud = Hero.services().resolve(HUDManager.class);
        hud.registerElement("coords", new HUDElement("hudtest-coords", 5, 5, 80, 20));
        // The saved layout captures the element at 5,5 while it is visible.
        assertTrue(hud.saveLayout("hudtest-a"));
        hud.moveElement("hudtest-coords", 300, 200);
        hud.hideElement("hudtest-coords");

        // Loading restores the saved position and undoes the hide, and makes the layout active.
        assertTrue(hud.loadLayout("hudtest-a"));
        HUDElement restored = hud.getElement("hudtest-coords");
        assertEquals(5, restored.getX());
        assertEquals(5, restored.getY());
        assertTrue(restored.isVisible());
        assertEquals("hudtest-a", hud.getLayoutManager().getActiveLayout());
        // the loaded element is a copy: moving it leaves the saved layout as it was
        hud.moveElement("hudtest-coords", 1, 1);
        hud.loadLayout("hudtest-a");
        assertEquals(5, hud.getElement("hudtest-coords").getX());

        // Loading an unknown layout returns false.
        assertFalse(hud.loadLayout("hudtest-missing"));
        assertTrue(hud.getLayoutManager().deleteLayout("hudtest-a"));
        // Deleting the active layout clears the active layout name.
        assertNull(hud.getLayoutManager().getActiveLayout());
    }

    @Test
    void visibleCountFollowsShowAndHideChanges() {
        HUDManager hud = Hero.services().resolve(HUDManager.class);
        hud.registerElement("a", new HUDElement("hudtest-a", 0, 0, 1, 1));
        hud.registerElement("b", new HUDElement("hudtest-b", 0, 0, 1, 1));
        long visible = hud.getDiagnostics().visibleElements();
        hud.hideElement("hudtest-a");
        // Hiding an element that is already hidden does not lower the count again, so it drops by
        // one.
        hud.hideElement("hudtest-a");
        assertEquals(visible - 1, hud.getDiagnostics().visibleElements());
        hud.showElement("hudtest-a");
        // Showing b, which was never hidden, leaves the count unchanged, so it returns to the
        // baseline.
        hud.showElement("hudtest-b");
        assertEquals(visible, hud.getDiagnostics().visibleElements());
    }
}
