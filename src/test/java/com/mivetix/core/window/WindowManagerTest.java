/*
 * Tests window lifecycle and layout. WindowManager creates windows with UUID ids, makes the newest
 * one active and moves windows between minimized, maximized, restored and closed. Invalid sizes
 * and unknown layouts are counted as errors in diagnostics that LayoutEngine shares with
 * WindowManager. Tests close their windows or use "windowtest-" ids, since the services persist
 * across tests.
 */
package com.mivetix.core.window;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

class WindowManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    @Test
    void windowsOpenActivateChangeStateAndRefuseBadSize() {
        WindowManager wm = Hero.services().resolve(WindowManager.class);
        Window settings = wm.createWindow("Settings", 800, 600);
        // The id must parse as a UUID and print back unchanged, so it is in canonical form.
        assertEquals(settings.getId(), UUID.fromString(settings.getId()).toString());
        // A newly created window becomes active, and focusWindow moves activity back to an earlier
        // one.
        assertSame(settings, wm.getActiveWindow());
        Window chat = wm.createWindow("Chat", 300, 200);
        assertSame(chat, wm.getActiveWindow());
        wm.focusWindow(settings.getId());
        assertSame(settings, wm.getActiveWindow());

        wm.minimizeWindow(chat.getId());
        // A minimized window drops out of getOpenWindows, and maximizing brings it back.
        assertFalse(wm.getOpenWindows().contains(chat));
        wm.maximizeWindow(chat.getId());
        assertTrue(chat.isMaximized() && wm.getOpenWindows().contains(chat));
        wm.restoreWindow(chat.getId());
        // restoreWindow clears both the maximized and the minimized flag.
        assertFalse(chat.isMaximized() || chat.isMinimized());

        long errors = wm.getDiagnostics().errorCount();
        // A zero width is refused with null and one recorded error.
        assertNull(wm.createWindow("x", 0, 600));
        assertEquals(errors + 1, wm.getDiagnostics().errorCount());
        wm.setTheme("dark");
        assertEquals("dark", wm.getCurrentTheme());
        // The theme is set back so that later tests start from the default.
        wm.setTheme("default");
        wm.closeWindow(chat.getId());
        wm.closeWindow(settings.getId());
    }

    @Test
    void closingTwiceCountsOnce() {
        WindowManager wm = Hero.services().resolve(WindowManager.class);
        Window w = wm.createWindow("windowtest-close", 100, 100);
        // Read after creating, so closing must subtract exactly 1 even though it is called twice.
        long open = wm.getDiagnostics().openWindows();
        wm.closeWindow(w.getId());
        wm.closeWindow(w.getId());
        assertEquals(open - 1, wm.getDiagnostics().openWindows());
        assertTrue(w.isClosed());
        // After closing, no window is active.
        assertNull(wm.getActiveWindow());
        assertFalse(wm.getOpenWindows().contains(w));
        // Restoring a closed window must not make it visible again.
        wm.restoreWindow(w.getId());
        assertFalse(w.isVisible());
    }

    @Test
    void layoutKeepsConstraintsPerWindowAndSharesDiagnostics() {
        LayoutEngine engine = Hero.services().resolve(LayoutEngine.class);
        WindowManager wm = Hero.services().resolve(WindowManager.class);
        // Both services return the same diagnostics object, so layout errors and window errors
        // share one count.
        assertSame(wm.getDiagnostics(), engine.getDiagnostics());
        long changes = engine.getDiagnostics().totalLayoutChanges();
        engine.setLayout("windowtest-w", "grid");
        engine.addWidget("windowtest-w", "b", Map.of("col", 1));
        engine.addWidget("windowtest-w", "c", Map.of("col", 2));
        // Constraint updates merge new keys into the existing map, so b ends up with col 1 and row
        // 3, while c is gone after removal.
        engine.updateConstraints("windowtest-w", "b", Map.of("row", 3));
        engine.removeWidget("windowtest-w", "c");
        assertEquals(List.of(new WidgetConstraint("b", "grid", Map.of("col", 1, "row", 3))), engine.getWidgets("windowtest-w"));
        engine.layout("windowtest-w");
        // Of the six layout calls above, only two add to totalLayoutChanges.
        assertEquals(changes + 2, engine.getDiagnostics().totalLayoutChanges());

        long errors = engine.getDiagnostics().errorCount();
        // Laying out a window with no layout set adds an error, and that window lists no widgets.
        engine.layout("windowtest-none");
        assertEquals(errors + 1, engine.getDiagnostics().errorCount());
        assertEquals(List.of(), engine.getWidgets("windowtest-none"));
    }
}
