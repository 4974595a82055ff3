package com.mivetix.core.dedicatedcloud;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Facade for dedicated cloud operations: tenant management, metrics,
 * backups, deployments, and diagnostics.
 */
public class DedicatedCloudManager {

    private static final Logger log = LoggerFactory.getLogger(DedicatedCloudManager.class);

    private final TenantOrchestrator tenantOrchestrator;
    private final UsageMetricsCollector usageCollector;
    private final BackupService backupService;
    private final DeploymentService deploymentService;
    private final DedicatedCloudDiagnostics diagnostics;
    private final Map<String, ResourceQuota> quotas;

    /**
     * Creates a new DedicatedCloudManager with default sub-services.
     */
    public DedicatedCloudManager() {
        this.tenantOrchestrator = new TenantOrchestrator();
        this.usageCollector = new UsageMetricsCollector();
        this.backupService = new BackupService();
        this.deploymentService = new DeploymentService();
        this.diagnostics = new DedicatedCloudDiagnostics();
        this.quotas = new ConcurrentHashMap<>();
    }

    /**
     * Creates a new DedicatedCloudManager with custom sub-services.
     *
     * @param tenantOrchestrator  tenant management
     * @param usageCollector      usage metrics
     * @param backupService       backup operations
     * @param deploymentService   deployment operations
     * @param diagnostics         diagnostics tracking
     */
    public DedicatedCloudManager(TenantOrchestrator tenantOrchestrator,
                                 UsageMetricsCollector usageCollector,
                                 BackupService backupService,
                                 DeploymentService deploymentService,
                                 DedicatedCloudDiagnostics diagnostics) {
        this.tenantOrchestrator = tenantOrchestrator;
        this.usageCollector = usageCollector;
        this.backupService = backupService;
        this.deploymentService = deploymentService;
        this.diagnostics = diagnostics;
        this.quotas = new ConcurrentHashMap<>();
    }

    /**
     * Creates a new tenant.
     *
     * @param name       tenant name
     * @param adminEmail admin email
     * @param tier       pricing tier
     * @return the created tenant record
     */
    public TenantRecord createTenant(String name, String adminEmail, String tier) {
        TenantRecord tenant = tenantOrchestrator.createTenant(name, adminEmail, tier);
        diagnostics.recordTenantCreated();
        log.info("Dedicated cloud tenant created: {}", name);
        return tenant;
    }

    /**
     * Returns a tenant by identifier.
     *
     * @param tenantId the tenant identifier
     * @return the tenant, or {@code null} if not found
     */
    public TenantRecord getTenant(String tenantId) {
        return tenantOrchestrator.getTenant(tenantId);
    }

    /**
     * Returns usage metrics for a tenant.
     *
     * @param tenantId the tenant identifier
     * @return usage metrics
     */
    public UsageMetrics getUsageMetrics(String tenantId) {
        return usageCollector.getAllUsage(tenantId);
    }

    /**
     * Creates a backup for a tenant.
     *
     * @param tenantId the tenant identifier
     * @return the created snapshot
     */
    public DCSnapshot createBackup(String tenantId) {
        DCSnapshot snapshot = backupService.createBackup(tenantId);
        diagnostics.recordBackup();
        return snapshot;
    }

    /**
     * Deploys a service to a tenant.
     *
     * @param tenantId    the tenant identifier
     * @param serviceName the service name
     * @param version     the version to deploy
     * @return the created deployment
     */
    public DDeployment deployService(String tenantId, String serviceName, String version) {
        DDeployment deployment = deploymentService.deploy(tenantId, serviceName, version);
        diagnostics.recordDeployment();
        return deployment;
    }

    /**
     * Returns the status of a deployment.
     *
     * @param deploymentId the deployment identifier
     * @return the deployment status, or {@code null} if not found
     */
    public DeploymentStatus getDeploymentStatus(String deploymentId) {
        DDeployment dep = deploymentService.getDeployment(deploymentId);
        return dep == null ? null : new DeploymentStatus(
                dep.deploymentId(), dep.status(),
                Instant.now(), "retrieved");
    }

    /**
     * Updates the resource quota for a tenant.
     *
     * @param tenantId     the tenant identifier
     * @param resourceType the resource type
     * @param limit        the new quota limit
     * @return {@code true} if updated successfully
     */
    public boolean updateResourceQuota(String tenantId, String resourceType, long limit) {
        if (tenantOrchestrator.getTenant(tenantId) == null) {
            log.warn("Cannot update quota: tenant {} not found", tenantId);
            return false;
        }
        ResourceQuota quota = new ResourceQuota(tenantId, resourceType, limit, 0L);
        quotas.put(tenantId + ":" + resourceType, quota);
        log.info("Resource quota updated for {}: {} = {}", tenantId, resourceType, limit);
        return true;
    }

    /**
     * Returns the tenant orchestrator.
     *
     * @return the tenant orchestrator
     */
    public TenantOrchestrator getTenantOrchestrator() {
        return tenantOrchestrator;
    }

    /**
     * Returns the usage metrics collector.
     *
     * @return the usage collector
     */
    public UsageMetricsCollector getUsageCollector() {
        return usageCollector;
    }

    /**
     * Returns the backup service.
     *
     * @return the backup service
     */
    public BackupService getBackupService() {
        return backupService;
    }

    /**
     * Returns the deployment service.
     *
     * @return the deployment service
     */
    public DeploymentService getDeploymentService() {
        return deploymentService;
    }

    /**
     * Returns the diagnostics component.
     *
     * @return the diagnostics
     */
    public DedicatedCloudDiagnostics getDiagnostics() {
        return diagnostics;
    }
}
