/*
 * Carries one security event as an immutable record whose compact constructor replaces null text
 * fields and a null timestamp with defaults, so readers such as SecurityAuditLog can use them
 * without null checks.
 */
package com.mivetix.core.security;

import java.time.Instant;

public record SecurityEvent(
    String id,
    String source,
    EventType type,
    EventSeverity severity,
    String description,
    Instant timestamp,
    String subject,
    String detail
) {

    public enum EventType {
        AUTH_ATTEMPT,
        PERMISSION_DENIED,
        INTEGRITY_VIOLATION,
        UNTRUSTED_SOURCE,
        SANDBOX_VIOLATION,
        CONFIG_MODIFICATION,
        FILE_ACCESS,
        NETWORK_ACCESS,
        PLUGIN_LOAD,
        AUDIT_LOG
    }

    /**
     * SecurityAuditLog filters by ordinal, so this declaration order defines severity rank, and
     * reordering changes its results.
     */
    public enum EventSeverity {
        INFO, WARNING, ERROR, CRITICAL
    }

    public SecurityEvent {
        // type and severity get no default and may stay null; a null timestamp becomes the
        // construction time.
        if (id == null) id = "";
        if (source == null) source = "unknown";
        if (timestamp == null) timestamp = Instant.now();
        if (description == null) description = "";
        if (subject == null) subject = "";
        if (detail == null) detail = "";
    }
}
