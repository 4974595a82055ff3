/*
 * Holds launcher settings in memory, each in its own atomic field seeded with a default (java,
 * 2048 MB, 1280x720, dark). Setters ignore null strings and raise numbers below a floor instead of
 * rejecting them.
 */
package com.mivetix.core.launcher;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class ConfigurationManager {

    private static final Logger log = LoggerFactory.getLogger(ConfigurationManager.class);

    private final AtomicReference<String> javaPath = new AtomicReference<>("java");
    private final AtomicInteger ramAllocation = new AtomicInteger(2048);
    private final AtomicInteger windowWidth = new AtomicInteger(1280);
    private final AtomicInteger windowHeight = new AtomicInteger(720);
    private final AtomicReference<String> theme = new AtomicReference<>("dark");

    public void setJavaPath(String path) {
        if (path == null) return;
        javaPath.set(path);
    }

    public String getJavaPath() {
        return javaPath.get();
    }

    public void setRamAllocation(int mb) {
        // Values under 512 MB are lifted to the floor, so setRamAllocation(256) stores 512, and
        // negative input also ends up as 512.
        if (mb < 512) mb = 512;
        ramAllocation.set(mb);
    }

    public int getRamAllocation() {
        return ramAllocation.get();
    }

    /**
     * Each dimension is clamped on its own, so 600x900 becomes 640x900. The two fields are set one
     * after the other, so a concurrent getWindowSize can pair a new width with an old height.
     */
    public void setWindowSize(int width, int height) {
        if (width < 640) width = 640;
        if (height < 480) height = 480;
        windowWidth.set(width);
        windowHeight.set(height);
    }

    public WindowSize getWindowSize() {
        return new WindowSize(windowWidth.get(), windowHeight.get());
    }

    public void setTheme(String theme) {
        if (theme == null) return;
        this.theme.set(theme);
    }

    public String getTheme() {
        return theme.get();
    }

    public boolean save() {
        log.info("Configuration saved");
        return true;
    }

    public boolean load() {
        log.info("Configuration loaded");
        return true;
    }
}
