/*
 * Stores serialization handlers under the string key type:namespace:format, where format
 * contributes its enum name through string concatenation. register keeps the first handler for a
 * key and ignores later ones with a warning; unregister frees the key so a replacement can be
 * registered. Exact lookups are direct map reads, while getByType and getByNamespace scan every
 * entry. SerializerResolver picks handlers through get.
 */
package com.mivetix.core.serialization;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SerializerRegistry {

    private static final Logger log = LoggerFactory.getLogger(SerializerRegistry.class);

    private final Map<String, SerializerEntry> serializers = new ConcurrentHashMap<>();

    public void register(String type, String namespace, SerializationFormat format, SerializationHandler handler) {
        // Example: type Order, namespace billing and format JSON give the key Order:billing:JSON.
        String key = type + ":" + namespace + ":" + format;
        if (serializers.containsKey(key)) {
            log.warn("Duplicate serializer: {}", key);
            return;
        }
        serializers.put(key, new SerializerEntry(type, namespace, format, handler));
        log.debug("Serializer registered: {}", key);
    }

    public void unregister(String type, String namespace, SerializationFormat format) {
        String key = type + ":" + namespace + ":" + format;
        serializers.remove(key);
    }

    public SerializerEntry get(String type, String namespace, SerializationFormat format) {
        return serializers.get(type + ":" + namespace + ":" + format);
    }

    public Collection<SerializerEntry> getAll() {
        // Returns the map's live values view, so it reflects later registrations and removals.
        return serializers.values();
    }

    public Collection<SerializerEntry> getByType(String type) {
        return serializers.values().stream().filter(s -> s.type().equals(type)).toList();
    }

    public Collection<SerializerEntry> getByNamespace(String namespace) {
        return serializers.values().stream().filter(s -> s.namespace().equals(namespace)).toList();
    }

    public int count() { return serializers.size(); }

    public void clear() { serializers.clear(); }

    public record SerializerEntry(String type, String namespace, SerializationFormat format, SerializationHandler handler) {}

    public interface SerializationHandler {
        byte[] serialize(Object object);
        <T> T deserialize(byte[] data, Class<T> type);
    }
}
