/*
 * Preview image location, pixel dimensions and byte size for one cosmetic.
 */
package com.mivetix.core.cosmetics;

public record PreviewData(
    String cosmeticId,
    String previewUrl,
    int width,
    int height,
    long sizeBytes
) {
}
