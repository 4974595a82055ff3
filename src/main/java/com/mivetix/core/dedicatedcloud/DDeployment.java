package com.mivetix.core.dedicatedcloud;

import java.time.Instant;

/**
 * Represents a deployment record for a dedicated cloud tenant.
 *
 * @param deploymentId unique deployment identifier
 * @param tenantId     the tenant this deployment belongs to
 * @param serviceName  name of the deployed service
 * @param version      deployed version
 * @param status       current deployment status (deploying, rolled-back, etc.)
 * @param createdAt    deployment creation timestamp
 */
public record DDeployment(
        String deploymentId,
        String tenantId,
        String serviceName,
        String version,
        String status,
        Instant createdAt
) {}
