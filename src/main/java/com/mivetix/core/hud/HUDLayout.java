/*
 * Stores named layouts as lists of HUD elements in a concurrent map and remembers which name is
 * active. HUDManager saves element lists here, reads them back through getLayout, and then calls
 * loadLayout to mark a name active. Lists are copied on save and on read, so callers never hold
 * the stored list itself.
 */
package com.mivetix.core.hud;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HUDLayout {
    private static final Logger log = LoggerFactory.getLogger(HUDLayout.class);
    private final Map<String, List<HUDElement>> layouts = new ConcurrentHashMap<>();
    /**
     * Name of the active layout, or null. deleteLayout clears it when that layout is removed,
     * while setActiveLayout accepts any name without checking it.
     */
    private String activeLayout;

    public boolean createLayout(String layoutName) {
        // Refuses null and existing names, so creating a layout never replaces a saved one,
        // whereas saveLayout overwrites.
        if (layoutName == null || layouts.containsKey(layoutName)) return false;
        layouts.put(layoutName, new ArrayList<>());
        log.info("Layout created: {}", layoutName);
        return true;
    }

    public HUDLayoutData getLayout(String layoutName) {
        if (layoutName == null) return null;
        List<HUDElement> elements = layouts.get(layoutName);
        if (elements == null) return null;
        return new HUDLayoutData(layoutName, new ArrayList<>(elements));
    }

    public boolean saveLayout(String layoutName, List<HUDElement> elements) {
        if (layoutName == null || elements == null) return false;
        layouts.put(layoutName, new ArrayList<>(elements));
        log.info("Layout saved: {}", layoutName);
        return true;
    }

    public boolean loadLayout(String layoutName) {
        // Only marks the name active and returns no elements; HUDManager fetches those with
        // getLayout beforehand.
        if (layoutName == null || !layouts.containsKey(layoutName)) return false;
        activeLayout = layoutName;
        log.info("Layout loaded: {}", layoutName);
        return true;
    }

    public boolean deleteLayout(String layoutName) {
        if (layoutName == null) return false;
        boolean removed = layouts.remove(layoutName) != null;
        if (removed && layoutName.equals(activeLayout)) {
            activeLayout = null;
        }
        return removed;
    }

    public List<String> listLayouts() {
        return new ArrayList<>(layouts.keySet());
    }

    public String getActiveLayout() {
        return activeLayout;
    }

    public void setActiveLayout(String layoutName) {
        this.activeLayout = layoutName;
    }

    public record HUDLayoutData(String name, List<HUDElement> elements) {}
}
