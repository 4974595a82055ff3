/*
 * Overlay with a stacking order, visibility and opacity held in volatile fields; it starts visible
 * at full opacity.
 */
package com.mivetix.core.overlay;

public class Overlay {
    private final String id;
    private volatile int zIndex;
    private volatile boolean visible = true;
    private volatile double opacity = 1.0;

    public Overlay(String name, int zIndex) {
        // The constructor's name argument becomes the id.
        this.id = name;
        this.zIndex = zIndex;
    }

    public String getId() { return id; }
    public int getZIndex() { return zIndex; }
    public boolean isVisible() { return visible; }
    public double getOpacity() { return opacity; }

    public void setZIndex(int zIndex) { this.zIndex = zIndex; }
    public void setVisible(boolean visible) { this.visible = visible; }
    /**
     * Opacity is stored as given; this class does not check its range.
     */
    public void setOpacity(double opacity) { this.opacity = opacity; }
}
