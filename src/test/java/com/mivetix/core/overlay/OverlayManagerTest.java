/*
 * Tests the overlay manager and render surface, both resolved from the shared service container
 * after the bootstrap starts once per class. Every test resolves the same long-lived instances, so
 * counters are read before acting and compared afterwards. Ids carry an "ovtest-" prefix so that
 * overlays from other tests can be filtered out.
 */
package com.mivetix.core.overlay;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class OverlayManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    @Test
    void stacksOverlaysByZAndRefusesNullName() {
        OverlayManager om = Hero.services().resolve(OverlayManager.class);
        assertTrue(om.registerOverlay("ovtest-map", 3));
        assertTrue(om.registerOverlay("ovtest-chat", 7));
        om.bringToFront("ovtest-map");
        // Compares against the highest z over all overlays rather than a fixed number, because
        // bringToFront is only required to put the overlay on top.
        int max = om.getOverlays().stream().mapToInt(Overlay::getZIndex).max().orElseThrow();
        assertEquals(max, om.getOverlay("ovtest-map").getZIndex());
        om.sendToBack("ovtest-chat");
        int min = om.getOverlays().stream().mapToInt(Overlay::getZIndex).min().orElseThrow();
        assertEquals(min, om.getOverlay("ovtest-chat").getZIndex());
        // The expected order, chat before map, shows that visible overlays come back sorted by
        // ascending z after the send-to-back and bring-to-front calls.
        List<String> visible = om.getVisibleOverlays().stream().map(Overlay::getId).filter(id -> id.startsWith("ovtest-")).toList();
        assertEquals(List.of("ovtest-chat", "ovtest-map"), visible);
        om.setOpacity("ovtest-map", 0.4);
        assertEquals(0.4, om.getOverlay("ovtest-map").getOpacity());

        // A null id is refused with false and adds exactly one to the error count, which is why
        // the count is read first.
        long errors = om.getDiagnostics().errorCount();
        assertFalse(om.registerOverlay(null, 0));
        assertEquals(errors + 1, om.getDiagnostics().errorCount());
        om.removeOverlay("ovtest-map");
        om.removeOverlay("ovtest-chat");
        assertNull(om.getOverlay("ovtest-map"));
    }

    @Test
    void visibleCountFollowsShowHideAndRemove() {
        OverlayManager om = Hero.services().resolve(OverlayManager.class);
        // Read first because other overlays may already be registered; newly registered overlays
        // count as visible at once.
        long before = om.getDiagnostics().visibleOverlays();
        om.registerOverlay("ovtest-a", 1);
        om.registerOverlay("ovtest-b", 2);
        assertEquals(before + 2, om.getDiagnostics().visibleOverlays());
        // Showing an already visible overlay leaves the count unchanged, and hiding twice lowers
        // it only once.
        om.showOverlay("ovtest-a");
        assertEquals(before + 2, om.getDiagnostics().visibleOverlays());
        om.hideOverlay("ovtest-a");
        om.hideOverlay("ovtest-a");
        assertEquals(before + 1, om.getDiagnostics().visibleOverlays());
        assertFalse(om.getVisibleOverlays().contains(om.getOverlay("ovtest-a")));
        // Removing a hidden overlay leaves the count alone, while removing a visible one lowers
        // it.
        om.removeOverlay("ovtest-a");
        assertEquals(before + 1, om.getDiagnostics().visibleOverlays());
        om.removeOverlay("ovtest-b");
        assertEquals(before, om.getDiagnostics().visibleOverlays());
    }

    @Test
    void surfaceDrawsClipsResizesAndRefusesEmptySize() {
        RenderSurface rs = Hero.services().resolve(RenderSurface.class);
        OverlayManager om = Hero.services().resolve(OverlayManager.class);
        long calls = om.getDiagnostics().totalRenderCalls();
        assertTrue(rs.createSurface("ovtest-s", 4, 3));
        // A 2-wide, 1-high rectangle at (1,1) yields exactly the pixels (1,1) and (2,1), in that
        // order.
        rs.drawRect("ovtest-s", 1, 1, 2, 1, 0xFFFF0000);
        assertEquals(List.of(new PixelData(1, 1, 0xFFFF0000), new PixelData(2, 1, 0xFFFF0000)), rs.getPixels("ovtest-s"));
        // On the 4x3 surface the 1-row, 2-value image placed at (3,2) keeps only x=3, because x=4
        // is clipped, which is why the total becomes three.
        rs.drawImage("ovtest-s", new int[][]{{7, 8}}, 3, 2);
        assertTrue(rs.getPixels("ovtest-s").contains(new PixelData(3, 2, 7)));
        assertEquals(3, rs.getPixels("ovtest-s").size());
        assertEquals(calls + 2, om.getDiagnostics().totalRenderCalls());

        // Shrinking to 2x2 drops every pixel outside the new bounds, leaving only (1,1).
        assertTrue(rs.resize("ovtest-s", 2, 2));
        assertEquals(2, rs.getWidth("ovtest-s"));
        assertEquals(List.of(new PixelData(1, 1, 0xFFFF0000)), rs.getPixels("ovtest-s"));
        rs.clear("ovtest-s");
        assertTrue(rs.getPixels("ovtest-s").isEmpty());

        // A zero width is refused, so the width lookup reports -1 for an id with no surface.
        assertFalse(rs.createSurface("ovtest-bad", 0, 3));
        assertEquals(-1, rs.getWidth("ovtest-bad"));
    }
}
