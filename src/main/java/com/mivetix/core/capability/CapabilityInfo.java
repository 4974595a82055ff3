package com.mivetix.core.capability;

import java.util.List;

/**
 * Metadata describing a platform capability.
 */
public record CapabilityInfo(
    String capabilityId,
    String namespace,
    String displayName,
    String description,
    String provider,
    String apiVersion,
    String semanticVersion,
    String stability,
    List<String> requiredPermissions,
    List<String> supportedPlatforms,
    List<String> minecraftVersions,
    List<String> tags,
    List<String> dependencies,
    List<String> optionalDependencies
) {}
