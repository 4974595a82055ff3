/*
 * Stores organizations as immutable records keyed by a generated UUID, with a separate map holding
 * each one's member count. create puts both entries with count 1, update and incrementMemberCount
 * replace the record with a copy, and delete removes both. The count inside the record is
 * refreshed from memberCounts only when incrementMemberCount runs.
 */
package com.mivetix.core.enterpriseedition;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class OrganizationService {
    private static final Logger log = LoggerFactory.getLogger(OrganizationService.class);
    private final Map<String, OrganizationRecord> organizations = new ConcurrentHashMap<>();
    private final Map<String, Integer> memberCounts = new ConcurrentHashMap<>();

    public OrganizationRecord create(String name, String adminId) {
        String id = UUID.randomUUID().toString();
        OrganizationRecord record = new OrganizationRecord(id, name, adminId, Instant.now(), 1);
        organizations.put(id, record);
        memberCounts.put(id, 1);
        log.info("Organization created: {} - {}", id, name);
        return record;
    }

    public OrganizationRecord get(String organizationId) { return organizations.get(organizationId); }

    /**
     * Only the name changes; admin, creation time and member count are copied from the stored
     * record.
     */
    public OrganizationRecord update(String organizationId, String name) {
        OrganizationRecord existing = organizations.get(organizationId);
        if (existing == null) return null;
        OrganizationRecord updated = new OrganizationRecord(organizationId, name, existing.adminId(), existing.createdAt(), existing.memberCount());
        organizations.put(organizationId, updated);
        log.info("Organization updated: {}", organizationId);
        return updated;
    }

    public boolean delete(String organizationId) {
        // The count entry is removed only when a record was found.
        OrganizationRecord removed = organizations.remove(organizationId);
        if (removed != null) {
            memberCounts.remove(organizationId);
            log.info("Organization deleted: {}", organizationId);
            return true;
        }
        return false;
    }

    public List<OrganizationRecord> listAll() { return List.copyOf(organizations.values()); }

    public int count() { return organizations.size(); }

    void incrementMemberCount(String organizationId) {
        // merge inserts 1 when no count exists and otherwise adds one, so a new organization goes
        // from 1 to 2; an unknown id still gets a count entry even though no record is updated.
        memberCounts.merge(organizationId, 1, Integer::sum);
        OrganizationRecord existing = organizations.get(organizationId);
        if (existing != null) {
            // The record takes the count from memberCounts, so after two calls on a new
            // organization it shows 3.
            organizations.put(organizationId, new OrganizationRecord(existing.organizationId(), existing.name(), existing.adminId(), existing.createdAt(), memberCounts.get(organizationId)));
        }
    }

    /**
     * Returns the live map, not a copy, to code in the same package.
     */
    Map<String, OrganizationRecord> getOrganizations() { return organizations; }
}
