package com.mivetix.core.serialization;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SerializerResolver {

    private static final Logger log = LoggerFactory.getLogger(SerializerResolver.class);

    private final SerializerRegistry registry;
    private final Map<String, SerializationFormat> formatPreferences = new ConcurrentHashMap<>();

    public SerializerResolver(SerializerRegistry registry) {
        this.registry = registry;
    }

    /**
     * Resolves the serialization format for a given schema ID, defaulting to JSON.
     *
     * @param schemaId the schema to look up a format for; must not be null
     * @return the registered format for that schema, or JSON as the default
     */
    public SerializationFormat resolveFormat(String schemaId) {
        return formatPreferences.getOrDefault(schemaId, SerializationFormat.JSON);
    }

    public void setFormatPreference(String schemaId, SerializationFormat format) {
        formatPreferences.put(schemaId, format);
    }

    /**
     * Resolves a serializer entry from the registry by type, namespace, and format.
     *
     * <p>Falls back to a JSON-format serializer for the same type and namespace if the
     * exact format is not registered. Logs a warning and returns null if nothing is found.</p>
     *
     * @param type the object type key; must not be null
     * @param namespace the namespace qualifier; must not be null
     * @param format the preferred serialization format; null falls back to JSON
     * @return the resolved serializer entry, or null if none found
     */
    public SerializerRegistry.SerializerEntry resolve(String type, String namespace, SerializationFormat format) {
        SerializerRegistry.SerializerEntry entry = registry.get(type, namespace, format);
        if (entry == null) {
            entry = registry.get(type, namespace, SerializationFormat.JSON);
        }
        if (entry == null) {
            log.warn("No serializer found for {} in namespace {} with format {}", type, namespace, format);
        }
        return entry;
    }

    public byte[] serialize(String objectType, String namespace, Object object, SerializationFormat format) {
        log.debug("Serializing object with format {}", format);
        SerializerRegistry.SerializerEntry entry = resolve(objectType, namespace, format);
        return entry == null ? new byte[0] : entry.handler().serialize(object);
    }

    public <T> T deserialize(String objectType, String namespace, byte[] data, SerializationFormat format, Class<T> type) {
        log.debug("Deserializing {} bytes with format {} to type {}", data.length, format, type);
        SerializerRegistry.SerializerEntry entry = resolve(objectType, namespace, format);
        return entry == null ? null : entry.handler().deserialize(data, type);
    }
}
