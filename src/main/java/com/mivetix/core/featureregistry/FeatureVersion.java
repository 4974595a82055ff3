/*
 * One registered version of a feature and its compatibility flag.
 */
package com.mivetix.core.featureregistry;

public record FeatureVersion(String versionId, String version,
        boolean compatible, String compatibilityRange) {}
