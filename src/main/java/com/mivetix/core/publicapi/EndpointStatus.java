package com.mivetix.core.publicapi;

/**
 * Endpoint counts by state: total, deprecated, healthy and degraded.
 */
public record EndpointStatus(int totalEndpoints, int deprecated,
                                      int healthy, int degraded) {}
