/*
 * Owns the windows, plus the id of the active window and a theme name. Each window gets a random
 * UUID id and is kept in a concurrent map. Creating a window makes it active, focusWindow switches
 * the active window, and closing the active window clears it. Closed windows stay in the map, so
 * getWindow still returns them.
 */
package com.mivetix.core.window;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WindowManager {

    private static final Logger log = LoggerFactory.getLogger(WindowManager.class);

    private final Map<String, Window> windows = new ConcurrentHashMap<>();
    private String activeWindowId;
    private String currentTheme = "default";
    private final WindowDiagnostics diagnostics = new WindowDiagnostics();

    public Window createWindow(String title, int width, int height) {
        // Rejects a null title or a non-positive size such as 800x0, recording an error and
        // returning null instead of throwing.
        if (title == null || width <= 0 || height <= 0) {
            diagnostics.recordError("WindowManager", "Invalid window parameters");
            return null;
        }

        // Ids are random UUID strings, so a window can be reached later only by the id produced
        // here.
        String id = UUID.randomUUID().toString();
        Window window = new Window(id, title, width, height);
        windows.put(id, window);
        // A new window always becomes the active one, replacing any earlier focus.
        activeWindowId = id;
        diagnostics.recordWindowCreated();
        log.info("Window created: {} title={}", id, title);
        return window;
    }

    public Window getWindow(String windowId) {
        if (windowId == null) return null;
        return windows.get(windowId);
    }

    public void closeWindow(String windowId) {
        if (windowId == null) return;
        Window window = windows.get(windowId);
        // Checking isClosed first stops a repeated close from lowering the open-window count
        // twice.
        if (window != null && !window.isClosed()) {
            window.close();
            diagnostics.recordWindowClosed();
            if (windowId.equals(activeWindowId)) {
                // No other window is made active in its place; getActiveWindow returns null until
                // focusWindow or createWindow sets one.
                activeWindowId = null;
            }
            log.info("Window closed: {}", windowId);
        }
    }

    public void minimizeWindow(String windowId) {
        if (windowId == null) return;
        Window window = windows.get(windowId);
        if (window != null) {
            window.minimize();
        }
    }

    public void maximizeWindow(String windowId) {
        if (windowId == null) return;
        Window window = windows.get(windowId);
        if (window != null) {
            window.maximize();
        }
    }

    public void restoreWindow(String windowId) {
        if (windowId == null) return;
        Window window = windows.get(windowId);
        if (window != null) {
            window.restore();
        }
    }

    public void focusWindow(String windowId) {
        // Only ids present in the map are accepted; an unknown id leaves the focus unchanged.
        if (windowId != null && windows.containsKey(windowId)) {
            activeWindowId = windowId;
        }
    }

    public Window getActiveWindow() {
        if (activeWindowId == null) return null;
        return windows.get(activeWindowId);
    }

    public List<Window> getOpenWindows() {
        List<Window> open = new ArrayList<>();
        for (Window w : windows.values()) {
            // A window counts only when it is both visible and not closed.
            if (w.isVisible() && !w.isClosed()) {
                open.add(w);
            }
        }
        return open;
    }

    public void setTheme(String themeId) {
        if (themeId != null) {
            // Any non-null name is accepted as is; null is ignored and the current theme is kept.
            currentTheme = themeId;
            log.info("Theme set: {}", themeId);
        }
    }

    public String getCurrentTheme() {
        return currentTheme;
    }

    public WindowDiagnostics getDiagnostics() {
        return diagnostics;
    }
}
