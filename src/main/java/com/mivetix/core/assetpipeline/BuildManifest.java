/*
 * Describes a built asset with its version, checksum, byte size, dependencies and compatible
 * versions.
 */
package com.mivetix.core.assetpipeline;

import java.util.List;

public record BuildManifest(String assetId, String version, String checksum,
                            long sizeBytes, List<String> dependencies,
                            List<String> compatibleVersions) {}
