package com.mivetix.core.experimentallab;

public record FeatureFlagState(
    String experimentId,
    String flagKey,
    boolean enabled,
    int rolloutPercentage
) {}
