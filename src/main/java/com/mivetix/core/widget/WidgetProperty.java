/*
 * Record tying a property key to its value and a type name.
 */
package com.mivetix.core.widget;

public record WidgetProperty(String key, Object value, String type) {
}
