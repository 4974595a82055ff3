/*
 * Checks DedicatedCloudManager and the tenant, usage, backup, deployment and diagnostics services
 * it provides. The tests share one registry-held instance, so each uses its own tenant ids and
 * checks diagnostics as changes from a baseline. The manager's shortcut methods must agree with
 * the services behind them; for example, a tenant updated through the orchestrator is read back
 * through the manager.
 */
package com.mivetix.core.dedicatedcloud;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class DedicatedCloudManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static DedicatedCloudManager cloud() { return Hero.services().resolve(DedicatedCloudManager.class); }

    @Test
    void tenantsAreCreatedUpdatedAndDeleted() {
        DedicatedCloudManager cloud = cloud();
        TenantRecord acme = cloud.createTenant("Acme", "admin@acme.io", "gold");
        TenantRecord beta = cloud.createTenant("Beta", "admin@beta.io", "silver");
        // New tenants start active.
        assertTrue(acme.active());
        assertEquals(acme, cloud.getTenant(acme.tenantId()));
        TenantOrchestrator tenants = cloud.getTenantOrchestrator();
        assertTrue(tenants.listTenants().containsAll(List.of(acme, beta)));
        TenantRecord updated = tenants.updateTenant(acme.tenantId(), "Acme Ltd", "ops@acme.io", "platinum");
        assertEquals("platinum", cloud.getTenant(acme.tenantId()).tier());
        // updateTenant replaces the name, contact and tier but keeps the original createdAt.
        assertEquals(acme.createdAt(), updated.createdAt());
        assertNull(tenants.updateTenant("dcm-nope", "x", "y", "z"));
        assertTrue(tenants.deleteTenant(beta.tenantId()));
        // Deleting succeeds only once, and updating an unknown tenant returns null.
        assertFalse(tenants.deleteTenant(beta.tenantId()));
        assertNull(cloud.getTenant("dcm-nope"));
    }

    @Test
    void usageMetricsAccumulatePerTenant() {
        DedicatedCloudManager cloud = cloud();
        UsageMetricsCollector usage = cloud.getUsageCollector();
        usage.recordUsage("dcm-t1", "cpuHours", 2.5);
        usage.recordUsage("dcm-t1", "cpuHours", 1.5);
        usage.recordUsage("dcm-t1", "storageGb", 10);
        // Usage adds up per metric: 2.5 + 1.5 = 4.0. The int 10 is stored as 10.0.
        assertEquals(Map.of("cpuHours", 4.0, "storageGb", 10.0), cloud.getUsageMetrics("dcm-t1").metrics());
        // Aggregated keys get the period appended, so "cpuHours" becomes "cpuHours.monthly".
        assertEquals(Map.of("cpuHours.monthly", 4.0, "storageGb.monthly", 10.0), usage.getAggregatedUsage("dcm-t1", "monthly").metrics());
        // An unknown tenant has an empty metrics map and a usage of 0.0.
        assertEquals(Map.of(), cloud.getUsageMetrics("dcm-none").metrics());
        assertEquals(0.0, usage.getUsage("dcm-none", "cpuHours"));
    }

    @Test
    void backupsAreCreatedAndRestored() {
        DedicatedCloudManager cloud = cloud();
        BackupService backups = cloud.getBackupService();
        DCSnapshot first = cloud.createBackup("dcm-t2");
        DCSnapshot second = cloud.createBackup("dcm-t2");
        // A new snapshot has status "created", and a restore changes it to "restored".
        assertEquals("created", first.status());
        assertEquals(2, backups.listBackups("dcm-t2").size());
        assertTrue(backups.restoreBackup(first.snapshotId()));
        assertEquals("restored", backups.getBackup(first.snapshotId()).status());
        assertFalse(backups.restoreBackup("dcm-nope"));
        assertTrue(backups.deleteBackup(second.snapshotId()));
        // A backup can be deleted only once, and restoring an unknown id fails.
        assertFalse(backups.deleteBackup(second.snapshotId()));
    }

    @Test
    void deploymentsChangeStatusAndRollBack() {
        DedicatedCloudManager cloud = cloud();
        DDeployment api = cloud.deployService("dcm-t3", "api", "1.2");
        cloud.deployService("dcm-t3", "web", "2.0");
        // A new deployment starts as "deploying". updateStatus returns the updated record, and the
        // manager sees the change.
        assertEquals("deploying", cloud.getDeploymentStatus(api.deploymentId()).status());
        DeploymentService deployments = cloud.getDeploymentService();
        assertEquals("running", deployments.updateStatus(api.deploymentId(), "running", "ok").status());
        assertEquals("running", cloud.getDeploymentStatus(api.deploymentId()).status());
        // Rollback sets the status to "rolled-back" and keeps the record, so the tenant still has
        // both deployments.
        assertEquals("rolled-back", deployments.rollback(api.deploymentId()).status());
        assertEquals(2, deployments.getTenantDeployments("dcm-t3").size());
        assertNull(cloud.getDeploymentStatus("dcm-nope"));
        assertNull(deployments.updateStatus("dcm-nope", "running", ""));
        // Lookups, updates and rollbacks on an unknown deployment id all return null.
        assertNull(deployments.rollback("dcm-nope"));
    }

    @Test
    void quotasNeedAKnownTenant() {
        DedicatedCloudManager cloud = cloud();
        TenantRecord tenant = cloud.createTenant("Quota", "q@q.io", "gold");
        assertTrue(cloud.updateResourceQuota(tenant.tenantId(), "cpu", 8));
        assertTrue(cloud.updateResourceQuota(tenant.tenantId(), "memory", 32));
        // Quotas can be set only for a tenant that exists, and an unknown tenant returns false.
        assertFalse(cloud.updateResourceQuota("dcm-nope", "cpu", 8));
    }

    @Test
    void reportCountsTenantsBackupsAndDeployments() {
        DedicatedCloudManager cloud = cloud();
        CloudReport before = cloud.getDiagnostics().generateReport();
        TenantRecord tenant = cloud.createTenant("Report", "r@r.io", "gold");
        cloud.createBackup(tenant.tenantId());
        cloud.deployService(tenant.tenantId(), "api", "1.0");
        CloudReport after = cloud.getDiagnostics().generateReport();
        assertEquals(before.totalTenants() + 1, after.totalTenants());
        assertEquals(before.totalBackups() + 1, after.totalBackups());
        assertEquals(before.totalDeployments() + 1, after.totalDeployments());
        // The summary's "tenants" entry must equal the report's totalTenants.
        assertEquals(after.totalTenants(), after.metricsSummary().get("tenants"));
    }
}
