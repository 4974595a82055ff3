/*
 * A flag key, its on/off state and its owning feature.
 */
package com.mivetix.core.featureregistry;

public record FeatureFlag(String flagKey, boolean enabled, String featureId) {}
