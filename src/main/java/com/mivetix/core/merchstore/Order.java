/*
 * Placed order: items, total, status text, payment method and creation time.
 */
package com.mivetix.core.merchstore;

import java.time.Instant;
import java.util.List;

public record Order(String orderId, String userId, List<CartItem> items, double total, String status, String paymentMethod, Instant createdAt) {}
