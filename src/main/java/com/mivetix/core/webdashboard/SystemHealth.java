/*
 * Immutable health snapshot with status label, uptime hours and service counts.
 */
package com.mivetix.core.webdashboard;

public record SystemHealth(String status, double uptimeHours, int activeServices, int degradedServices) {}
