/*
 * Immutable audit record of one action with details and timestamp.
 */
package com.mivetix.core.webdashboard;

public record AuditEntry(String id, String action, String details, long timestamp) {}
