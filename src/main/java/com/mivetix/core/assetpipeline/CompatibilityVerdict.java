/*
 * Carries whether an asset is compatible, the version and loader checked, and the issues found.
 */
package com.mivetix.core.assetpipeline;

import java.util.List;

public record CompatibilityVerdict(boolean compatible, String mcVersion,
                                   String loader, List<String> issues) {}
