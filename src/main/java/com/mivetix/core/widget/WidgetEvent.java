/*
 * Record bundling an event's type, widget id, timestamp and a free-form data map.
 */
package com.mivetix.core.widget;

import java.util.Map;

public record WidgetEvent(String type, String widgetId, long timestamp, Map<String, Object> data) {
}
