package com.mivetix.core.marketplaceservice;

public record ReviewRecord(String id, String userId, String assetId, int rating, String comment, long createdAt) {
}
