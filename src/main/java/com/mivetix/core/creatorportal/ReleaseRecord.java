/*
 * Immutable release; publishedAt is 0 until ReleaseManager.publish sets epoch milliseconds.
 */
package com.mivetix.core.creatorportal;

public record ReleaseRecord(
    String id, String projectId, String version,
    String changelog, String status, long createdAt, long publishedAt
) {}
