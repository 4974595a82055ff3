/*
 * Service health counts plus rule ids of critical active alerts.
 */
package com.mivetix.core.monitoringservice;

import java.util.List;

public record ServiceOverview(
    int totalServices, int healthy, int degraded, int down,
    List<String> criticalAlerts
) {}
