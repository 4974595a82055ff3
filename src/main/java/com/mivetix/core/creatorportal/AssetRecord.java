/*
 * Immutable asset metadata; uploadedAt holds epoch milliseconds from the upload call.
 */
package com.mivetix.core.creatorportal;

public record AssetRecord(
    String id, String projectId, String fileName,
    String contentType, long sizeBytes, long uploadedAt
) {}
