/*
 * SBOM output that holds the asset's dependency and license lists with a format label.
 */
package com.mivetix.core.copyright;

import java.util.List;

public record SBOMRecord(
        String assetId, String format, List<String> dependencies,
        List<String> licenses, long generatedAt
) {}
