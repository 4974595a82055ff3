/*
 * Wire formats a schema can use; JSON is the resolver's fallback default.
 */
package com.mivetix.core.serialization;

public enum SerializationFormat {
    JSON, YAML, TOML, XML, CBOR, MESSAGEPACK, BINARY_HERO
}
