package com.mivetix.core.dedicatedcloud;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages service deployments for dedicated cloud tenants.
 */
public class DeploymentService {

    private static final Logger log = LoggerFactory.getLogger(DeploymentService.class);

    private final Map<String, DDeployment> deployments;

    /**
     * Creates a deployment service with an empty deployment map.
     */
    public DeploymentService() {
        this.deployments = new ConcurrentHashMap<>();
    }

    /**
     * Deploys a service version to a tenant.
     *
     * @param tenantId    the tenant identifier
     * @param serviceName the service name
     * @param version     the version to deploy
     * @return the created deployment
     */
    public DDeployment deploy(String tenantId, String serviceName, String version) {
        String id = UUID.randomUUID().toString();
        DDeployment deployment = new DDeployment(
                id, tenantId, serviceName, version, "deploying", Instant.now());
        deployments.put(id, deployment);
        log.info("Deployment started for {} {} on tenant {}: {}", serviceName, version, tenantId, id);
        return deployment;
    }

    /**
     * Returns a deployment by identifier.
     *
     * @param deploymentId the deployment identifier
     * @return the deployment, or {@code null} if not found
     */
    public DDeployment getDeployment(String deploymentId) {
        return deployments.get(deploymentId);
    }

    /**
     * Updates the status of a deployment.
     *
     * @param deploymentId the deployment identifier
     * @param status       the new status
     * @param message      a descriptive message
     * @return the updated deployment status, or {@code null} if not found
     */
    public DeploymentStatus updateStatus(String deploymentId, String status, String message) {
        DDeployment existing = deployments.get(deploymentId);
        if (existing == null) {
            log.warn("Deployment not found: {}", deploymentId);
            return null;
        }
        DDeployment updated = new DDeployment(
                existing.deploymentId(), existing.tenantId(), existing.serviceName(),
                existing.version(), status, existing.createdAt());
        deployments.put(deploymentId, updated);
        log.info("Deployment {} status updated to: {}", deploymentId, status);
        return new DeploymentStatus(deploymentId, status, Instant.now(), message);
    }

    /**
     * Returns all deployments for the given tenant.
     *
     * @param tenantId the tenant identifier
     * @return list of deployments for the tenant
     */
    public List<DDeployment> getTenantDeployments(String tenantId) {
        return deployments.values().stream()
                .filter(d -> d.tenantId().equals(tenantId))
                .toList();
    }

    /**
     * Marks a deployment as rolled back, stamping it with the current time.
     *
     * @param deploymentId the deployment identifier
     * @return the rolled-back deployment, or {@code null} if not found
     */
    public DDeployment rollback(String deploymentId) {
        DDeployment existing = deployments.get(deploymentId);
        if (existing == null) {
            log.warn("Deployment not found for rollback: {}", deploymentId);
            return null;
        }
        DDeployment rolled = new DDeployment(
                existing.deploymentId(), existing.tenantId(), existing.serviceName(),
                existing.version(), "rolled-back", Instant.now());
        deployments.put(deploymentId, rolled);
        log.info("Deployment rolled back: {}", deploymentId);
        return rolled;
    }
}
