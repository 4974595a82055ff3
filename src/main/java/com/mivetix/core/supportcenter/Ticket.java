/*
 * Immutable support ticket with status, optional assignee and creation and update times.
 */
package com.mivetix.core.supportcenter;

public record Ticket(String id, String userId, String subject, String description,
                      String category, String status, String assigneeId,
                      long createdAt, long updatedAt) {}
