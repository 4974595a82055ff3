/*
 * Health entry for one named component. The compact constructor turns nulls into defaults (status
 * "unknown") and clamps negative latency to zero.
 */
package com.mivetix.core.website;

public record ComponentHealth(String name, String status, long latencyMs, String message) {
    public ComponentHealth {
        if (name == null) name = "";
        if (status == null) status = "unknown";
        if (message == null) message = "";
        if (latencyMs < 0) latencyMs = 0;
    }
}
