/*
 * Central registry that maps type names to factories and widget ids to live widgets. It builds
 * widgets through the matching factory and keeps its own WidgetDiagnostics in step with each
 * creation, destruction and render. A factory must be registered with registerWidget before
 * createWidget can build that type; otherwise creation records an error and returns null. Both
 * maps are concurrent, and the render and query methods iterate the live widget map, so they see
 * whatever is present during the pass.
 */
package com.mivetix.core.widget;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WidgetManager {

    private static final Logger log = LoggerFactory.getLogger(WidgetManager.class);

    private final Map<String, WidgetFactory> factories = new ConcurrentHashMap<>();
    private final Map<String, Widget> widgets = new ConcurrentHashMap<>();
    private final WidgetDiagnostics diagnostics = new WidgetDiagnostics();

    public boolean registerWidget(String type, WidgetFactory factory) {
        if (type == null || factory == null) {
            diagnostics.recordError("WidgetManager", "Invalid widget registration");
            return false;
        }
        // A second registration under the same type replaces the earlier factory without any
        // error.
        factories.put(type, factory);
        log.info("Widget factory registered: {}", type);
        return true;
    }

    public Widget createWidget(String type, String id, Map<String, Object> props) {
        if (type == null || id == null) {
            diagnostics.recordError("WidgetManager", "Invalid widget creation parameters");
            return null;
        }

        WidgetFactory factory = factories.get(type);
        if (factory == null) {
            diagnostics.recordError("WidgetManager", "No factory for type: " + type);
            return null;
        }

        // props is passed through unchanged and may be null. If the factory returns null, nothing
        // is stored or counted.
        Widget widget = factory.createWidget(type, id, props);
        if (widget != null) {
            // Reusing an id replaces the old widget, so it is counted as destroyed first to keep
            // the active count equal to the map size. For example, two creates with id "a" give
            // total 2 and active 1.
            if (widgets.put(id, widget) != null) diagnostics.recordWidgetDestroyed();
            diagnostics.recordWidgetCreated();
            log.info("Widget created: {} type={}", id, type);
        }
        return widget;
    }

    public Widget getWidget(String widgetId) {
        if (widgetId == null) {
            return null;
        }
        return widgets.get(widgetId);
    }

    public void destroyWidget(String widgetId) {
        if (widgetId == null) {
            return;
        }
        // Only a widget that was actually removed adjusts the count, so destroying an unknown or
        // already destroyed id does nothing.
        Widget removed = widgets.remove(widgetId);
        if (removed != null) {
            diagnostics.recordWidgetDestroyed();
            log.info("Widget destroyed: {}", widgetId);
        }
    }

    public void renderWidgets() {
        // Only visible widgets render, and each render adds one to the render counter. Hidden
        // widgets are skipped without any record.
        for (Widget widget : widgets.values()) {
            if (widget.isVisible()) {
                widget.render();
                diagnostics.recordRenderCall();
            }
        }
    }

    public List<Widget> getWidgetsByType(String type) {
        if (type == null) {
            return List.of();
        }

        List<Widget> result = new ArrayList<>();
        for (Widget widget : widgets.values()) {
            // Calling equals on the argument copes with a widget whose getType returns null.
            if (type.equals(widget.getType())) {
                result.add(widget);
            }
        }
        return result;
    }

    /**
     * Active here means visible, which is not the same as the diagnostics' active count of stored
     * widgets.
     */
    public List<Widget> getActiveWidgets() {
        List<Widget> active = new ArrayList<>();
        for (Widget widget : widgets.values()) {
            if (widget.isVisible()) {
                active.add(widget);
            }
        }
        return active;
    }

    /**
     * Returns the same instance this manager updates, so readers see live counters.
     */
    public WidgetDiagnostics getDiagnostics() {
        return diagnostics;
    }
}
