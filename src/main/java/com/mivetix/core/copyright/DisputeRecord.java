/*
 * Dispute entry; processTakedown fills disputant with the claimant and sets status to "resolved".
 */
package com.mivetix.core.copyright;

public record DisputeRecord(
        String id, String claimId, String disputant, String reason, String status, long filedAt
) {}
