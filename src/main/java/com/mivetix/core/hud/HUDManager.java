/*
 * Holds the live HUD elements keyed by element id and coordinates them with a HUDLayout store and
 * a HUDDiagnostics recorder that it creates and owns. Show, hide, move and resize look up an
 * element by id and do nothing for a null or unknown id. Saving puts a copy of every live element
 * into a named layout. Loading replaces all live elements with copies from a saved layout and
 * marks that layout active. Diagnostics change on registration, visibility changes and saves, but
 * not on loading or resetting.
 */
package com.mivetix.core.hud;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HUDManager {
    private static final Logger log = LoggerFactory.getLogger(HUDManager.class);
    private final Map<String, HUDElement> elements = new ConcurrentHashMap<>();
    private final HUDLayout layoutManager = new HUDLayout();
    private final HUDDiagnostics diagnostics = new HUDDiagnostics();

    public boolean registerElement(String name, HUDElement element) {
        if (name == null || element == null) {
            diagnostics.recordError("HUDManager", "Invalid element registration");
            return false;
        }

        // Keyed by the element's own id, not by name, which is only logged. An existing id is
        // replaced and is still counted as a new registration.
        elements.put(element.getId(), element);
        diagnostics.recordElementRegistered();
        log.info("Element registered: {} id={}", name, element.getId());
        return true;
    }

    public void showElement(String elementId) {
        if (elementId == null) return;
        HUDElement el = elements.get(elementId);
        if (el != null) {
            // Checking the current state first keeps the visible count from rising when an already
            // visible element is shown again.
            if (!el.isVisible()) diagnostics.recordElementShown();
            el.setVisible(true);
        }
    }

    public void hideElement(String elementId) {
        if (elementId == null) return;
        HUDElement el = elements.get(elementId);
        if (el != null) {
            if (el.isVisible()) diagnostics.recordElementHidden();
            el.setVisible(false);
        }
    }

    public void moveElement(String elementId, int x, int y) {
        if (elementId == null) return;
        HUDElement el = elements.get(elementId);
        if (el != null) {
            el.setPosition(x, y);
            diagnostics.recordElementMoved();
        }
    }

    public void resizeElement(String elementId, int width, int height) {
        if (elementId == null) return;
        HUDElement el = elements.get(elementId);
        if (el != null) {
            el.setSize(width, height);
        }
    }

    public List<HUDElement> getElements() {
        return new ArrayList<>(elements.values());
    }

    public HUDElement getElement(String elementId) {
        if (elementId == null) return null;
        return elements.get(elementId);
    }

    public boolean saveLayout(String layoutName) {
        if (layoutName == null) return false;
        // Stores what HUDElement.copy returns for each live element rather than the live objects
        // themselves.
        boolean result = layoutManager.saveLayout(layoutName, elements.values().stream().map(HUDElement::copy).toList());
        if (result) {
            diagnostics.recordLayoutSaved();
        }
        return result;
    }

    public boolean loadLayout(String layoutName) {
        if (layoutName == null) return false;
        HUDLayout.HUDLayoutData data = layoutManager.getLayout(layoutName);
        if (data == null) return false;

        // Clearing before refilling drops any live element that is absent from the layout. Each
        // stored element is passed through copy again rather than placed in the map directly.
        elements.clear();
        for (HUDElement el : data.elements()) {
            elements.put(el.getId(), el.copy());
        }
        layoutManager.loadLayout(layoutName);
        return true;
    }

    public void resetToDefault() {
        // Drops every live element and the active name but leaves saved layouts in place.
        elements.clear();
        layoutManager.setActiveLayout(null);
        log.info("HUD reset to default");
    }

    public HUDLayout getLayoutManager() {
        return layoutManager;
    }

    public HUDDiagnostics getDiagnostics() {
        return diagnostics;
    }
}
