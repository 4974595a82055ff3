/*
 * Holds a window's fixed id, title and size, plus four volatile state flags that each method sets
 * together. After close, minimize, maximize and restore return at once, so a closed window stays
 * closed and hidden. Minimize and maximize exclude each other, and restore clears both.
 */
package com.mivetix.core.window;

public class Window {
    private final String id;
    private final String title;
    private final int width;
    private final int height;
    /**
     * New windows start visible, with every other flag false.
     */
    private volatile boolean visible = true;
    private volatile boolean closed;
    private volatile boolean minimized;
    private volatile boolean maximized;

    public Window(String id, String title, int width, int height) {
        this.id = id;
        this.title = title;
        this.width = width;
        this.height = height;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public boolean isVisible() { return visible; }
    public boolean isClosed() { return closed; }
    public boolean isMinimized() { return minimized; }
    public boolean isMaximized() { return maximized; }

    /**
     * Close has no guard, so it works from any state and may be repeated.
     */
    public void close() {
        closed = true;
        visible = false;
    }

    public void minimize() {
        if (closed) return;
        minimized = true;
        maximized = false;
        visible = false;
    }

    public void maximize() {
        if (closed) return;
        maximized = true;
        minimized = false;
        visible = true;
    }

    /**
     * Restore returns a minimized or maximized window to a normal visible state.
     */
    public void restore() {
        if (closed) return;
        minimized = false;
        maximized = false;
        visible = true;
    }
}
