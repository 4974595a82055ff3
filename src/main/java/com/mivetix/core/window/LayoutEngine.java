/*
 * Tracks, for each window id, a layout type name and the constraint maps of the widgets placed in
 * that window. It reports invalid calls and layout changes to a WindowDiagnostics. The no-argument
 * constructor creates its own diagnostics, while the other uses one supplied by the caller.
 * setLayout and addWidget both create a window's widget map on first use, but only setLayout
 * records a layout type. layout then checks that a type exists and counts a change.
 */
package com.mivetix.core.window;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LayoutEngine {

    private static final Logger log = LoggerFactory.getLogger(LayoutEngine.class);

    private final Map<String, String> layouts = new ConcurrentHashMap<>();
    /**
     * The outer key is the window id, the inner key the widget id, and the innermost map holds
     * that widget's constraints.
     */
    private final Map<String, Map<String, Map<String, Object>>> widgets = new ConcurrentHashMap<>();
    private final WindowDiagnostics diagnostics;

    /**
     * Passing another component's diagnostics, such as WindowManager.getDiagnostics(), puts layout
     * errors and changes into that component's report.
     */
    public LayoutEngine(WindowDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    public LayoutEngine() {
        this.diagnostics = new WindowDiagnostics();
    }

    public void setLayout(String windowId, String layoutType) {
        if (windowId == null || layoutType == null) {
            diagnostics.recordError("LayoutEngine", "Invalid layout parameters");
            return;
        }
        layouts.put(windowId, layoutType);
        // A window's existing widgets are kept when its layout type changes; only a window seen
        // for the first time gets an empty map.
        if (!widgets.containsKey(windowId)) {
            widgets.put(windowId, new ConcurrentHashMap<>());
        }
        // Every call counts as a change, even when the same type is set again.
        diagnostics.recordLayoutChange();
        log.info("Layout set for {}: {}", windowId, layoutType);
    }

    public String getLayout(String windowId) {
        if (windowId == null) return null;
        return layouts.get(windowId);
    }

    public void addWidget(String windowId, String widgetId, Map<String, Object> constraints) {
        if (windowId == null || widgetId == null) {
            diagnostics.recordError("LayoutEngine", "Invalid widget parameters");
            return;
        }
        Map<String, Map<String, Object>> windowWidgets = widgets.computeIfAbsent(windowId, k -> new ConcurrentHashMap<>());
        // The constraints are copied, so later edits to the caller's map do not reach the engine.
        // A null map becomes an empty one, and re-adding a widget replaces its constraints
        // entirely. A null key or value inside constraints makes the ConcurrentHashMap copy throw
        // NullPointerException.
        windowWidgets.put(widgetId, constraints != null ? new ConcurrentHashMap<>(constraints) : new ConcurrentHashMap<>());
        log.info("Widget added: {} to {}", widgetId, windowId);
    }

    public void removeWidget(String windowId, String widgetId) {
        // Unlike the other mutators, this ignores nulls and unknown ids without recording an
        // error. It leaves the window's map, even if now empty, and its layout in place.
        if (windowId == null || widgetId == null) return;
        Map<String, Map<String, Object>> windowWidgets = widgets.get(windowId);
        if (windowWidgets != null) {
            windowWidgets.remove(widgetId);
        }
    }

    public void updateConstraints(String windowId, String widgetId, Map<String, Object> constraints) {
        if (windowId == null || widgetId == null || constraints == null) {
            diagnostics.recordError("LayoutEngine", "Invalid constraint update parameters");
            return;
        }
        // Unlike addWidget, this ignores an unknown window without creating its map or recording
        // an error.
        Map<String, Map<String, Object>> windowWidgets = widgets.get(windowId);
        if (windowWidgets != null) {
            Map<String, Object> existing = windowWidgets.get(widgetId);
            if (existing != null) {
                // Merges keys, so {x:1, y:2} updated with {y:5} becomes {x:1, y:5}. A widget not
                // yet in the window gets a copy of the new constraints.
                existing.putAll(constraints);
            } else {
                windowWidgets.put(widgetId, new ConcurrentHashMap<>(constraints));
            }
        }
    }

    public List<WidgetConstraint> getWidgets(String windowId) {
        if (windowId == null) return Collections.emptyList();
        Map<String, Map<String, Object>> windowWidgets = widgets.get(windowId);
        if (windowWidgets == null) return Collections.emptyList();

        List<WidgetConstraint> result = new ArrayList<>();
        // A window that received widgets but never had setLayout called reports the layout type
        // "default".
        String layoutType = layouts.getOrDefault(windowId, "default");
        for (Map.Entry<String, Map<String, Object>> entry : windowWidgets.entrySet()) {
            // Each record gets the engine's stored constraint map itself, so changes made through
            // the returned record show up in the engine and the other way round.
            result.add(new WidgetConstraint(entry.getKey(), layoutType, entry.getValue()));
        }
        return result;
    }

    public void layout(String windowId) {
        if (windowId == null) {
            diagnostics.recordError("LayoutEngine", "Null windowId for layout");
            return;
        }
        // A window with widgets but no setLayout call fails here, because only setLayout fills the
        // layouts map.
        String layoutType = layouts.get(windowId);
        if (layoutType == null) {
            diagnostics.recordError("LayoutEngine", "No layout set for window");
            return;
        }
        log.info("Layout applied: {} type={}", windowId, layoutType);
        // This shares the counter with setLayout, so setLayout followed by layout counts two
        // changes.
        diagnostics.recordLayoutChange();
    }

    public WindowDiagnostics getDiagnostics() {
        return diagnostics;
    }
}
