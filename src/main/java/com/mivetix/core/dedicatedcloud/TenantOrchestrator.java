package com.mivetix.core.dedicatedcloud;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages tenant lifecycle for dedicated cloud environments.
 */
public class TenantOrchestrator {

    private static final Logger log = LoggerFactory.getLogger(TenantOrchestrator.class);

    private final Map<String, TenantRecord> tenants;

    /**
     * Creates a tenant orchestrator with an empty tenant map.
     */
    public TenantOrchestrator() {
        this.tenants = new ConcurrentHashMap<>();
    }

    /**
     * Creates a new tenant.
     *
     * @param name       the tenant name
     * @param adminEmail the admin contact email
     * @param tier       the pricing tier
     * @return the created tenant record
     */
    public TenantRecord createTenant(String name, String adminEmail, String tier) {
        String id = UUID.randomUUID().toString();
        TenantRecord tenant = new TenantRecord(
                id, name, adminEmail, tier, Instant.now(), true);
        tenants.put(id, tenant);
        log.info("Tenant created: {} ({})", name, id);
        return tenant;
    }

    /**
     * Returns a tenant by identifier.
     *
     * @param tenantId the tenant identifier
     * @return the tenant, or {@code null} if not found
     */
    public TenantRecord getTenant(String tenantId) {
        return tenants.get(tenantId);
    }

    /**
     * Updates tenant details.
     *
     * @param tenantId  the tenant identifier
     * @param name      the updated name
     * @param adminEmail the updated admin email
     * @param tier      the updated pricing tier
     * @return the updated tenant record, or {@code null} if not found
     */
    public TenantRecord updateTenant(String tenantId, String name, String adminEmail, String tier) {
        TenantRecord existing = tenants.get(tenantId);
        if (existing == null) {
            log.warn("Tenant not found: {}", tenantId);
            return null;
        }
        TenantRecord updated = new TenantRecord(
                tenantId, name, adminEmail, tier, existing.createdAt(), existing.active());
        tenants.put(tenantId, updated);
        log.info("Tenant updated: {}", tenantId);
        return updated;
    }

    /**
     * Deletes a tenant by identifier.
     *
     * @param tenantId the tenant identifier
     * @return {@code true} if deleted successfully
     */
    public boolean deleteTenant(String tenantId) {
        TenantRecord removed = tenants.remove(tenantId);
        if (removed != null) {
            log.info("Tenant deleted: {}", tenantId);
            return true;
        }
        return false;
    }

    /**
     * Lists all tenants.
     *
     * @return list of all tenant records
     */
    public List<TenantRecord> listTenants() {
        return List.copyOf(tenants.values());
    }

    /**
     * Returns the number of tenants.
     *
     * @return tenant count
     */
    public int tenantCount() {
        return tenants.size();
    }
}
