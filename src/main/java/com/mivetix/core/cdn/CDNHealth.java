/*
 * Health snapshot returned by CDNManager.getHealth.
 */
package com.mivetix.core.cdn;

public record CDNHealth(
    String status,
    int activeEdges,
    double avgLatencyMs,
    long uptimeMs
) {}
