package com.mivetix.core.enterpriseedition;

import java.time.Instant;

/**
 * Immutable policy with free-text rules; active is true when created.
 */
public record PolicyRecord(String policyId, String organizationId, String name, String rules, Instant createdAt, boolean active) {}
