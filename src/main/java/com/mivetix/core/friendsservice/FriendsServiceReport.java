/*
 * Copy of the four diagnostics counters taken when a report is generated.
 */
package com.mivetix.core.friendsservice;

public record FriendsServiceReport(
        long totalRequests,
        long totalAcceptances,
        long totalBlocks,
        long totalErrors
) {
}
