/*
 * Immutable record of a creator, its verification flag and its registration time.
 */
package com.mivetix.core.marketplaceservice;

public record CreatorProfile(String creatorId, String name, boolean verified, long registeredAt) {
}
