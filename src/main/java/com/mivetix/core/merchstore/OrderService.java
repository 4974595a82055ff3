/*
 * Stores orders in memory by id and keeps, per user, their order ids in creation order. Orders are
 * immutable records, so status changes and cancellation store a replacement record under the same
 * id. Status is free text, and only cancelOrder inspects it.
 */
package com.mivetix.core.merchstore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OrderService {
    private static final Logger log = LoggerFactory.getLogger(OrderService.class);
    private final Map<String, Order> orders = new ConcurrentHashMap<>();
    private final Map<String, List<String>> userOrders = new ConcurrentHashMap<>();

    public Order createOrder(String userId, List<CartItem> items, double total, String paymentMethod) {
        var orderId = UUID.randomUUID().toString();
        var order = new Order(orderId, userId, items, total, "created", paymentMethod, Instant.now());
        orders.put(orderId, order);
        // A copy-on-write list lets getUserOrders read while other threads append ids.
        userOrders.computeIfAbsent(userId, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(orderId);
        log.info("Order created: {} for user {} total {}", orderId, userId, total);
        return order;
    }

    public Order getOrder(String orderId) {
        return orders.get(orderId);
    }

    public List<Order> getUserOrders(String userId) {
        // Ids are mapped back through orders, so the list reflects each order's latest status; a
        // user with no orders gets an empty list.
        return userOrders.getOrDefault(userId, List.of()).stream()
            .map(orders::get)
            .toList();
    }

    public Order updateOrderStatus(String orderId, String status) {
        var existing = orders.get(orderId);
        if (existing == null) return null;
        // Any status string replaces the current one without a transition check.
        var updated = new Order(orderId, existing.userId(), existing.items(), existing.total(),
            status, existing.paymentMethod(), existing.createdAt());
        orders.put(orderId, updated);
        log.info("Order {} status updated to {}", orderId, status);
        return updated;
    }

    public boolean cancelOrder(String orderId) {
        var existing = orders.get(orderId);
        if (existing == null) return false;
        // Only shipped or delivered orders refuse cancellation; cancelling an already cancelled
        // order returns true again.
        if ("shipped".equals(existing.status()) || "delivered".equals(existing.status())) return false;
        var updated = new Order(orderId, existing.userId(), existing.items(), existing.total(),
            "cancelled", existing.paymentMethod(), existing.createdAt());
        orders.put(orderId, updated);
        log.info("Order {} cancelled", orderId);
        return true;
    }
}
