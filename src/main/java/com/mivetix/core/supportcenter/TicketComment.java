/*
 * Immutable comment attached to a ticket by its id.
 */
package com.mivetix.core.supportcenter;

public record TicketComment(String id, String ticketId, String author, String content, long createdAt) {}
