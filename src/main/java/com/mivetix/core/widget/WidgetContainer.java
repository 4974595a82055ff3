/*
 * Holds child widgets keyed by their own id in a concurrent map, so adding a widget whose id is
 * already present replaces the earlier one. Lookups and removals ignore a null id. getChildren
 * hands back a fresh list, so later adds and removes in the container do not change a list already
 * returned.
 */
package com.mivetix.core.widget;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class WidgetContainer {

    private final ConcurrentHashMap<String, Widget> children = new ConcurrentHashMap<>();

    public void addChild(Widget widget) {
        if (widget != null) {
            // The key comes from the widget itself, and ConcurrentHashMap throws
            // NullPointerException if getId returns null.
            children.put(widget.getId(), widget);
        }
    }

    public boolean removeChild(String widgetId) {
        if (widgetId == null) {
            return false;
        }
        // True only when a widget was actually mapped to this id, so removing an unknown id
        // returns false.
        return children.remove(widgetId) != null;
    }

    public List<Widget> getChildren() {
        return new ArrayList<>(children.values());
    }

    public Widget getChild(String widgetId) {
        if (widgetId == null) {
            return null;
        }
        return children.get(widgetId);
    }

    public void layout() {
    }

    public void clear() {
        children.clear();
    }

    public int childCount() {
        return children.size();
    }
}
