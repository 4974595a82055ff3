/*
 * Immutable audit entry naming actor, action, entity, details and recording time.
 */
package com.mivetix.core.compliance;

public record AuditRecord(
    String id,
    String actor,
    String action,
    String entity,
    String details,
    long timestamp
) {}
