/*
 * Record describing one schema version, keyed by schemaId and version; its compression and
 * encryption choices set the byte pipeline's steps.
 */
package com.mivetix.core.serialization;

import java.util.List;
import java.util.Map;

public record SchemaDefinition(
    String schemaId,
    String objectType,
    String namespace,
    int version,
    List<FieldDefinition> fields,
    List<String> requiredFields,
    List<String> optionalFields,
    Map<String,String> defaultValues,
    String migrationStrategy,
    CompressionAlgorithm compression,
    EncryptionAlgorithm encryption
) {}
