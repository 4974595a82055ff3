package com.mivetix.core.enterpriseedition;

import java.time.Instant;
import java.util.List;

/**
 * Immutable deployment of one package to listed devices, with a free-text status.
 */
public record DeploymentJob(String jobId, String organizationId, String packageId, List<String> deviceIds, String status, Instant createdAt) {}
