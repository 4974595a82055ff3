package com.mivetix.core.enterpriseedition;

import java.time.Instant;

/**
 * Immutable organization entry; memberCount starts at one, for the admin.
 */
public record OrganizationRecord(String organizationId, String name, String adminId, Instant createdAt, int memberCount) {}
