package com.mivetix.core.dedicatedcloud;

import java.time.Instant;

/**
 * Represents the current status of a deployment.
 *
 * @param deploymentId the deployment identifier
 * @param status       the current status
 * @param lastUpdated  when the status was last updated
 * @param message      a descriptive message about the status
 */
public record DeploymentStatus(
        String deploymentId,
        String status,
        Instant lastUpdated,
        String message
) {}
