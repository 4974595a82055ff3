package com.mivetix.core.accessibility;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class HighContrastTheme {
    private static final Logger log = LoggerFactory.getLogger(HighContrastTheme.class);
    private final AtomicBoolean active = new AtomicBoolean(false);
    private final ConcurrentHashMap<String, String> palettes = new ConcurrentHashMap<>();
    private String currentPalette = "daylight";
    private final List<String> availablePalettes = List.of("daylight", "night", "ocean", "forest", "sunset");

    public HighContrastTheme() {
        // Default palettes: background:foreground
        palettes.put("daylight", "white:black");
        palettes.put("night", "black:white");
        palettes.put("ocean", "navy:cyan");
        palettes.put("forest", "darkgreen:lime");
        palettes.put("sunset", "darkred:orange");
    }

    /** Activate the high contrast theme. */
    public void activate() {
        active.set(true);
        log.info("High contrast theme activated");
    }

    /** Deactivate the high contrast theme. */
    public void deactivate() {
        active.set(false);
        log.info("High contrast theme deactivated");
    }

    /** Check if high contrast theme is active. */
    public boolean isActive() { return active.get(); }

    /** Set the current palette. */
    public void setPalette(String name) {
        if (availablePalettes.contains(name)) {
            currentPalette = name;
            log.info("Palette set to {}", name);
        } else {
            log.warn("Palette {} not available", name);
        }
    }

    /** Get the current palette name. */
    public String getPalette() { return currentPalette; }

    /** Get list of available palette names. */
    public List<String> getAvailablePalettes() { return availablePalettes; }

    /** Get the background color for the current palette. */
    public String getBackgroundColor() {
        String combo = palettes.getOrDefault(currentPalette, "white:black");
        return combo.split(":")[0];
    }

    /** Get the foreground color for the current palette. */
    public String getForegroundColor() {
        String combo = palettes.getOrDefault(currentPalette, "white:black");
        return combo.split(":")[1];
    }
}
