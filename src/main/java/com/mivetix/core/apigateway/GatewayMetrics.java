/*
 * Immutable gateway metrics snapshot returned by GatewayManager.getMetrics.
 */
package com.mivetix.core.apigateway;

public record GatewayMetrics(long totalRequests, double avgLatency, int activeRoutes, int healthyServices, int cacheHitRate) {}
