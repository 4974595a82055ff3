/*
 * Immutable claim data; a status change is made by building a new record.
 */
package com.mivetix.core.copyright;

public record ClaimRecord(
        String id, String assetId, String claimant, String evidence, String status, long filedAt
) {}
