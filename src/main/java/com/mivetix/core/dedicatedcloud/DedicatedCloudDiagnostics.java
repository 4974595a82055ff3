package com.mivetix.core.dedicatedcloud;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Provides diagnostics and reporting for the dedicated cloud environment.
 */
public class DedicatedCloudDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(DedicatedCloudDiagnostics.class);

    private final AtomicLong tenantCount = new AtomicLong();
    private final AtomicLong backupCount = new AtomicLong();
    private final AtomicLong deploymentCount = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();

    /**
     * Record a tenant creation event.
     */
    public void recordTenantCreated() {
        tenantCount.incrementAndGet();
    }

    /**
     * Record a backup event.
     */
    public void recordBackup() {
        backupCount.incrementAndGet();
    }

    /**
     * Record a deployment event.
     */
    public void recordDeployment() {
        deploymentCount.incrementAndGet();
    }

    /**
     * Record an error event.
     */
    public void recordError() {
        errorCount.incrementAndGet();
        log.warn("Dedicated cloud error recorded");
    }

    /**
     * Returns the total number of tenants.
     *
     * @return tenant count
     */
    public long totalTenants() {
        return tenantCount.get();
    }

    /**
     * Returns the total number of backups.
     *
     * @return backup count
     */
    public long totalBackups() {
        return backupCount.get();
    }

    /**
     * Returns the total number of deployments.
     *
     * @return deployment count
     */
    public long totalDeployments() {
        return deploymentCount.get();
    }

    /**
     * Returns the total number of errors.
     *
     * @return error count
     */
    public long errorCount() {
        return errorCount.get();
    }

    /**
     * Generate a summary report of the dedicated cloud environment.
     *
     * @return a CloudReport snapshot
     */
    public CloudReport generateReport() {
        Map<String, Long> summary = new HashMap<>();
        summary.put("tenants", tenantCount.get());
        summary.put("backups", backupCount.get());
        summary.put("deployments", deploymentCount.get());
        summary.put("errors", errorCount.get());
        return new CloudReport(
                tenantCount.get(),
                backupCount.get(),
                deploymentCount.get(),
                errorCount.get(),
                Map.copyOf(summary)
        );
    }
}
