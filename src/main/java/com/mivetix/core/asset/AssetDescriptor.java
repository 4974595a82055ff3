package com.mivetix.core.asset;

/**
 * Descriptor for an asset file
 */
public record AssetDescriptor(
        String id,
        AssetType type,
        String path,
        String source,
        long size,
        byte[] checksum
) {}
