/*
 * Immutable project state; timestamps are epoch milliseconds, and updates replace the whole
 * record.
 */
package com.mivetix.core.creatorportal;

public record CreatorProject(
        String id, String creatorId, String name,
        String type, String status, long createdAt, long updatedAt
) {}
