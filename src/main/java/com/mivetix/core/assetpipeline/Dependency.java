package com.mivetix.core.assetpipeline;

/**
 * Names a dependency with its version, kind and where it was found, all as free-form strings.
 */
public record Dependency(String name, String version, String type, String source) {}
