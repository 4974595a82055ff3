/*
 * A user's appeal of a moderation case, with its review status.
 */
package com.mivetix.core.moderation;

public record Appeal(String id, String caseId, String userId, String reason,
                      String status, String decision, long createdAt) {}
