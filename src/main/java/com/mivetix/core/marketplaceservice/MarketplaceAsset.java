/*
 * Immutable asset record, so changing a field such as status means building a new instance.
 */
package com.mivetix.core.marketplaceservice;

public record MarketplaceAsset(String id, String name, String description,
                               String creatorId, String category,
                               String version, double price,
                               String status, long createdAt) {
}
