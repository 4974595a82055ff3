package com.mivetix.core.serialization;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SchemaManager {

    private static final Logger log = LoggerFactory.getLogger(SchemaManager.class);

    private final Map<String, SchemaDefinition> schemas = new ConcurrentHashMap<>();
    private final Map<String, Integer> schemaVersions = new ConcurrentHashMap<>();
    private final Map<String, Map<Integer, SchemaDefinition>> allVersions = new ConcurrentHashMap<>();

    public void registerSchema(SchemaDefinition schema) {
        String key = schema.schemaId();
        if (schemas.containsKey(key)) {
            SchemaDefinition existing = schemas.get(key);
            if (existing.version() >= schema.version()) {
                log.warn("Schema {} version {} already registered, ignoring version {}", key, existing.version(), schema.version());
                return;
            }
        }
        schemas.put(key, schema);
        schemaVersions.put(key, schema.version());
        allVersions.computeIfAbsent(key, k -> new ConcurrentHashMap<>()).put(schema.version(), schema);
        log.info("Schema registered: {} (v{})", key, schema.version());
    }

    public SchemaDefinition getSchema(String schemaId) {
        return schemas.get(schemaId);
    }

    public SchemaDefinition getSchema(String schemaId, int version) {
        Map<Integer, SchemaDefinition> versions = allVersions.get(schemaId);
        return versions == null ? null : versions.get(version);
    }

    public Collection<SchemaDefinition> getAllSchemas() {
        return schemas.values();
    }

    public Collection<SchemaDefinition> getByNamespace(String namespace) {
        return schemas.values().stream().filter(s -> s.namespace().equals(namespace)).toList();
    }

    public int getLatestVersion(String schemaId) {
        return schemaVersions.getOrDefault(schemaId, -1);
    }

    /**
     * Checks whether a newer schema version is backward-compatible with an older one.
     * Compatibility requires the object type to match, the new version to be strictly greater,
     * and all required fields from the old schema to still be present in the new schema.
     *
     * @param oldSchema the older schema version to check against; must not be null
     * @param newSchema the newer schema version to validate; must not be null
     * @return true if newSchema is backward-compatible with oldSchema, false otherwise
     */
    public boolean validateCompatibility(SchemaDefinition oldSchema, SchemaDefinition newSchema) {
        if (!oldSchema.objectType().equals(newSchema.objectType())) {
            return false;
        }
        if (newSchema.version() <= oldSchema.version()) {
            return false;
        }
        for (FieldDefinition oldField : oldSchema.fields()) {
            if (oldField.required()) {
                boolean stillPresent = newSchema.fields().stream()
                    .anyMatch(f -> f.name().equals(oldField.name()));
                if (!stillPresent) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Looks up the schema to deprecate; no deprecation state is stored yet.
     *
     * @param schemaId the ID of the schema to deprecate; must not be null
     */
    public void deprecateSchema(String schemaId) {
        SchemaDefinition existing = schemas.get(schemaId);
        if (existing == null) return;
    }

    public int count() { return schemas.size(); }

    public void clear() { schemas.clear(); schemaVersions.clear(); allVersions.clear(); }
}
