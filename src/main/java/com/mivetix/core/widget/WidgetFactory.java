/*
 * Contract for building widgets of one type; WidgetManager looks factories up by type and calls
 * createWidget.
 */
package com.mivetix.core.widget;

import java.util.Map;

public interface WidgetFactory {

    Widget createWidget(String type, String id, Map<String, Object> properties);

    String getType();

    String getDescription();

    Map<String, Object> getDefaultProperties();

    boolean validateProperties(Map<String, Object> properties);
}
