/*
 * Immutable copy of the DonationDiagnostics counters, with generatedAt as an ISO-8601 instant
 * string.
 */
package com.mivetix.core.donations;

public record DonationReport(int totalDonations, int totalSubscriptions, int totalRefunds, double totalDonated, int errorCount, String generatedAt) {}
