/*
 * Release description: version, file list, per-file hashes, signature and generation time.
 */
package com.mivetix.core.antitamper;

import java.util.List;
import java.util.Map;

public record ReleaseManifest(
        String version,
        List<String> files,
        Map<String, String> hashes,
        String signature,
        long generatedAt
) {}
