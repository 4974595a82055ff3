/*
 * Keeps overlays in memory by id and changes their visibility, opacity and stacking order,
 * reporting visibility changes to its own OverlayDiagnostics. Callers register an overlay by name,
 * but the map key is what Overlay reports from getId, and registerOverlay does not return it, so
 * callers look it up through getOverlays or getVisibleOverlays. Every mutator ignores a null or
 * unknown id.
 */
package com.mivetix.core.overlay;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OverlayManager {

    private static final Logger log = LoggerFactory.getLogger(OverlayManager.class);

    private final Map<String, Overlay> overlays = new ConcurrentHashMap<>();
    private final OverlayDiagnostics diagnostics = new OverlayDiagnostics();

    public boolean registerOverlay(String name, int zIndex) {
        if (name == null) {
            diagnostics.recordError("OverlayManager", "Null overlay name");
            return false;
        }

        Overlay overlay = new Overlay(name, zIndex);
        overlays.put(overlay.getId(), overlay);
        diagnostics.recordOverlayCreated();
        log.info("Overlay registered: {} id={}", name, overlay.getId());
        return true;
    }

    public void showOverlay(String overlayId) {
        if (overlayId == null) {
            return;
        }

        Overlay overlay = overlays.get(overlayId);
        if (overlay != null) {
            // The counter moves only on a real change from hidden to visible, so repeated show
            // calls do not inflate visibleOverlays.
            if (!overlay.isVisible()) diagnostics.recordOverlayShown();
            overlay.setVisible(true);
        }
    }

    public void hideOverlay(String overlayId) {
        if (overlayId == null) {
            return;
        }

        Overlay overlay = overlays.get(overlayId);
        if (overlay != null) {
            // As in showOverlay, only a change from visible to hidden decrements the counter.
            if (overlay.isVisible()) diagnostics.recordOverlayHidden();
            overlay.setVisible(false);
        }
    }

    public void setOpacity(String overlayId, double opacity) {
        if (overlayId == null) {
            return;
        }

        Overlay overlay = overlays.get(overlayId);
        if (overlay != null) {
            overlay.setOpacity(opacity);
        }
    }

    public List<Overlay> getOverlays() {
        // Each call returns a new list, but the list holds the live Overlay objects.
        return new ArrayList<>(overlays.values());
    }

    public void bringToFront(String overlayId) {
        if (overlayId == null) {
            return;
        }

        Overlay overlay = overlays.get(overlayId);
        if (overlay != null) {
            // The maximum includes this overlay, so it always ends up one above every other; with
            // z-indexes 1, 5 and 3 it gets 6, even if it already had 5.
            int maxZ = overlays.values().stream()
                    .mapToInt(Overlay::getZIndex)
                    .max()
                    .orElse(0);
            overlay.setZIndex(maxZ + 1);
        }
    }

    public void sendToBack(String overlayId) {
        if (overlayId == null) {
            return;
        }

        Overlay overlay = overlays.get(overlayId);
        if (overlay != null) {
            // Likewise it ends one below the current minimum: with 1, 5 and 3 it gets 0.
            int minZ = overlays.values().stream()
                    .mapToInt(Overlay::getZIndex)
                    .min()
                    .orElse(0);
            overlay.setZIndex(minZ - 1);
        }
    }

    public void removeOverlay(String overlayId) {
        if (overlayId == null) {
            return;
        }

        Overlay removed = overlays.remove(overlayId);
        if (removed != null) {
            // A removed overlay that was visible is taken out of visibleOverlays so the counter
            // matches the overlays still held.
            if (removed.isVisible()) diagnostics.recordOverlayHidden();
            log.info("Overlay removed: {}", overlayId);
        }
    }

    public Overlay getOverlay(String overlayId) {
        if (overlayId == null) {
            return null;
        }
        return overlays.get(overlayId);
    }

    public List<Overlay> getVisibleOverlays() {
        List<Overlay> visible = new ArrayList<>();
        for (Overlay o : overlays.values()) {
            if (o.isVisible()) {
                visible.add(o);
            }
        }
        // Sorted by ascending z-index, so the last element is the topmost overlay.
        visible.sort(Comparator.comparingInt(Overlay::getZIndex));
        return visible;
    }

    public OverlayDiagnostics getDiagnostics() {
        return diagnostics;
    }
}
