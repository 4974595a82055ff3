/*
 * Upload metadata only: size in bytes and upload time, not the bytes themselves.
 */
package com.mivetix.core.advertising;

public record CreativeAsset(String id, String campaignId, String name, long dataSize, long uploadedAt) {
}
