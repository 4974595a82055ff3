/*
 * Wraps an EnterpriseStore with operations that create and delete organizations and change their
 * members and policies, logging each change. Every member or policy operation first looks the
 * organization up by id and does nothing, or returns false, when it is absent. All state lives in
 * the Organization objects the store holds, and this class changes them in place.
 */
package com.mivetix.core.enterprise;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;

public class EnterpriseManager {
    private static final Logger log = LoggerFactory.getLogger(EnterpriseManager.class);
    private final EnterpriseStore store;

    public EnterpriseManager(EnterpriseStore store) {
        this.store = store;
    }

    /**
     * The owner is added as a member with role OWNER before the organization is stored, so it
     * enters the store already holding an owner.
     */
    public Organization createOrganization(String name, String description, String ownerId, String ownerName) {
        Organization org = new Organization(name, description);
        org.addMember(new EnterpriseMember(ownerId, ownerName, EnterpriseRole.OWNER, Instant.now()));
        store.add(org);
        log.info("Organization created: {} by {}", name, ownerName);
        return org;
    }

    /**
     * Removing an unknown id does nothing to the store but still logs the deletion.
     */
    public void deleteOrganization(String orgId) {
        store.remove(orgId);
        log.info("Organization deleted: {}", orgId);
    }

    /**
     * Returns false both for an unknown organization and for a user who is already a member,
     * because Organization.addMember keeps the existing entry.
     */
    public boolean addMember(String orgId, String userId, String displayName, EnterpriseRole role) {
        Organization org = store.get(orgId);
        if (org == null) return false;
        boolean result = org.addMember(new EnterpriseMember(userId, displayName, role, Instant.now()));
        if (result) {
            log.info("Member added to {}: {} ({})", org.name(), displayName, role);
        }
        return result;
    }

    public void removeMember(String orgId, String userId) {
        Organization org = store.get(orgId);
        if (org != null) {
            org.removeMember(userId);
            log.info("Member removed from {}: {}", org.name(), userId);
        }
    }

    /**
     * The new entry keeps the old display name and join time; only the role differs.
     */
    public void setMemberRole(String orgId, String userId, EnterpriseRole role) {
        Organization org = store.get(orgId);
        if (org != null) {
            EnterpriseMember m = org.getMember(userId);
            if (m != null) {
                // addMember never replaces an existing entry, so the old one is dropped first
                org.removeMember(userId);
                org.addMember(m.withRole(role));
                log.info("Member role updated in {}: {} -> {}", org.name(), userId, role);
            }
        }
    }

    public void setPolicy(String orgId, String key, String value) {
        Organization org = store.get(orgId);
        if (org != null) {
            org.setPolicy(key, value);
            log.info("Policy set for {}: {} = {}", org.name(), key, value);
        }
    }
}
