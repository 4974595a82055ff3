/*
 * Return request for an order with status and optional processed time.
 */
package com.mivetix.core.merchstore;

import java.time.Instant;

public record ReturnRequest(String returnId, String orderId, String reason, String status, Instant createdAt, Instant processedAt) {}
