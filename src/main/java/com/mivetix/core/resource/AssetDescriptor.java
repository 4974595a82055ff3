package com.mivetix.core.resource;

import java.util.Set;

/**
 * Describes metadata about a loadable asset.
 *
 * <p>Carries the asset's identity, type, version, location, and dependencies.</p>
 *
 * @param id            asset identifier
 * @param namespace     logical grouping namespace
 * @param type          classification of the asset
 * @param version       version string
 * @param checksum      integrity hash
 * @param location      asset location
 * @param size          byte size of the asset content
 * @param dependencies  IDs of other assets this one depends on
 * @param tags          free-form classification tags
 * @param displayName   human-readable name
 * @param provider      optional provider name
 * @param compression   compression identifier
 * @param lastModified  epoch millis when the asset source was last modified
 */
public record AssetDescriptor(
        String id,
        String namespace,
        String type,
        String version,
        String checksum,
        String location,
        long size,
        Set<String> dependencies,
        Set<String> tags,
        String displayName,
        String provider,
        String compression,
        long lastModified
) {
    /**
     * Compact constructor that replaces null fields with defaults.
     */
    public AssetDescriptor {
        if (id == null) id = "";
        if (namespace == null) namespace = "default";
        if (type == null) type = "DATA";
        if (version == null) version = "1.0.0";
        if (checksum == null) checksum = "";
        if (location == null) location = "";
        if (dependencies == null) dependencies = Set.of();
        if (tags == null) tags = Set.of();
        if (displayName == null) displayName = id;
        if (provider == null) provider = "";
        if (compression == null) compression = "none";
    }
}
