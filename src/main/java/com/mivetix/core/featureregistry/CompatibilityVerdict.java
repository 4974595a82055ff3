/*
 * Outcome of one compatibility check, with its readable reason.
 */
package com.mivetix.core.featureregistry;

public record CompatibilityVerdict(boolean compatible, String version,
        String targetVersion, String reason) {}
