/*
 * Record pairing a widget id with its window's layout type and constraint map.
 */
package com.mivetix.core.window;

import java.util.Map;

public record WidgetConstraint(String widgetId, String layoutType, Map<String, Object> constraints) {
}
