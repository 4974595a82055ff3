/*
 * Compression choices a schema can pick; NONE passes bytes through unchanged.
 */
package com.mivetix.core.serialization;

public enum CompressionAlgorithm {
    NONE, GZIP, ZSTD, LZ4
}
