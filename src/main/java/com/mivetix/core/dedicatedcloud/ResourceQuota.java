package com.mivetix.core.dedicatedcloud;

/**
 * Represents resource quota allocation for a tenant.
 *
 * @param tenantId   the tenant this quota belongs to
 * @param resourceType the type of resource
 * @param limit      the maximum allowed amount
 * @param used       the current usage
 */
public record ResourceQuota(
        String tenantId,
        String resourceType,
        long limit,
        long used
) {}
