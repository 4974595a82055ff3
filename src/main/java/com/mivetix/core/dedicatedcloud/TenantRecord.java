package com.mivetix.core.dedicatedcloud;

import java.time.Instant;

/**
 * Represents a tenant in the dedicated cloud environment.
 *
 * @param tenantId    unique tenant identifier
 * @param name        tenant display name
 * @param adminEmail  admin contact email
 * @param tier        pricing tier
 * @param createdAt   tenant creation timestamp
 * @param active      whether the tenant is currently active
 */
public record TenantRecord(
        String tenantId,
        String name,
        String adminEmail,
        String tier,
        Instant createdAt,
        boolean active
) {}
