/*
 * Manifest fields: size in bytes, generation time in epoch milliseconds.
 */
package com.mivetix.core.cdn;

import java.util.List;

public record ReleaseManifest(
    String releaseId,
    String version,
    List<String> assetIds,
    long totalSize,
    long generatedAt,
    String checksum
) {}
