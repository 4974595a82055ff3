/*
 * A user report against a target, with its category and evidence.
 */
package com.mivetix.core.moderation;

public record Report(String id, String reporterId, String targetId,
                      String reason, String category, String evidence, long createdAt) {}
