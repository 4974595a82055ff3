/*
 * Immutable description of one project asset: its id, type, name, url and tags.
 */
package com.mivetix.core.creative;

public record AssetReference(String assetId, String type, String name, String url, String tags) {}
