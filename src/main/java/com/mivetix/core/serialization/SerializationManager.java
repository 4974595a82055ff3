package com.mivetix.core.serialization;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SerializationManager {

    private static final Logger log = LoggerFactory.getLogger(SerializationManager.class);

    private final SerializerRegistry registry;
    private final SerializerResolver resolver;
    private final SchemaManager schemaManager;
    private final ValidationEngine validationEngine;
    private final MigrationCoordinator migrationCoordinator;
    private final CompressionManager compressionManager;
    private final EncryptionAdapter encryptionAdapter;
    private final Map<String, Object> serializationPolicies = new ConcurrentHashMap<>();

    public SerializationManager(SerializerRegistry registry, SerializerResolver resolver, SchemaManager schemaManager,
                                ValidationEngine validationEngine, MigrationCoordinator migrationCoordinator,
                                CompressionManager compressionManager, EncryptionAdapter encryptionAdapter) {
        this.registry = registry;
        this.resolver = resolver;
        this.schemaManager = schemaManager;
        this.validationEngine = validationEngine;
        this.migrationCoordinator = migrationCoordinator;
        this.compressionManager = compressionManager;
        this.encryptionAdapter = encryptionAdapter;
    }

    /**
     * Serializes the given object using the specified schema.
     *
     * <p>Applies schema migration if the schema is outdated, validates the object against the schema,
     * then serializes using the resolved format, compresses, and encrypts.</p>
     *
     * @param schemaId the schema to use; must not be null
     * @param object the object to serialize; must not be null
     * @return the serialized bytes, or empty array if the schema is unknown or validation fails
     */
    public byte[] serialize(String schemaId, Object object) {
        SchemaDefinition schema = schemaManager.getSchema(schemaId);
        if (schema == null) {
            log.warn("Unknown schema: {}", schemaId);
            return new byte[0];
        }
        SchemaDefinition resolved = migrationCoordinator.resolve(schema);
        if (!validationEngine.validate(resolved, object)) {
            log.warn("Validation failed for schema: {}", schemaId);
            return new byte[0];
        }
        SerializationFormat format = resolver.resolveFormat(schemaId);
        byte[] encoded = resolver.serialize(resolved.objectType(), resolved.namespace(), object, format);
        byte[] compressed = compressionManager.compress(encoded, resolved.compression());
        byte[] encrypted = encryptionAdapter.encrypt(compressed, resolved.encryption());
        log.debug("Serialized object with schema {} using format {}", schemaId, format);
        return encrypted;
    }

    /**
     * Deserializes the given bytes into an object of the specified type using the given schema.
     *
     * <p>Decrypts, decompresses, resolves any schema migration, deserializes using the resolved
     * format, then validates the result before returning.</p>
     *
     * @param schemaId the schema to use; must not be null
     * @param data the raw bytes to deserialize; must not be null
     * @param type the target type class; must not be null
     * @param <T> the type of the deserialized object
     * @return the deserialized object, or null if the schema is unknown or validation fails
     */
    public <T> T deserialize(String schemaId, byte[] data, Class<T> type) {
        SchemaDefinition schema = schemaManager.getSchema(schemaId);
        if (schema == null) {
            log.warn("Unknown schema: {}", schemaId);
            return null;
        }
        SchemaDefinition resolved = migrationCoordinator.resolve(schema);
        byte[] decrypted = encryptionAdapter.decrypt(data, resolved.encryption());
        byte[] decompressed = compressionManager.decompress(decrypted, resolved.compression());
        SerializationFormat format = resolver.resolveFormat(schemaId);
        T object = resolver.deserialize(resolved.objectType(), resolved.namespace(), decompressed, format, type);
        if (!validationEngine.validate(resolved, object)) {
            log.warn("Deserialization validation failed for schema: {}", schemaId);
            return null;
        }
        log.debug("Deserialized object with schema {} using format {}", schemaId, format);
        return object;
    }

    public void setPolicy(String key, Object value) {
        serializationPolicies.put(key, value);
    }

    public Object getPolicy(String key) {
        return serializationPolicies.get(key);
    }
}
