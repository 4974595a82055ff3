/*
 * A moderation case with its status, moderator and timestamps.
 */
package com.mivetix.core.moderation;

public record ModerationCase(String id, String reportId, String status,
                              String moderatorId, long createdAt, long updatedAt) {}
