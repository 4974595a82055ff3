package com.mivetix.core.widget;

/** A UI widget that a {@link WidgetFactory} creates and {@link WidgetManager} renders when visible. */
public interface Widget {
    String getId();

    String getType();

    boolean isVisible();

    /** Draws the widget. */
    void render();
}
