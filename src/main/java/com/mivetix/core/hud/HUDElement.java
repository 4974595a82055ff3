/*
 * On-screen element with a fixed id and a mutable position, size and visibility, starting visible.
 * The fields are volatile, so a write from one thread is seen by readers on other threads. copy
 * gives an independent element with the same values.
 */
package com.mivetix.core.hud;

public class HUDElement {
    private final String id;
    private volatile int x;
    private volatile int y;
    private volatile int width;
    private volatile int height;
    private volatile boolean visible = true;

    public HUDElement(String id, int x, int y, int width, int height) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public String getId() { return id; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The constructor takes no visibility, so it is copied separately; otherwise a hidden element
     * would copy as visible.
     */
    public HUDElement copy() {
        HUDElement copy = new HUDElement(id, x, y, width, height);
        copy.visible = visible;
        return copy;
    }
}
