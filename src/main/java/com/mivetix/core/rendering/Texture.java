package com.mivetix.core.rendering;

/**
 * A loaded texture with its data and metadata.
 */
public record Texture(String name, byte[] data, long sizeBytes, long loadedAt) {
}
