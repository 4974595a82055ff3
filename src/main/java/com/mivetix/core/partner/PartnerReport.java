package com.mivetix.core.partner;

/**
 * Diagnostics report for the partner program.
 *
 * @param totalApplications total partner applications received.
 * @param totalPartners total approved partners.
 * @param totalContracts total contracts signed.
 * @param errorCount total error count.
 */
public record PartnerReport(long totalApplications, long totalPartners, long totalContracts,
                              long errorCount) {
}
