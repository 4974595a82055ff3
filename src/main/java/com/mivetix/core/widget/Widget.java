/*
 * Contract for a renderable element with an id, type and visibility.
 */
package com.mivetix.core.widget;

public interface Widget {
    String getId();

    String getType();

    boolean isVisible();

    void render();
}
