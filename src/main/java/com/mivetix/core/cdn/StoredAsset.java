/*
 * Asset bytes with checksum and storage time in epoch milliseconds; OriginStore clones data.
 */
package com.mivetix.core.cdn;

public record StoredAsset(
    String assetId,
    byte[] data,
    String checksum,
    long storedAt
) {}
