package com.mivetix.core.sharedcore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serialization library for object to JSON/string conversions.
 */
public class SerializationLibrary {

    private static final Logger log = LoggerFactory.getLogger(SerializationLibrary.class);

    /**
     * Serializes an object to string.
     * @param obj the object to serialize
     * @return the string representation
     */
    public String serialize(Object obj) {
        if (obj == null) {
            log.warn("serialize called with null object");
            return "null";
        }
        log.info("Serializing object: {}", obj.getClass().getName());
        return obj.toString();
    }

    /**
     * Deserializes a string to an object of the given type.
     * @param <T> the target type
     * @param json the JSON string
     * @param type the target class
     * @return the string itself for String, otherwise a new default instance, or null on failure
     */
    public <T> T deserialize(String json, Class<T> type) {
        if (json == null || type == null) {
            log.warn("deserialize called with null argument");
            return null;
        }
        log.info("Deserializing to type: {}", type.getName());
        if (type == String.class) {
            return (T) json;
        }
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            log.error(e, "Failed to deserialize to type: {}", type.getName());
            return null;
        }
    }

    /**
     * Serializes a list to a JSON array string.
     * @param items the list of items
     * @return the JSON array string
     */
    public String serializeList(List<?> items) {
        if (items == null) {
            log.warn("serializeList called with null list");
            return "[]";
        }
        log.info("Serializing list of {} items", items.size());
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) sb.append(",");
            sb.append(items.get(i) != null ? items.get(i).toString() : "null");
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Deserializes a JSON array string to a list of objects.
     * @param <T> the target type
     * @param json the JSON array string
     * @param type the target element class
     * @return an empty list
     */
    public <T> List<T> deserializeList(String json, Class<T> type) {
        if (json == null || type == null) {
            log.warn("deserializeList called with null argument");
            return new ArrayList<>();
        }
        log.info("Deserializing list to type: {}", type.getName());
        return new ArrayList<>();
    }

    /**
     * Wraps a JSON string in a map under the "_source" key.
     * @param json the JSON string
     * @return the map representation
     */
    public Map<String, Object> toMap(String json) {
        if (json == null) {
            log.warn("toMap called with null json");
            return new HashMap<>();
        }
        log.info("Converting JSON to map");
        Map<String, Object> map = new HashMap<>();
        map.put("_source", json);
        return map;
    }

    /**
     * Converts a map to a JSON string.
     * @param map the map to convert
     * @return the JSON string
     */
    public String toJson(Map<String, Object> map) {
        if (map == null) {
            log.warn("toJson called with null map");
            return "{}";
        }
        log.info("Converting map to JSON with {} entries", map.size());
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (!first) sb.append(",");
            sb.append("\"").append(entry.getKey()).append("\":");
            Object v = entry.getValue();
            if (v instanceof String) {
                sb.append("\"").append(v).append("\"");
            } else {
                sb.append(v);
            }
            first = false;
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * Checks whether a string is wrapped in matching object or array brackets.
     * @param json the JSON string to check
     * @return true if it looks like a JSON object or array, false otherwise
     */
    public boolean validate(String json) {
        if (json == null || json.isBlank()) {
            return false;
        }
        String trimmed = json.trim();
        return (trimmed.startsWith("{") && trimmed.endsWith("}")) ||
               (trimmed.startsWith("[") && trimmed.endsWith("]"));
    }
}
