/*
 * Immutable record describing one version of an asset, with its size in bytes.
 */
package com.mivetix.core.marketplaceservice;

public record AssetVersion(String assetId, String version, String changelog, long createdAt, long sizeBytes) {
}
