/*
 * Builds a single-line JSON object from an entry's id, timestamp, severity, logger name, message
 * and, when present, its properties. Every property value is written as a JSON string via
 * String.valueOf.
 */
package com.mivetix.core.logging;

import java.util.stream.Collectors;

public class JsonFormatter {
    public String format(LogEntry entry) {
        String props = entry.properties().entrySet().stream()
                .map(e -> "\"" + e.getKey() + "\":\"" + escape(String.valueOf(e.getValue())) + "\"")
                .collect(Collectors.joining(","));
        return "{\"logId\":\"" + entry.logId() + "\","
                + "\"timestamp\":\"" + entry.timestamp() + "\","
                + "\"severity\":\"" + entry.severity() + "\","
                + "\"loggerName\":\"" + entry.loggerName() + "\","
                + "\"message\":\"" + escape(entry.message()) + "\""
                + (props.isEmpty() ? "" : ",\"properties\":{" + props + "}")
                + "}";
    }

    /**
     * Only backslashes and double quotes are escaped, and null becomes an empty string.
     */
    private String escape(String s) {
        if (s == null) return "";
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
